/*
 * BER codec for a CHOICE among five directory string types, wrapped in a constructed
 * context-specific [1] tag. decode matches the wrapper when asked, marks the buffer, reads the
 * inner universal tag to pick an alternative, resets, and lets that string type decode itself into
 * the inherited element. encode casts the stored element according to choiceID, writes it, and
 * then prepends the wrapper when asked. Both directions enforce a length of 1 to 32768 on every
 * alternative. choiceID and element change only through setElement, which the second constructor,
 * the setters and decode all call.
 */
package ru.ZalteVio.JCP.ASN.CertificateExtensions;

import com.solnero.asn1j.runtime.Asn1BMPString;
import com.solnero.asn1j.runtime.Asn1BerDecodeBuffer;
import com.solnero.asn1j.runtime.Asn1BerEncodeBuffer;
import com.solnero.asn1j.runtime.Asn1Choice;
import com.solnero.asn1j.runtime.Asn1Exception;
import com.solnero.asn1j.runtime.Asn1InvalidChoiceOptionException;
import com.solnero.asn1j.runtime.Asn1PrintableString;
import com.solnero.asn1j.runtime.Asn1T61String;
import com.solnero.asn1j.runtime.Asn1Tag;
import com.solnero.asn1j.runtime.Asn1Type;
import com.solnero.asn1j.runtime.Asn1UTF8String;
import com.solnero.asn1j.runtime.Asn1UniversalString;

import java.io.IOException;

/** ASN.1 definition:
 *		<pre>
 *		partyName [1] DirectoryString 
 *		</pre>
 */
public class EDIPartyName_partyName extends Asn1Choice {
  
  /** Asn1 tag for this object class. */
  public static final Asn1Tag TAG = 
    Asn1Tag.class.cast(new Asn1Tag(
(short)0x80, // Tag class
    (short)0x20, // Composite class
    1 // Tag value
));
  
  /** Constant identifying chosen option Asn1UTF8String. */
  public static final byte _UTF8STRING = 1;
  
  /** Constant identifying chosen option Asn1PrintableString. */
  public static final byte _PRINTABLESTRING = 2;
  
  /** Constant identifying chosen option Asn1T61String. */
  public static final byte _TELETEXSTRING = 3;
  
  /** Constant identifying chosen option Asn1UniversalString. */
  public static final byte _UNIVERSALSTRING = 4;
  
  /** Constant identifying chosen option Asn1BMPString. */
  public static final byte _BMPSTRING = 5;
  
  /**
   * Creates a choice with no alternative chosen; a setter or decode must choose one before encode
   * is called.
   */
  public EDIPartyName_partyName() {
  }
  /**
   * element must be of the class matching choiceId, because encode casts it to that class.
   */
  public EDIPartyName_partyName(byte choiceId, Asn1Type element) {
    setElement(choiceId, element);
  }
  
