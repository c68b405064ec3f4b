/*
 * Represents a value that may take any one of seven ASN.1 character-string forms and reads or
 * writes it as BER. Values go in through typed setters or the two-argument constructor, which
 * record a selector byte and the string object in the inherited choice state. encode dispatches on
 * that selector; decode reads the universal tag ahead, picks the matching string class, and lets
 * that class decode the whole element. Either direction throws Asn1ConsVioException when
 * getLength() lies outside 0 to 32768.
 */
package ru.ZalteVio.JCP.ASN.Gost_Qualified_Certificate;

import com.solnero.asn1j.runtime.Asn1BMPString;
import com.solnero.asn1j.runtime.Asn1BerDecodeBuffer;
import com.solnero.asn1j.runtime.Asn1BerEncodeBuffer;
import com.solnero.asn1j.runtime.Asn1CharString;
import com.solnero.asn1j.runtime.Asn1Choice;
import com.solnero.asn1j.runtime.Asn1ConsVioException;
import com.solnero.asn1j.runtime.Asn1Exception;
import com.solnero.asn1j.runtime.Asn1IA5String;
import com.solnero.asn1j.runtime.Asn1InvalidChoiceOptionException;
import com.solnero.asn1j.runtime.Asn1NumericString;
import com.solnero.asn1j.runtime.Asn1PrintableString;
import com.solnero.asn1j.runtime.Asn1T61String;
import com.solnero.asn1j.runtime.Asn1Tag;
import com.solnero.asn1j.runtime.Asn1Type;
import com.solnero.asn1j.runtime.Asn1UTF8String;
import com.solnero.asn1j.runtime.Asn1UniversalString;

import java.io.IOException;

/**
 * Relies on choiceID and element inherited from Asn1Choice; each setElement call replaces whatever
 * alternative was stored before.
 */
