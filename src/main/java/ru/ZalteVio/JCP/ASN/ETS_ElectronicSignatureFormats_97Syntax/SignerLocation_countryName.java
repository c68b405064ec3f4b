/*
 * Holds exactly one of five ASN.1 string types and decodes or encodes it in BER. decode looks
 * ahead at the universal tag of the next element to pick the alternative, records it with
 * setElement, and then lets that string type read itself. encode writes whichever alternative
 * choiceID names. Both directions reject a string whose length is outside 1 to 32768. When the
 * explicit flag is set, the whole choice is wrapped in the context-specific constructed tag [0]
 * held in TAG.
 */
package ru.ZalteVio.JCP.ASN.ETS_ElectronicSignatureFormats_97Syntax;

import com.solnero.asn1j.runtime.Asn1BMPString;
import com.solnero.asn1j.runtime.Asn1BerDecodeBuffer;
import com.solnero.asn1j.runtime.Asn1BerEncodeBuffer;
import com.solnero.asn1j.runtime.Asn1CharString;
import com.solnero.asn1j.runtime.Asn1Choice;
import com.solnero.asn1j.runtime.Asn1ConsVioException;
import com.solnero.asn1j.runtime.Asn1Exception;
import com.solnero.asn1j.runtime.Asn1InvalidChoiceOptionException;
import com.solnero.asn1j.runtime.Asn1PrintableString;
import com.solnero.asn1j.runtime.Asn1T61String;
import com.solnero.asn1j.runtime.Asn1Tag;
import com.solnero.asn1j.runtime.Asn1Type;
import com.solnero.asn1j.runtime.Asn1UTF8String;
import com.solnero.asn1j.runtime.Asn1UniversalString;

import java.io.IOException;

public class SignerLocation_countryName extends Asn1Choice
{
  public SignerLocation_countryName()
  {
  }

  public void decode(Asn1BerDecodeBuffer asn1berdecodebuffer, boolean explicit, int implicitLen) throws Asn1Exception, IOException {
    // With explicit set, the outer [0] tag must come first; matchTag consumes it and fails on any
    // other tag.
    if(explicit)
      matchTag(asn1berdecodebuffer, TAG);
    Asn1Tag basictag = new Asn1Tag();
    // Marks the position so the tag and length can be read and then rewound; the mark allows up to
    // 8 bytes of read-ahead before reset.
    asn1berdecodebuffer.mark(8);
    int len = asn1berdecodebuffer.decodeTagAndLength(basictag);
    // Universal tag 12 is UTF8String. Tags 19 (PrintableString), 20 (T61/teletex), 28
    // (UniversalString) and 30 (BMPString) follow below, mapped to choice IDs 1 to 5 in that
    // order.
    if(basictag.equals((short)0, (short)0, 12))
    {
      // Rewinds to the mark so the element decodes its own tag and length, since it is called with
      // explicit true.
      asn1berdecodebuffer.reset();
      Asn1CharString elm = new Asn1UTF8String();
      // setElement stores the new string and its choice ID before decoding, so element refers to
      // the same object as elm.
      setElement((byte)1, elm);
      element.decode(asn1berdecodebuffer, true, len);
      // The length check runs after decoding. An empty string (length 0) or one of 32769 throws
      // Asn1ConsVioException with the choice already holding that value.
      if(((Asn1UTF8String)elm).getLength() < 1L || ((Asn1UTF8String)elm).getLength() > 0x8000L)
        throw new Asn1ConsVioException("utf8String.getLength()", ((Asn1UTF8String)elm).getLength());
    } else
    if(basictag.equals((short)0, (short)0, 19))
    {
      asn1berdecodebuffer.reset();
      Asn1CharString elm = new Asn1PrintableString();
      setElement((byte)2, elm);
      element.decode(asn1berdecodebuffer, true, len);
      if(((Asn1PrintableString)elm).getLength() < 1L || ((Asn1PrintableString)elm).getLength() > 0x8000L)
        throw new Asn1ConsVioException("printableString.getLength()", ((Asn1PrintableString)elm).getLength());
    } else
    if(basictag.equals((short)0, (short)0, 20))
    {
      asn1berdecodebuffer.reset();
      Asn1CharString elm = new Asn1T61String();
      setElement((byte)3, elm);
      element.decode(asn1berdecodebuffer, true, len);
      if(((Asn1T61String)elm).getLength() < 1L || ((Asn1T61String)elm).getLength() > 0x8000L)
        throw new Asn1ConsVioException("teletexString.getLength()", ((Asn1T61String)elm).getLength());
    } else
    if(basictag.equals((short)0, (short)0, 28))
    {
      asn1berdecodebuffer.reset();
      Asn1UniversalString elm = new Asn1UniversalString();
      setElement((byte)4, elm);
      element.decode(asn1berdecodebuffer, true, len);
      if(((Asn1UniversalString)elm).getLength() < 1L || ((Asn1UniversalString)elm).getLength() > 0x8000L)
        throw new Asn1ConsVioException("universalString.getLength()", ((Asn1UniversalString)elm).getLength());
    } else
    if(basictag.equals((short)0, (short)0, 30))
    {
      asn1berdecodebuffer.reset();
      Asn1CharString elm = new Asn1BMPString();
      setElement((byte)5, elm);
      element.decode(asn1berdecodebuffer, true, len);
      if(((Asn1BMPString)elm).getLength() < 1L || ((Asn1BMPString)elm).getLength() > 0x8000L)
        throw new Asn1ConsVioException("bmpString.getLength()", ((Asn1BMPString)elm).getLength());
    } else
    {
      // Any tag outside the five listed, such as INTEGER (tag 2), ends decoding with
      // Asn1InvalidChoiceOptionException.
      throw new Asn1InvalidChoiceOptionException(asn1berdecodebuffer, basictag);
    }
  }