  /**
	 * Decodes this object from the given BER encoding buffer
	 */
  public void decode(Asn1BerDecodeBuffer buffer, boolean implicit, int implByteCntHolder)
    throws Asn1Exception, IOException {
  		
    // When true, the [1] wrapper tag is matched first. EDIPartyName always passes true.
    if (implicit) {
      // Decode and verify tag of this object
      matchTag(buffer, TAG);
    }
    // optTag is filled by decodeTagAndLength and is used only to pick the branch, or to report the
    // tag in the exception when no branch matches.
    Asn1Tag optTag = new Asn1Tag();
    
    // Mark the buffer to be able to recover if specified tag cannot be matched
    buffer.mark(8);
    // Reads the inner tag only to pick the alternative. Each branch resets so the element decodes
    // its own universal tag and length.
    int valueLength = buffer.decodeTagAndLength(optTag);
    // Universal tags 12, 19, 20, 28 and 30 are UTF8String, PrintableString, TeletexString,
    // UniversalString and BMPString.
    if (optTag.equals((short)0x00, (short)0x00, 12)) {
      buffer.reset ();
      Asn1UTF8String utf8String;
      utf8String = new Asn1UTF8String();
      
      // setElement runs before decode so the inherited element field and utf8String are the same
      // object; the length check afterward reads the decoded value through utf8String.
      setElement(_UTF8STRING, utf8String);
      // After the reset, decode with true rereads the tag and length that valueLength was taken
      // from.
      element.decode(buffer, true, valueLength);
      // The size range 1..32768 is checked only after decoding, so an empty or longer string
      // throws with the element already set.
      if ((utf8String.getLength() < 1) ||(utf8String.getLength() > 32768)) {
          throw new com.solnero.asn1j.runtime.Asn1ConsVioException("utf8String.getLength()", utf8String.getLength ());
      }
    } else if (optTag.equals((short)0x00, (short)0x00, 19)) {
      // Same steps as the UTF8String branch: rewind to the mark, record the choice, decode, then
      // check the 1..32768 length.
      buffer.reset ();
      Asn1PrintableString printableString;
      printableString = new Asn1PrintableString();
      
      setElement(_PRINTABLESTRING, printableString);
      element.decode(buffer, true, valueLength);
      if ((printableString.getLength() < 1) ||(printableString.getLength() > 32768)) {
          throw new com.solnero.asn1j.runtime.Asn1ConsVioException("printableString.getLength()", printableString.getLength ());
      }
    } else if (optTag.equals((short)0x00, (short)0x00, 20)) {
      // TeletexString branch, using Asn1T61String; a string of length 0 decodes and then throws.
      buffer.reset ();
      Asn1T61String teletexString;
      teletexString = new Asn1T61String();
      
      setElement(_TELETEXSTRING, teletexString);
      element.decode(buffer, true, valueLength);
      if ((teletexString.getLength() < 1) ||(teletexString.getLength() > 32768)) {
          throw new com.solnero.asn1j.runtime.Asn1ConsVioException("teletexString.getLength()", teletexString.getLength ());
      }
    } else if (optTag.equals((short)0x00, (short)0x00, 28)) {
      // UniversalString branch; the length bound is the same 1..32768 as for the other four
      // alternatives.
      buffer.reset ();
      Asn1UniversalString universalString;
      universalString = new Asn1UniversalString();
      
      setElement(_UNIVERSALSTRING, universalString);
      element.decode(buffer, true, valueLength);
      if ((universalString.getLength() < 1) ||(universalString.getLength() > 32768)) {
          throw new com.solnero.asn1j.runtime.Asn1ConsVioException("universalString.getLength()", universalString.getLength ());
      }
    } else if (optTag.equals((short)0x00, (short)0x00, 30)) {
      // BMPString branch, the last alternative; any other inner tag falls through to the final
      // else and throws Asn1InvalidChoiceOptionException with optTag.
      buffer.reset ();
      Asn1BMPString bmpString;
      bmpString = new Asn1BMPString();
      
      setElement(_BMPSTRING, bmpString);
      element.decode(buffer, true, valueLength);
      if ((bmpString.getLength() < 1) ||(bmpString.getLength() > 32768)) {
          throw new com.solnero.asn1j.runtime.Asn1ConsVioException("bmpString.getLength()", bmpString.getLength ());
      }
    } else throw new com.solnero.asn1j.runtime.Asn1InvalidChoiceOptionException(buffer, optTag);
    
  }
  