public class OGRN
  extends Asn1Choice
{
  
  // Fields
  public static final byte _UTF8STRING = 1;
  /**
   * Selectors 1 to 7 are internal indices, distinct from the tags: _UTF8STRING is 1 while decode
   * recognises UTF8String by universal tag 12.
   */
  public static final byte _NUMERICSTRING = 2;
  public static final byte _PRINTABLESTRING = 3;
  public static final byte _TELETEXSTRING = 4;
  public static final byte _IA5STRING = 5;
  public static final byte _UNIVERSALSTRING = 6;
  public static final byte _BMPSTRING = 7;

  public OGRN () {}

  /**
   * chosenId is stored without validation; encode later needs it to be one of the constants above
   * and data to be the matching class, or it throws Asn1InvalidChoiceOptionException or
   * ClassCastException.
   */
  public OGRN (byte chosenId, Asn1Type data)
  {
    setElement(chosenId, data);
  }


  /**
   * Every setter stores its value under the selector that matches its class, which keeps the casts
   * in encode valid.
   */
  public void set_bmpString (Asn1BMPString value)
  {
    setElement(_BMPSTRING, value);
  }


  public void set_ia5String (Asn1IA5String value)
  {
    setElement(_IA5STRING, value);
  }


  public void set_numericString (Asn1NumericString value)
  {
    setElement(_NUMERICSTRING, value);
  }


  public void set_printableString (Asn1PrintableString value)
  {
    setElement(_PRINTABLESTRING, value);
  }


  public void set_teletexString (Asn1T61String value)
  {
    setElement(_TELETEXSTRING, value);
  }


  public void set_universalString (Asn1UniversalString value)
  {
    setElement(_UNIVERSALSTRING, value);
  }


  public void set_utf8String (Asn1UTF8String value)
  {
    setElement(_UTF8STRING, value);
  }


  /**
   * Translates the selector into the ASN.1 field name, e.g. 3 gives "printableString"; any other
   * choiceID returns "UNDEFINED".
   */
  public String getElemName ()
  {
    switch (choiceID) {
      case _BMPSTRING:
        return "bmpString";
      case _IA5STRING:
        return "ia5String";
      case _NUMERICSTRING:
        return "numericString";
      case _PRINTABLESTRING:
        return "printableString";
      case _TELETEXSTRING:
        return "teletexString";
      case _UNIVERSALSTRING:
        return "universalString";
      case _UTF8STRING:
        return "utf8String";
    }
    return "UNDEFINED";
  }


  /**
   * Reads one tagged string from buf, chooses the alternative by its tag number, decodes it, and
   * then enforces the length range; unknown tags throw Asn1InvalidChoiceOptionException.
   */
  public void decode (Asn1BerDecodeBuffer buf, boolean explicit, int explicitLen)
    throws Asn1Exception, IOException
  {
    Asn1Tag tag = new Asn1Tag();

    // The mark lets the tag and length be read ahead and rewound; 8 is the read-ahead allowed
    // before reset.
    buf.mark(8);
    // The returned content length is handed to whichever element decodes next.
    int elmLen = buf.decodeTagAndLength(tag);

    // Tag class 0 and form 0 denote universal primitive; 12 is UTF8String, and the following tests
    // use 18, 19, 20, 22, 28 and 30 for the remaining string types.
    if (tag.equals((short) 0, (short) 0, 12)) {
      //  utf8String

      buf.reset();
      // The reset has rewound buf to the tag, so the element, decoding with explicit true,
      // consumes the tag and length again.
      Asn1CharString stringValue;
      // setElement runs before decode, so a failure in decode or the length check still leaves
      // this alternative stored.
      setElement(OGRN._UTF8STRING, (stringValue = new Asn1UTF8String()));

      element.decode(buf, true, elmLen);
      // Inclusive bounds: getLength() of 32768 is accepted, 32769 raises Asn1ConsVioException with
      // the field name and the length found.
      if (stringValue.getLength() < 0 || stringValue.getLength() > 32768)
        throw new Asn1ConsVioException("utf8String.getLength()",
                                       stringValue.getLength());
    }
    else if (tag.equals((short) 0, (short) 0, 18)) {
      //  numericString

      buf.reset();
      Asn1CharString stringValue;
      // numericString follows the same reset, set, decode and check order as utf8String.
      setElement(OGRN._NUMERICSTRING, (stringValue = new Asn1NumericString()));

      element.decode(buf, true, elmLen);
      if (stringValue.getLength() < 0 || stringValue.getLength() > 32768)
        throw new Asn1ConsVioException("numericString.getLength()",
                                       stringValue.getLength());
    }
    else if (tag.equals((short) 0, (short) 0, 19)) {
      //  printableString

      buf.reset();
      Asn1CharString stringValue;
      setElement(OGRN._PRINTABLESTRING, (stringValue = new Asn1PrintableString()));

      element.decode(buf, true, elmLen);
      if (stringValue.getLength() < 0 || stringValue.getLength() > 32768)
        throw new Asn1ConsVioException("printableString.getLength()",
                                       stringValue.getLength());
    }
    else if (tag.equals((short) 0, (short) 0, 20)) {
      //  teletexString

      buf.reset();
      Asn1CharString stringValue;
      setElement(OGRN._TELETEXSTRING, (stringValue = new Asn1T61String()));

      element.decode(buf, true, elmLen);
      if (stringValue.getLength() < 0 || stringValue.getLength() > 32768)
        throw new Asn1ConsVioException("teletexString.getLength()",
                                       stringValue.getLength());
    }
    else if (tag.equals((short) 0, (short) 0, 22)) {
      //  ia5String

      buf.reset();
      Asn1CharString stringValue;
      setElement(OGRN._IA5STRING, (stringValue = new Asn1IA5String()));

      element.decode(buf, true, elmLen);
      if (stringValue.getLength() < 0 || stringValue.getLength() > 32768)
        throw new Asn1ConsVioException("ia5String.getLength()",
                                       stringValue.getLength());
    }
    else if (tag.equals((short) 0, (short) 0, 28)) {
      //  universalString

      buf.reset();
      Asn1UniversalString stringValue;
      // Here the variable is typed Asn1UniversalString instead of Asn1CharString; the steps and
      // the 0 to 32768 check are unchanged.
      setElement(OGRN._UNIVERSALSTRING, (stringValue = new Asn1UniversalString()));

      element.decode(buf, true, elmLen);
      if (stringValue.getLength() < 0 || stringValue.getLength() > 32768)
        throw new Asn1ConsVioException("universalString.getLength()",
                                       stringValue.getLength());
    }
    else if (tag.equals((short) 0, (short) 0, 30)) {
      //  bmpString

      buf.reset();
      Asn1CharString stringValue;
      setElement(OGRN._BMPSTRING, (stringValue = new Asn1BMPString()));

      element.decode(buf, true, elmLen);
      if (stringValue.getLength() < 0 || stringValue.getLength() > 32768)
        throw new Asn1ConsVioException("bmpString.getLength()",
                                       stringValue.getLength());
    }
    else {
      // Any other tag arrives here, a constructed-form string tag included, because each branch
      // above requires form 0.
      throw new Asn1InvalidChoiceOptionException(buf, tag);
    }
  }


  /**
   * Encodes only the selected element, which writes its own universal tag because explicit is
   * true, and returns that element's byte count.
   */
  public int encode (Asn1BerEncodeBuffer buf, boolean explicit)
    throws Asn1Exception
  {
    int bytesCount = 0;

    switch (choiceID) {
      case OGRN._UTF8STRING:
        {
          // The cast holds only when choiceID agrees with the stored class; a mismatched pair from
          // the two-argument constructor throws ClassCastException.
          Asn1UTF8String stringValue = (Asn1UTF8String) getElement();
          // The range is checked before encode writes anything, so a rejected string leaves buf
          // unchanged.
          if (stringValue.getLength() < 0 || stringValue.getLength() > 32768)
            throw new Asn1ConsVioException("utf8String.getLength()",
                                           stringValue.getLength());
          // bytesCount starts at 0 and receives one element's result, so it is exactly that
          // element's encoded size.
          bytesCount += stringValue.encode(buf, true);
        }
        break;
      case OGRN._NUMERICSTRING:
        {
          Asn1NumericString stringValue = (Asn1NumericString) getElement();
          if (stringValue.getLength() < 0 || stringValue.getLength() > 32768)
            throw new Asn1ConsVioException("numericString.getLength()",
                                           stringValue.getLength());
          bytesCount += stringValue.encode(buf, true);
        }
        break;
      case OGRN._PRINTABLESTRING:
        {
          Asn1PrintableString stringValue = (Asn1PrintableString) getElement();
          if (stringValue.getLength() < 0 || stringValue.getLength() > 32768)
            throw new Asn1ConsVioException("printableString.getLength()",
                                           stringValue.getLength());
          bytesCount += stringValue.encode(buf, true);
        }
        break;
      case OGRN._TELETEXSTRING:
        {
          Asn1T61String stringValue = (Asn1T61String) getElement();
          if (stringValue.getLength() < 0 || stringValue.getLength() > 32768)
            throw new Asn1ConsVioException("teletexString.getLength()",
                                           stringValue.getLength());
          bytesCount += stringValue.encode(buf, true);
        }
        break;
      case OGRN._IA5STRING:
        {
          Asn1IA5String stringValue = (Asn1IA5String) getElement();
          if (stringValue.getLength() < 0 || stringValue.getLength() > 32768)
            throw new Asn1ConsVioException("ia5String.getLength()",
                                           stringValue.getLength());
          bytesCount += stringValue.encode(buf, true);
        }
        break;
      case OGRN._UNIVERSALSTRING:
        {
          Asn1UniversalString stringValue = (Asn1UniversalString) getElement();
          if (stringValue.getLength() < 0 || stringValue.getLength() > 32768)
            throw new Asn1ConsVioException("universalString.getLength()",
                                           stringValue.getLength());
          bytesCount += stringValue.encode(buf, true);
        }
        break;
      case OGRN._BMPSTRING:
        {
          Asn1BMPString stringValue = (Asn1BMPString) getElement();
          if (stringValue.getLength() < 0 || stringValue.getLength() > 32768)
            throw new Asn1ConsVioException("bmpString.getLength()",
                                           stringValue.getLength());
          bytesCount += stringValue.encode(buf, true);
        }
        break;
      default:
        // Reached for any selector outside 1 to 7, for example one passed unchecked through the
        // two-argument constructor.
        throw new Asn1InvalidChoiceOptionException();
    }

    return bytesCount;
  }

}