  public int encode(Asn1BerEncodeBuffer asn1berencodebuffer, boolean explicit) throws Asn1Exception {
    int totallen = 0;
    // choiceID decides which cast and limit apply, so the stored element must be of the type
    // paired with that ID.
    switch(choiceID)
    {
    case 1: // '\001'
      Asn1UTF8String elm1 = (Asn1UTF8String)getElement();
      // Same 1 to 32768 bound as decode, checked before this element writes anything.
      if(elm1.getLength() < 1L || elm1.getLength() > 0x8000L)
        throw new Asn1ConsVioException("utf8String.getLength()", elm1.getLength());
      // Each alternative writes its own universal tag; totallen counts tag, length and content
      // bytes.
      totallen += elm1.encode(asn1berencodebuffer, true);
      break;

    case 2: // '\002'
      Asn1PrintableString elm2 = (Asn1PrintableString)getElement();
      if(elm2.getLength() < 1L || elm2.getLength() > 0x8000L)
        throw new Asn1ConsVioException("printableString.getLength()", elm2.getLength());
      totallen += elm2.encode(asn1berencodebuffer, true);
      break;

    case 3: // '\003'
      Asn1T61String elm3 = (Asn1T61String)getElement();
      if(elm3.getLength() < 1L || elm3.getLength() > 0x8000L)
        throw new Asn1ConsVioException("teletexString.getLength()", elm3.getLength());
      totallen += elm3.encode(asn1berencodebuffer, true);
      break;

    case 4: // '\004'
      Asn1UniversalString elm4 = (Asn1UniversalString)getElement();
      if(elm4.getLength() < 1L || elm4.getLength() > 0x8000L)
        throw new Asn1ConsVioException("universalString.getLength()", elm4.getLength());
      totallen += elm4.encode(asn1berencodebuffer, true);
      break;

    case 5: // '\005'
      Asn1BMPString elm5 = (Asn1BMPString)getElement();
      if(elm5.getLength() < 1L || elm5.getLength() > 0x8000L)
        throw new Asn1ConsVioException("bmpString.getLength()", elm5.getLength());
      totallen += elm5.encode(asn1berencodebuffer, true);
      break;

    // ID 0, or any value above 5, means no valid alternative is selected, so encoding fails.
    case 0: // '\0'
    default:
      throw new Asn1InvalidChoiceOptionException();
    }
    // The [0] wrapper is added after the content because its length must be known first. A 5-byte
    // PrintableString element gives totallen 5; one tag byte and one length byte raise it to 7.
    if(explicit)
      totallen += asn1berencodebuffer.encodeTagAndLength(TAG, totallen);
    return totallen;
  }

  /**
   * Returns the name of the selected alternative, or UNDEFINED when choiceID is not 1 to 5.
   */
  public String getElemName()
  {
    switch(choiceID)
    {
    case 1: // '\001'
      return "utf8String";

    case 2: // '\002'
      return "printableString";

    case 3: // '\003'
      return "teletexString";

    case 4: // '\004'
      return "universalString";

    case 5: // '\005'
      return "bmpString";

    case 0: // '\0'
    default:
      return "UNDEFINED";
    }
  }

  /**
   * Each setter replaces any earlier alternative, setting both the element and its choice ID.
   */
  public void set_bmpString(Asn1BMPString val)
  {
    super.setElement((byte)5, val);
  }

  public void set_printableString(Asn1PrintableString val)
  {
    super.setElement((byte)2, val);
  }

  public void set_teletexString(Asn1T61String val)
  {
    super.setElement((byte)3, val);
  }

  public void set_universalString(Asn1UniversalString val)
  {
    super.setElement((byte)4, val);
  }

  public void set_utf8String(Asn1UTF8String val)
  {
    super.setElement((byte)1, val);
  }

  /**
   * elemId should be one of the constants below and elmData of the matching type, since encode
   * casts by the ID alone.
   */
  public SignerLocation_countryName(byte elemId, Asn1Type elmData)
  {
    super.setElement(elemId, elmData);
  }

  /**
   * Choice IDs stored by setElement and tested against choiceID; they follow the order of the tag
   * checks in decode.
   */
  public static final byte _UTF8STRING = 1;
  public static final byte _PRINTABLESTRING = 2;
  public static final byte _TELETEXSTRING = 3;
  public static final byte _UNIVERSALSTRING = 4;
  public static final byte _BMPSTRING = 5;
  /**
   * Context-specific (class 128), constructed (32) tag number 0, used only when decode or encode
   * runs with explicit true.
   */
  public static final Asn1Tag TAG = new Asn1Tag((short)128, (short)32, 0);
}
