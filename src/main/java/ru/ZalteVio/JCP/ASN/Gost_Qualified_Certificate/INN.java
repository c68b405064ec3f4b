/*
 * Holds one value that may be any of seven ASN.1 character-string types and converts it to and
 * from BER. A caller fills it with a typed setter or the two-argument constructor, which store a
 * selector byte and the string object in the inherited choice state. encode switches on that
 * selector, while decode sets both from the universal tag it reads ahead in the input. Both
 * directions reject a string whose getLength() lies outside 0 to 32768.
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
 * choiceID and element come from Asn1Choice; every method here reads or writes that pair, and each
 * setElement call overwrites the alternative held before.
 */
public class INN
  extends Asn1Choice
{
  
  // Fields
  public static final byte _UTF8STRING = 1;
  /**
   * These selectors run from 1 to 7 and are local indices, not BER tag numbers: utf8String is
   * selector 1 but is matched by universal tag 12 in decode.
   */
  public static final byte _NUMERICSTRING = 2;
  public static final byte _PRINTABLESTRING = 3;
  public static final byte _TELETEXSTRING = 4;
  public static final byte _IA5STRING = 5;
  public static final byte _UNIVERSALSTRING = 6;
  public static final byte _BMPSTRING = 7;

  public INN () {}

  /**
   * The selector is stored unchecked, so it must be one of the constants above and data must be
   * the matching string class; otherwise encode throws Asn1InvalidChoiceOptionException for an
   * unknown selector, or ClassCastException when the class does not match the selector.
   */
  public INN (byte chosenId, Asn1Type data)
  {
    setElement(chosenId, data);
  }


  /**
   * Each setter pairs its argument with the matching selector, so the cast in encode cannot fail
   * for values stored this way.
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
   * Maps the stored selector to its ASN.1 field name, so selector 5 yields "ia5String"; a choiceID
   * outside 1 to 7 falls through to "UNDEFINED".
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
   * Chooses the alternative from the next tag in buf, decodes it, then checks its length; a tag
   * that none of the seven branches accepts throws Asn1InvalidChoiceOptionException.
   */
  public void decode (Asn1BerDecodeBuffer buf, boolean explicit, int explicitLen)
    throws Asn1Exception, IOException
  {
    Asn1Tag tag = new Asn1Tag();

    // Marks the position so the tag and length can be read ahead and then rewound; 8 is the
    // read-ahead allowed before reset.
    buf.mark(8);
    // elmLen is the content length from this header and is passed on to the chosen element's
    // decode.
    int elmLen = buf.decodeTagAndLength(tag);

    // Class 0 and form 0 mean a universal, primitive tag; 12 is UTF8String, and the later branches
    // test 18, 19, 20, 22, 28 and 30 for the other string types.
    if (tag.equals((short) 0, (short) 0, 12)) {
      //  utf8String

      buf.reset();
      // After the reset the buffer points at the tag again, so the element's decode, called with
      // explicit true, reads the tag and length itself.
      Asn1CharString stringValue;
      // The choice is set before decoding, so if decode or the length check throws, this object
      // still holds the utf8String alternative.
      setElement(INN._UTF8STRING, (stringValue = new Asn1UTF8String()));

      element.decode(buf, true, elmLen);
      // The range is inclusive: getLength() of 32768 passes, 32769 throws Asn1ConsVioException
      // carrying the field name and the bad length.
      if (stringValue.getLength() < 0 || stringValue.getLength() > 32768)
        throw new Asn1ConsVioException("utf8String.getLength()",
                                       stringValue.getLength());
    }
    else if (tag.equals((short) 0, (short) 0, 18)) {
      //  numericString

      buf.reset();
      Asn1CharString stringValue;
      // Same order as the utf8String branch: reset, set the element, decode, then check the
      // length.
      setElement(INN._NUMERICSTRING, (stringValue = new Asn1NumericString()));

      element.decode(buf, true, elmLen);
      if (stringValue.getLength() < 0 || stringValue.getLength() > 32768)
        throw new Asn1ConsVioException("numericString.getLength()",
                                       stringValue.getLength());
    }
    else if (tag.equals((short) 0, (short) 0, 19)) {
      //  printableString

      buf.reset();
      Asn1CharString stringValue;
      setElement(INN._PRINTABLESTRING, (stringValue = new Asn1PrintableString()));

      element.decode(buf, true, elmLen);
      if (stringValue.getLength() < 0 || stringValue.getLength() > 32768)
        throw new Asn1ConsVioException("printableString.getLength()",
                                       stringValue.getLength());
    }
    else if (tag.equals((short) 0, (short) 0, 20)) {
      //  teletexString

      buf.reset();
      Asn1CharString stringValue;
      setElement(INN._TELETEXSTRING, (stringValue = new Asn1T61String()));

      element.decode(buf, true, elmLen);
      if (stringValue.getLength() < 0 || stringValue.getLength() > 32768)
        throw new Asn1ConsVioException("teletexString.getLength()",
                                       stringValue.getLength());
    }
    else if (tag.equals((short) 0, (short) 0, 22)) {
      //  ia5String

      buf.reset();
      Asn1CharString stringValue;
      setElement(INN._IA5STRING, (stringValue = new Asn1IA5String()));

      element.decode(buf, true, elmLen);
      if (stringValue.getLength() < 0 || stringValue.getLength() > 32768)
        throw new Asn1ConsVioException("ia5String.getLength()",
                                       stringValue.getLength());
    }
    else if (tag.equals((short) 0, (short) 0, 28)) {
      //  universalString

      buf.reset();
      Asn1UniversalString stringValue;
      // This branch's variable is typed Asn1UniversalString rather than Asn1CharString, but the
      // decode and the 0 to 32768 check are the same.
      setElement(INN._UNIVERSALSTRING, (stringValue = new Asn1UniversalString()));

      element.decode(buf, true, elmLen);
      if (stringValue.getLength() < 0 || stringValue.getLength() > 32768)
        throw new Asn1ConsVioException("universalString.getLength()",
                                       stringValue.getLength());
    }
    else if (tag.equals((short) 0, (short) 0, 30)) {
      //  bmpString

      buf.reset();
      Asn1CharString stringValue;
      setElement(INN._BMPSTRING, (stringValue = new Asn1BMPString()));

      element.decode(buf, true, elmLen);
      if (stringValue.getLength() < 0 || stringValue.getLength() > 32768)
        throw new Asn1ConsVioException("bmpString.getLength()",
                                       stringValue.getLength());
    }
    else {
      // Reached for any other tag, including a string tag in constructed form, since every test
      // above requires form 0.
      throw new Asn1InvalidChoiceOptionException(buf, tag);
    }
  }


  /**
   * Writes only the chosen alternative, with its own universal tag because each element is encoded
   * with explicit true, and returns the count that element reports.
   */
  public int encode (Asn1BerEncodeBuffer buf, boolean explicit)
    throws Asn1Exception
  {
    int bytesCount = 0;

    switch (choiceID) {
      case INN._UTF8STRING:
        {
          // The cast relies on choiceID matching the stored class; a mismatch from the
          // two-argument constructor raises ClassCastException here.
          Asn1UTF8String stringValue = (Asn1UTF8String) getElement();
          // The check runs before anything is written, so an out-of-range string throws
          // Asn1ConsVioException and leaves buf untouched.
          if (stringValue.getLength() < 0 || stringValue.getLength() > 32768)
            throw new Asn1ConsVioException("utf8String.getLength()",
                                           stringValue.getLength());
          // Only one case runs, so bytesCount, starting from 0, ends up as this single element's
          // encoded size.
          bytesCount += stringValue.encode(buf, true);
        }
        break;
      case INN._NUMERICSTRING:
        {
          Asn1NumericString stringValue = (Asn1NumericString) getElement();
          if (stringValue.getLength() < 0 || stringValue.getLength() > 32768)
            throw new Asn1ConsVioException("numericString.getLength()",
                                           stringValue.getLength());
          bytesCount += stringValue.encode(buf, true);
        }
        break;
      case INN._PRINTABLESTRING:
        {
          Asn1PrintableString stringValue = (Asn1PrintableString) getElement();
          if (stringValue.getLength() < 0 || stringValue.getLength() > 32768)
            throw new Asn1ConsVioException("printableString.getLength()",
                                           stringValue.getLength());
          bytesCount += stringValue.encode(buf, true);
        }
        break;
      case INN._TELETEXSTRING:
        {
          Asn1T61String stringValue = (Asn1T61String) getElement();
          if (stringValue.getLength() < 0 || stringValue.getLength() > 32768)
            throw new Asn1ConsVioException("teletexString.getLength()",
                                           stringValue.getLength());
          bytesCount += stringValue.encode(buf, true);
        }
        break;
      case INN._IA5STRING:
        {
          Asn1IA5String stringValue = (Asn1IA5String) getElement();
          if (stringValue.getLength() < 0 || stringValue.getLength() > 32768)
            throw new Asn1ConsVioException("ia5String.getLength()",
                                           stringValue.getLength());
          bytesCount += stringValue.encode(buf, true);
        }
        break;
      case INN._UNIVERSALSTRING:
        {
          Asn1UniversalString stringValue = (Asn1UniversalString) getElement();
          if (stringValue.getLength() < 0 || stringValue.getLength() > 32768)
            throw new Asn1ConsVioException("universalString.getLength()",
                                           stringValue.getLength());
          bytesCount += stringValue.encode(buf, true);
        }
        break;
      case INN._BMPSTRING:
        {
          Asn1BMPString stringValue = (Asn1BMPString) getElement();
          if (stringValue.getLength() < 0 || stringValue.getLength() > 32768)
            throw new Asn1ConsVioException("bmpString.getLength()",
                                           stringValue.getLength());
          bytesCount += stringValue.encode(buf, true);
        }
        break;
      default:
        // Any selector outside 1 to 7, such as one passed unchecked to the two-argument
        // constructor, ends here.
        throw new Asn1InvalidChoiceOptionException();
    }

    return bytesCount;
  }

}
