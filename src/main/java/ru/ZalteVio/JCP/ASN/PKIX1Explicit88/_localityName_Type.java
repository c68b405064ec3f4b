/*
 * Decodes and encodes a BER value that holds one of seven ASN.1 character string types, each
 * limited to a length of 0 to 32768. decode reads the next tag, picks the matching string class,
 * stores it through setElement with its choice ID, and lets that object decode itself. encode and
 * getElemName later switch on that same stored choice ID. The setters and the two-argument
 * constructor fill the same slot, so a value built by hand and one built by decode go through the
 * same encode path.
 */
package ru.ZalteVio.JCP.ASN.PKIX1Explicit88;

/**
 * Every method here reads or writes the inherited choiceID and element, which setElement fills as
 * a pair.
 */
public class _localityName_Type
    extends com.solnero.asn1j.runtime.Asn1Choice {
  /**
   * Leaves the selection to a later setter or decode call.
   */
  public _localityName_Type() {
  }

  /**
   * The explicit flag is not read, and implTlLen is overwritten by the header read below, so
   * whatever the caller passes for it has no effect.
   */
  public void
  decode(com.solnero.asn1j.runtime.Asn1BerDecodeBuffer b, boolean explicit,
         int implTlLen) throws com.solnero.asn1j.runtime.Asn1Exception,
      java.io.IOException {
    com.solnero.asn1j.runtime.Asn1Tag tag = new com.solnero.asn1j.runtime.
        Asn1Tag();
    // mark and reset bracket this header read: the tag is only peeked at to choose a branch, and
    // the chosen string object then reads the same header again.
    b.mark(8);
    implTlLen = b.decodeTagAndLength(tag);
    // Only the tag chooses the branch, and its first two parts must both be 0; a header with other
    // values there, even with number 12, falls through to the final else.
    if (tag.equals( (short) 0, (short) 0, (int) 12)) {
      // The rewind is needed because element.decode is called with explicit true and reads the tag
      // and length itself; without it, decoding would start inside the content bytes.
      b.reset();
      com.solnero.asn1j.runtime.Asn1CharString utf8String = new com.solnero.
          asn1j.
          runtime.Asn1UTF8String();
      // The element is set before decoding, so if decode or the length check throws, the choice
      // still holds this object under _UTF8STRING.
      setElement(_localityName_Type._UTF8STRING, utf8String);
      element.decode(b, true, implTlLen);
      // The check runs after the full decode: a length of 32768 passes, while 32769 throws
      // Asn1ConsVioException carrying the field name and the actual length.
      if ( (utf8String.getLength() < 0) || (utf8String.getLength() > 32768)) {
        throw new com.solnero.asn1j.runtime.Asn1ConsVioException(
            "utf8String.getLength()", utf8String.getLength());
      }
    }
    else if (tag.equals( (short) 0, (short) 0, (int) 18)) {
      b.reset();
      com.solnero.asn1j.runtime.Asn1CharString numericString = new com.solnero.
          asn1j.
          runtime.Asn1NumericString();
      setElement(_localityName_Type._NUMERICSTRING, numericString);
      element.decode(b, true, implTlLen);
      if ( (numericString.getLength() < 0) ||
          (numericString.getLength() > 32768)) {
        throw new com.solnero.asn1j.runtime.Asn1ConsVioException(
            "numericString.getLength()", numericString.getLength());
      }
    }
    else if (tag.equals( (short) 0, (short) 0, (int) 19)) {
      b.reset();
      com.solnero.asn1j.runtime.Asn1CharString printableString = new com.solnero.
          asn1j.
          runtime.Asn1PrintableString();
      setElement(_localityName_Type._PRINTABLESTRING, printableString);
      // Same pattern as the other branches: rewind, select, self-decode, then check the 0 to 32768
      // limit.
      element.decode(b, true, implTlLen);
      if ( (printableString.getLength() < 0) ||
          (printableString.getLength() > 32768)) {
        throw new com.solnero.asn1j.runtime.Asn1ConsVioException(
            "printableString.getLength()", printableString.getLength());
      }
    }
    else if (tag.equals( (short) 0, (short) 0, (int) 20)) {
      b.reset();
      com.solnero.asn1j.runtime.Asn1CharString teletexString = new com.solnero.
          asn1j.
          runtime.Asn1T61String();
      setElement(_localityName_Type._TELETEXSTRING, teletexString);
      element.decode(b, true, implTlLen);
      if ( (teletexString.getLength() < 0) ||
          (teletexString.getLength() > 32768)) {
        throw new com.solnero.asn1j.runtime.Asn1ConsVioException(
            "teletexString.getLength()", teletexString.getLength());
      }
    }
    else if (tag.equals( (short) 0, (short) 0, (int) 22)) {
      b.reset();
      com.solnero.asn1j.runtime.Asn1CharString ia5String = new com.solnero.asn1j.
          runtime.Asn1IA5String();
      setElement(_localityName_Type._IA5STRING, ia5String);
      element.decode(b, true, implTlLen);
      if ( (ia5String.getLength() < 0) || (ia5String.getLength() > 32768)) {
        throw new com.solnero.asn1j.runtime.Asn1ConsVioException(
            "ia5String.getLength()", ia5String.getLength());
      }
    }
    else if (tag.equals( (short) 0, (short) 0, (int) 28)) {
      b.reset();
      com.solnero.asn1j.runtime.Asn1UniversalString universalString = new com.
          solnero.asn1j.runtime.Asn1UniversalString();
      setElement(_localityName_Type._UNIVERSALSTRING, universalString);
      element.decode(b, true, implTlLen);
      if ( (universalString.getLength() < 0) ||
          (universalString.getLength() > 32768)) {
        throw new com.solnero.asn1j.runtime.Asn1ConsVioException(
            "universalString.getLength()", universalString.getLength());
      }
    }
    else if (tag.equals( (short) 0, (short) 0, (int) 30)) {
      b.reset();
      com.solnero.asn1j.runtime.Asn1CharString bmpString = new com.solnero.asn1j.
          runtime.Asn1BMPString();
      setElement(_localityName_Type._BMPSTRING, bmpString);
      element.decode(b, true, implTlLen);
      if ( (bmpString.getLength() < 0) || (bmpString.getLength() > 32768)) {
        throw new com.solnero.asn1j.runtime.Asn1ConsVioException(
            "bmpString.getLength()", bmpString.getLength());
      }
    }
    else {
      // Any tag without a branch, for example one whose first two parts are not both 0, lands
      // here; no element is set, so the previous selection stays unchanged.
      throw new com.solnero.asn1j.runtime.Asn1InvalidChoiceOptionException(b,
          tag);
    }
  }

  public int
  encode(com.solnero.asn1j.runtime.Asn1BerEncodeBuffer b, boolean explicit) throws
      com.solnero.asn1j.runtime.Asn1Exception {
    int encodeLen = 0;
    // choiceID was set by setElement in decode, a setter or the two-argument constructor.
    switch (choiceID) {
      case _localityName_Type._UTF8STRING:
        // The cast assumes the stored element matches its ID. The setters ensure this through
        // their parameter types, but the two-argument constructor accepts any Asn1Type, so a
        // mismatched pair fails here with ClassCastException.
        com.solnero.asn1j.runtime.Asn1UTF8String utf8String = (com.solnero.asn1j.
            runtime.Asn1UTF8String) getElement();
        // The limit is checked before anything is written, so a value that is too long adds
        // nothing to the buffer.
        if ( (utf8String.getLength() < 0) || (utf8String.getLength() > 32768)) {
          throw new com.solnero.asn1j.runtime.Asn1ConsVioException(
              "utf8String.getLength()", utf8String.getLength());
        }
        // explicit true makes the string write its own tag and length, mirroring the decode side;
        // the count it returns becomes this method's result.
        encodeLen = utf8String.encode(b, true);
        break;
      case _localityName_Type._NUMERICSTRING:
        com.solnero.asn1j.runtime.Asn1NumericString numericString = (com.solnero.
            asn1j.runtime.Asn1NumericString) getElement();
        if ( (numericString.getLength() < 0) ||
            (numericString.getLength() > 32768)) {
          throw new com.solnero.asn1j.runtime.Asn1ConsVioException(
              "numericString.getLength()", numericString.getLength());
        }
        encodeLen = numericString.encode(b, true);
        break;
      case _localityName_Type._PRINTABLESTRING:
        com.solnero.asn1j.runtime.Asn1PrintableString printableString = (com.solnero.
            asn1j.runtime.Asn1PrintableString) getElement();
        if ( (printableString.getLength() < 0) ||
            (printableString.getLength() > 32768)) {
          throw new com.solnero.asn1j.runtime.Asn1ConsVioException(
              "printableString.getLength()", printableString.getLength());
        }
        encodeLen = printableString.encode(b, true);
        break;
      case _localityName_Type._TELETEXSTRING:
        com.solnero.asn1j.runtime.Asn1T61String teletexString = (com.solnero.
            asn1j.runtime.Asn1T61String) getElement();
        if ( (teletexString.getLength() < 0) ||
            (teletexString.getLength() > 32768)) {
          throw new com.solnero.asn1j.runtime.Asn1ConsVioException(
              "teletexString.getLength()", teletexString.getLength());
        }
        encodeLen = teletexString.encode(b, true);
        break;
      case _localityName_Type._IA5STRING:
        com.solnero.asn1j.runtime.Asn1IA5String ia5String = (com.solnero.asn1j.
            runtime.Asn1IA5String) getElement();
        if ( (ia5String.getLength() < 0) || (ia5String.getLength() > 32768)) {
          throw new com.solnero.asn1j.runtime.Asn1ConsVioException(
              "ia5String.getLength()", ia5String.getLength());
        }
        encodeLen = ia5String.encode(b, true);
        break;
      case _localityName_Type._UNIVERSALSTRING:
        com.solnero.asn1j.runtime.Asn1UniversalString universalString = (com.solnero.
            asn1j.runtime.Asn1UniversalString) getElement();
        if ( (universalString.getLength() < 0) ||
            (universalString.getLength() > 32768)) {
          throw new com.solnero.asn1j.runtime.Asn1ConsVioException(
              "universalString.getLength()", universalString.getLength());
        }
        encodeLen = universalString.encode(b, true);
        break;
      case _localityName_Type._BMPSTRING:
        com.solnero.asn1j.runtime.Asn1BMPString bmpString = (com.solnero.asn1j.
            runtime.Asn1BMPString) getElement();
        if ( (bmpString.getLength() < 0) || (bmpString.getLength() > 32768)) {
          throw new com.solnero.asn1j.runtime.Asn1ConsVioException(
              "bmpString.getLength()", bmpString.getLength());
        }
        encodeLen = bmpString.encode(b, true);
        break;
      default:
        // Reached when choiceID is none of the seven IDs, for example when no alternative has been
        // selected yet.
        throw new com.solnero.asn1j.runtime.Asn1InvalidChoiceOptionException();
    }

    encodeLen += 0;
    return encodeLen;
  }

  /**
   * The returned names match the field names used in the exception messages above.
   */
  public String
  getElemName() {
    switch (choiceID) {
      case _localityName_Type._UTF8STRING:
        return "utf8String";
      case _localityName_Type._NUMERICSTRING:
        return "numericString";
      case _localityName_Type._PRINTABLESTRING:
        return "printableString";
      case _localityName_Type._TELETEXSTRING:
        return "teletexString";
      case _localityName_Type._IA5STRING:
        return "ia5String";
      case _localityName_Type._UNIVERSALSTRING:
        return "universalString";
      case _localityName_Type._BMPSTRING:
        return "bmpString";
      default:
        return "UNDEFINED";
    }
  }

  /**
   * Each setter stores its value under the matching ID. Because the parameter type is fixed,
   * encode's cast for that ID always matches a value set this way.
   */
  public void
  set_bmpString(com.solnero.asn1j.runtime.Asn1BMPString new_bmpString) {
    setElement(_localityName_Type._BMPSTRING, new_bmpString);
  }

  public void
  set_ia5String(com.solnero.asn1j.runtime.Asn1IA5String new_ia5String) {
    setElement(_localityName_Type._IA5STRING, new_ia5String);
  }

  public void
  set_numericString(com.solnero.asn1j.runtime.Asn1NumericString
                    new_numericString) {
    setElement(_localityName_Type._NUMERICSTRING, new_numericString);
  }

  public void
  set_printableString(com.solnero.asn1j.runtime.Asn1PrintableString
                      new_printableString) {
    setElement(_localityName_Type._PRINTABLESTRING, new_printableString);
  }

  public void
  set_teletexString(com.solnero.asn1j.runtime.Asn1T61String new_teletexString) {
    setElement(_localityName_Type._TELETEXSTRING, new_teletexString);
  }

  public void
  set_universalString(com.solnero.asn1j.runtime.Asn1UniversalString
                      new_universalString) {
    setElement(_localityName_Type._UNIVERSALSTRING, new_universalString);
  }

  public void
  set_utf8String(com.solnero.asn1j.runtime.Asn1UTF8String new_utf8String) {
    setElement(_localityName_Type._UTF8STRING, new_utf8String);
  }

  /**
   * These IDs are shared by decode, encode, getElemName and the setters, and they must stay
   * distinct. They are internal selectors, not tag numbers: UTF8 has ID 1 here but is chosen in
   * decode by tag number 12.
   */
  public static final byte _UTF8STRING = 1;
  public static final byte _NUMERICSTRING = 2;
  public static final byte _PRINTABLESTRING = 3;
  public static final byte _TELETEXSTRING = 4;
  public static final byte _IA5STRING = 5;
  public static final byte _UNIVERSALSTRING = 6;
  public static final byte _BMPSTRING = 7;

  /**
   * There is no check that element's class fits choiceID; a mismatch only shows up when encode
   * casts it.
   */
  public _localityName_Type(byte choiceID, com.solnero.asn1j.runtime.Asn1Type element) {
    setElement(choiceID, element);
  }

}
