/*
 * Holds one of seven string alternatives for an organization name and converts it to and from BER.
 * decode reads the next tag and length, picks the alternative whose universal tag matches,
 * rewinds, lets that string type decode itself and then checks its length. encode goes the other
 * way: it picks the string type from the stored choiceID, checks the length and writes the value.
 * The chosen id and value live in the inherited Asn1Choice state. decode, the typed setters and
 * the two-argument constructor all fill it through setElement, and encode and getElemName later
 * switch on it.
 */
package ru.ZalteVio.JCP.ASN.PKIX1Explicit88;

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

public class _organizationName_Type extends Asn1Choice {
	/**
	 * Alternative ids kept in choiceID; decode, encode and getElemName all switch on these seven
	 * values, so changing one changes which branch each of them takes.
	 */
	public static final byte _UTF8STRING = (byte)1;
	public static final byte _NUMERICSTRING = (byte)2;
	public static final byte _PRINTABLESTRING = (byte)3;
	public static final byte _TELETEXSTRING = (byte)4;
	public static final byte _IA5STRING = (byte)5;
	public static final byte _UNIVERSALSTRING = (byte)6;
	public static final byte _BMPSTRING = (byte)7;

@Override
public void decode(Asn1BerDecodeBuffer buffer,boolean implicit,int explicitLen) throws Asn1Exception, java.io.IOException{
	Asn1Tag tag = new Asn1Tag();
	// Marks the current position so reset can return to the start of the tag after it has been
	// read; 8 is the read-ahead limit handed to mark.
	buffer.mark(8);
	int elemLen =buffer.decodeTagAndLength(tag);
	// Tag 12 in the universal class is UTF8String; the later branches match 18 NumericString, 19
	// PrintableString, 20 TeletexString, 22 IA5String, 28 UniversalString and 30 BMPString, and
	// the first match wins.
	if (tag.equals((short)0, (short)0, 12)) {
		// Rewinds to the tag so the string decoder starts at its own header rather than at the
		// content; elemLen from the header is passed along.
		buffer.reset();
		Asn1CharString  utf8String = new  Asn1UTF8String();
		// The element is attached before decoding, so if decode or the length check below throws,
		// this object already reports the UTF-8 alternative with a partly filled value.
		setElement(_UTF8STRING,utf8String);
		utf8String.decode(buffer,true,elemLen);
		// Allows lengths 0 through 32768 inclusive: a decoded length of 32768 is kept, while 32769
		// throws Asn1ConsVioException naming the length.
		if (!((utf8String.getLength() >=0) && (utf8String.getLength() <= 32768)))
			throw new Asn1ConsVioException("utf8String.getLength()",utf8String.getLength());
		return;
	}
	if (tag.equals((short)0, (short)0, 18)) {
		buffer.reset();
		Asn1CharString  numericString = new  Asn1NumericString();
		setElement(_NUMERICSTRING,numericString);
		numericString.decode(buffer,true,elemLen);
		if (!((numericString.getLength() >=0) && (numericString.getLength() <= 32768)))
			throw new Asn1ConsVioException("numericString.getLength()",numericString.getLength());
		return;
	}
	if (tag.equals((short)0, (short)0, 19)) {
		buffer.reset();
		Asn1CharString  printableString = new  Asn1PrintableString();
		setElement(_PRINTABLESTRING,printableString);
		printableString.decode(buffer,true,elemLen);
		if (!((printableString.getLength() >=0) && (printableString.getLength() <= 32768)))
			throw new Asn1ConsVioException("printableString.getLength()",printableString.getLength());
		return;
	}
	if (tag.equals((short)0, (short)0, 20)) {
		buffer.reset();
		Asn1CharString  teletexString = new  Asn1T61String();
		setElement(_TELETEXSTRING,teletexString);
		teletexString.decode(buffer,true,elemLen);
		if (!((teletexString.getLength() >=0) && (teletexString.getLength() <= 32768)))
			throw new Asn1ConsVioException("teletexString.getLength()",teletexString.getLength());
		return;
	}
	if (tag.equals((short)0, (short)0, 22)) {
		buffer.reset();
		Asn1CharString  ia5String = new  Asn1IA5String();
		setElement(_IA5STRING,ia5String);
		ia5String.decode(buffer,true,elemLen);
		if (!((ia5String.getLength() >=0) && (ia5String.getLength() <= 32768)))
			throw new Asn1ConsVioException("ia5String.getLength()",ia5String.getLength());
		return;
	}
	if (tag.equals((short)0, (short)0, 28)) {
		buffer.reset();
		Asn1UniversalString  universalString = new  Asn1UniversalString();
		setElement(_UNIVERSALSTRING,universalString);
		universalString.decode(buffer,true,elemLen);
		if (!((universalString.getLength() >=0) && (universalString.getLength() <= 32768)))
			throw new Asn1ConsVioException("universalString.getLength()",universalString.getLength());
		return;
	}
	if (tag.equals((short)0, (short)0, 30)) {
		buffer.reset();
		Asn1CharString  bmpString = new  Asn1BMPString();
		setElement(_BMPSTRING,bmpString);
		bmpString.decode(buffer,true,elemLen);
		if (!((bmpString.getLength() >=0) && (bmpString.getLength() <= 32768)))
			throw new Asn1ConsVioException("bmpString.getLength()",bmpString.getLength());
		return;
	}
	// Reached when no branch matched, for example a universal tag 4 (OCTET STRING); the exception
	// gets the buffer and the tag that was read.
	throw new Asn1InvalidChoiceOptionException(buffer,tag);
}
/**
 * Writes the current alternative and returns the byte count reported by that element's encode; the
 * same 0 to 32768 length rule as decode is checked first, so an oversized value is refused before
 * any bytes are written.
 */
@Override
public int encode(Asn1BerEncodeBuffer buffer,boolean explicit) throws Asn1Exception{
int size = 0;
	switch (choiceID) {
		case _UTF8STRING:
			// The cast assumes the element's type matches choiceID; a value stored through the
			// two-argument constructor under a mismatched id fails here with ClassCastException.
			Asn1UTF8String element1 = (Asn1UTF8String)getElement();
			if (!((element1.getLength() >=0) && (element1.getLength() <= 32768)))
				throw new Asn1ConsVioException("utf8String.getLength()",element1.getLength());
			size += element1.encode(buffer,true);
			break;
		case _NUMERICSTRING:
			Asn1NumericString element2 = (Asn1NumericString)getElement();
			if (!((element2.getLength() >=0) && (element2.getLength() <= 32768)))
				throw new Asn1ConsVioException("numericString.getLength()",element2.getLength());
			size += element2.encode(buffer,true);
			break;
		case _PRINTABLESTRING:
			Asn1PrintableString element3 = (Asn1PrintableString)getElement();
			if (!((element3.getLength() >=0) && (element3.getLength() <= 32768)))
				throw new Asn1ConsVioException("printableString.getLength()",element3.getLength());
			size += element3.encode(buffer,true);
			break;
		case _TELETEXSTRING:
			Asn1T61String element4 = (Asn1T61String)getElement();
			if (!((element4.getLength() >=0) && (element4.getLength() <= 32768)))
				throw new Asn1ConsVioException("teletexString.getLength()",element4.getLength());
			size += element4.encode(buffer,true);
			break;
		case _IA5STRING:
			Asn1IA5String element5 = (Asn1IA5String)getElement();
			if (!((element5.getLength() >=0) && (element5.getLength() <= 32768)))
				throw new Asn1ConsVioException("ia5String.getLength()",element5.getLength());
			size += element5.encode(buffer,true);
			break;
		case _UNIVERSALSTRING:
			Asn1UniversalString element6 = (Asn1UniversalString)getElement();
			if (!((element6.getLength() >=0) && (element6.getLength() <= 32768)))
				throw new Asn1ConsVioException("universalString.getLength()",element6.getLength());
			size += element6.encode(buffer,true);
			break;
		case _BMPSTRING:
			Asn1BMPString element7 = (Asn1BMPString)getElement();
			if (!((element7.getLength() >=0) && (element7.getLength() <= 32768)))
				throw new Asn1ConsVioException("bmpString.getLength()",element7.getLength());
			size += element7.encode(buffer,true);
			break;
		// Any choiceID other than the seven ids, such as a byte outside 1 to 7 given to the
		// two-argument constructor, ends here before anything is written.
		default:
			throw new Asn1InvalidChoiceOptionException();
		}
return size;
}
/**
 * Maps choiceID to the alternative's field name, the same text used in the length-violation
 * messages; any other id gives UNDEFINED.
 */
public String getElemName() {
    switch (choiceID) {
        case _UTF8STRING:
            return "utf8String";
        case _NUMERICSTRING:
            return "numericString";
        case _PRINTABLESTRING:
            return "printableString";
        case _TELETEXSTRING:
            return "teletexString";
        case _IA5STRING:
            return "ia5String";
        case _UNIVERSALSTRING:
            return "universalString";
        case _BMPSTRING:
            return "bmpString";
        default:
            return "UNDEFINED";
    }
}
	/**
	 * Each typed setter pairs the value with its matching id, which keeps the cast in encode
	 * valid.
	 */
	public void set_utf8String(Asn1UTF8String val) {
		setElement(_UTF8STRING,val);
	}
public void set_numericString(Asn1NumericString val) {
		setElement(_NUMERICSTRING,val);
	}
public void set_printableString(Asn1PrintableString val) {
		setElement(_PRINTABLESTRING,val);
	}
public void set_teletexString(Asn1T61String val) {
		setElement(_TELETEXSTRING,val);
	}
public void set_ia5String(Asn1IA5String val) {
		setElement(_IA5STRING,val);
	}
public void set_universalString(Asn1UniversalString val) {
		setElement(_UNIVERSALSTRING,val);
	}
public void set_bmpString(Asn1BMPString val) {
		setElement(_BMPSTRING,val);
	}
/**
 * Creates an empty choice for decode or one of the setters to fill.
 */
public _organizationName_Type() {}
/**
 * Stores val under id without checking that the two agree or that id is one of the seven; for
 * example, id 3 with a UTF8String value is accepted here but fails the cast in encode.
 */
public _organizationName_Type(byte id, Asn1Type val) {
		setElement(id,val);
	}

}