  /**
	 * Encodes this object using the given encoding buffer
	 * @return  total number of bytes in the encoding
	 */
  public int encode(Asn1BerEncodeBuffer buffer, boolean implicit) throws Asn1Exception {
    // Collects the inner string's full tag, length and contents size, and then the wrapper header
    // size when implicit is true.
    int bytesEncoded = 0;
    
    // Lengths are checked before writing, so a rejected value adds nothing to the buffer. An unset
    // choice reaches default and throws.
    switch (choiceID) {
    // Example: choiceID 1 with a string of length 40000 fails the 32768 bound, so the buffer is
    // untouched and the exception names utf8String.getLength().
    case _UTF8STRING : {
      Asn1UTF8String utf8String;
      utf8String = (Asn1UTF8String)getElement();
      if ((utf8String.getLength() < 1) ||(utf8String.getLength() > 32768)) {
          throw new com.solnero.asn1j.runtime.Asn1ConsVioException("utf8String.getLength()", utf8String.getLength ());
      }
      // true makes the string write its own universal tag and length, so bytesEncoded counts the
      // whole inner element.
      bytesEncoded += utf8String.encode(buffer, true);
    } break;
    // Each case casts getElement() to the class its choiceID names, so a mismatched pair from the
    // two-argument constructor throws ClassCastException here.
    case _PRINTABLESTRING : {
      Asn1PrintableString printableString;
      printableString = (Asn1PrintableString)getElement();
      if ((printableString.getLength() < 1) ||(printableString.getLength() > 32768)) {
          throw new com.solnero.asn1j.runtime.Asn1ConsVioException("printableString.getLength()", printableString.getLength ());
      }
      bytesEncoded += printableString.encode(buffer, true);
    } break;
    case _TELETEXSTRING : {
      Asn1T61String teletexString;
      teletexString = (Asn1T61String)getElement();
      if ((teletexString.getLength() < 1) ||(teletexString.getLength() > 32768)) {
          throw new com.solnero.asn1j.runtime.Asn1ConsVioException("teletexString.getLength()", teletexString.getLength ());
      }
      bytesEncoded += teletexString.encode(buffer, true);
    } break;
    case _UNIVERSALSTRING : {
      Asn1UniversalString universalString;
      universalString = (Asn1UniversalString)getElement();
      if ((universalString.getLength() < 1) ||(universalString.getLength() > 32768)) {
          throw new com.solnero.asn1j.runtime.Asn1ConsVioException("universalString.getLength()", universalString.getLength ());
      }
      bytesEncoded += universalString.encode(buffer, true);
    } break;
    case _BMPSTRING : {
      Asn1BMPString bmpString;
      bmpString = (Asn1BMPString)getElement();
      if ((bmpString.getLength() < 1) ||(bmpString.getLength() > 32768)) {
          throw new com.solnero.asn1j.runtime.Asn1ConsVioException("bmpString.getLength()", bmpString.getLength ());
      }
      bytesEncoded += bmpString.encode(buffer, true);
    } break;
    // Any choiceID outside 1..5 lands here, and nothing is written to the buffer.
    default: throw new Asn1InvalidChoiceOptionException();
    }
    
    // The [1] header goes in after the contents because the buffer fills backward. For example, a
    // 5-character PrintableString takes 7 bytes (tag, length, 5 data), and the wrapper adds 2 more
    // for 9.
    if (implicit) {
      // Encode tag and length
      bytesEncoded += buffer.encodeTagAndLength(TAG, bytesEncoded);
    }
    // The count covers only bytes this call wrote, so an enclosing type can add it to its own
    // total before writing its own header.
    return bytesEncoded;
  }
  
  /**
   * Returns the ASN.1 name of the element chosen.
   * @return ASN.1 name for the element currently selected.
   */
  public String getElemName() {
    // Example: choiceID 3 gives teletexString; any value outside 1..5 gives UNDEFINED.
    String Elem_name;
    // default comes before the cases but still applies only to unmatched IDs.
    switch (choiceID) {
    default: Elem_name = "UNDEFINED";
    	break;
    case _UTF8STRING : Elem_name = "utf8String";
    	break;
    case _PRINTABLESTRING : Elem_name = "printableString";
    	break;
    case _TELETEXSTRING : Elem_name = "teletexString";
    	break;
    case _UNIVERSALSTRING : Elem_name = "universalString";
    	break;
    case _BMPSTRING : Elem_name = "bmpString";
    	break;
    }
    return Elem_name;
  }
  
  /**
   * The setters do not check the 1..32768 size, so a violation surfaces only on encode.
   */
  public void set_utf8String(Asn1UTF8String value) {
    setElement(_UTF8STRING, value);
  }
  public void set_printableString(Asn1PrintableString value) {
    setElement(_PRINTABLESTRING, value);
  }
  public void set_teletexString(Asn1T61String value) {
    setElement(_TELETEXSTRING, value);
  }
  public void set_universalString(Asn1UniversalString value) {
    setElement(_UNIVERSALSTRING, value);
  }
  public void set_bmpString(Asn1BMPString value) {
    setElement(_BMPSTRING, value);
  }
}
