/*
 * Represents an ASN.1 CHOICE over seven character-string types and encodes or decodes the chosen
 * one with BER. A value enters either through a typed setter or constructor, which records a byte
 * id in the inherited choice state, or through decode, which derives the id from the next
 * universal tag. encode and getElemName both switch on that id, casting the stored element or
 * naming it. Every path that touches a string enforces a length between 0 and 32768 inclusive.
 */
package ru.ZalteVio.JCP.ASN.PKIX1Explicit88;

import com.solnero.asn1j.runtime.Asn1BMPString;
import com.solnero.asn1j.runtime.Asn1BerDecodeBuffer;
import com.solnero.asn1j.runtime.Asn1BerEncodeBuffer;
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

public  class _title_Type extends Asn1Choice {

	public _title_Type() {
	}

	/**
	 * which selects the branch encode will later take and value must be of the class that branch
	 * casts to; nothing is checked at construction time.
	 */
	public _title_Type( byte which, Asn1Type value ) {
		setElement( which, value ) ;
	}

	/**
	 * These ids, 1 through 7, are what choiceID holds; they are unrelated to the tag numbers that
	 * decode matches, e.g. _BMPSTRING is 7 but its tag is 30.
	 */
	public static final byte _UTF8STRING = 1;

	public static final byte _NUMERICSTRING = 2;

	public static final byte _PRINTABLESTRING = 3;

	public static final byte _TELETEXSTRING = 4;

	public static final byte _IA5STRING = 5;

	public static final byte _UNIVERSALSTRING = 6;

	public static final byte _BMPSTRING = 7;

	/**
	 * Storing through a setter keeps id and element type paired, but the 32768 length limit is
	 * enforced only later by encode.
	 */
	public void set_utf8String(Asn1UTF8String utf8String) {
		setElement(_UTF8STRING, utf8String);
	}

	public void set_numericString(Asn1NumericString numericString) {
		setElement(_NUMERICSTRING, numericString);
	}

	public void set_printableString(Asn1PrintableString printableString) {
		setElement(_PRINTABLESTRING, printableString);
	}

	public void set_teletexString(Asn1T61String teletexString) {
		setElement(_TELETEXSTRING, teletexString);
	}

	public void set_ia5String(Asn1IA5String ia5String) {
		setElement(_IA5STRING, ia5String);
	}

	public void set_universalString(Asn1UniversalString universalString) {
		setElement(_UNIVERSALSTRING, universalString);
	}

	public void set_bmpString(Asn1BMPString bmpString) {
		setElement(_BMPSTRING, bmpString);
	}

	/**
	 * The header read here decides the alternative: tag 12 gives utf8String, 18 numericString, 19
	 * printableString, 20 teletexString, 22 ia5String, 28 universalString, 30 bmpString. An
	 * unmatched tag raises an invalid-choice exception that carries the buffer and the tag.
	 */
	public void decode(Asn1BerDecodeBuffer _b, boolean implicit, int implTag) throws Asn1Exception, IOException {
		Asn1Tag _t = new Asn1Tag();
		int elemLen;
		
		// The position is saved before the tag and length are consumed so that a matching branch
		// can step back to it.
		_b.mark(8);
		elemLen = _b.decodeTagAndLength(_t);
		
		/* the alternative is chosen by its universal tag; the buffer is
		   rewound so the element decodes its own tag */
		if (_t.equals((short)0, (short)0, 12)) {
			_b.reset();
			Asn1UTF8String p = new Asn1UTF8String();
			// Calling setElement ahead of p.decode means a decoding failure still leaves the
			// choice set to this alternative.
			setElement(_UTF8STRING, p);
			p.decode(_b, true, elemLen);
			// The limit is applied after decoding, so for example a 40000-character string is read
			// completely before the constraint exception is thrown.
			if (p.getLength() < 0 || p.getLength() > 32768)
			{
				throw new Asn1ConsVioException("utf8String.getLength()", p.getLength());
			}
		}
		else if (_t.equals((short)0, (short)0, 18)) {
			_b.reset();
			Asn1NumericString p = new Asn1NumericString();
			setElement(_NUMERICSTRING, p);
			p.decode(_b, true, elemLen);
			if (p.getLength() < 0 || p.getLength() > 32768)
			{
				throw new Asn1ConsVioException("numericString.getLength()", p.getLength());
			}
		}
		else if (_t.equals((short)0, (short)0, 19)) {
			_b.reset();
			Asn1PrintableString p = new Asn1PrintableString();
			setElement(_PRINTABLESTRING, p);
			p.decode(_b, true, elemLen);
			if (p.getLength() < 0 || p.getLength() > 32768)
			{
				throw new Asn1ConsVioException("printableString.getLength()", p.getLength());
			}
		}
		else if (_t.equals((short)0, (short)0, 20)) {
			_b.reset();
			Asn1T61String p = new Asn1T61String();
			setElement(_TELETEXSTRING, p);
			p.decode(_b, true, elemLen);
			if (p.getLength() < 0 || p.getLength() > 32768)
			{
				throw new Asn1ConsVioException("teletexString.getLength()", p.getLength());
			}
		}
		else if (_t.equals((short)0, (short)0, 22)) {
			_b.reset();
			Asn1IA5String p = new Asn1IA5String();
			setElement(_IA5STRING, p);
			p.decode(_b, true, elemLen);
			if (p.getLength() < 0 || p.getLength() > 32768)
			{
				throw new Asn1ConsVioException("ia5String.getLength()", p.getLength());
			}
		}
		else if (_t.equals((short)0, (short)0, 28)) {
			_b.reset();
			Asn1UniversalString p = new Asn1UniversalString();
			setElement(_UNIVERSALSTRING, p);
			p.decode(_b, true, elemLen);
			if (p.getLength() < 0 || p.getLength() > 32768)
			{
				throw new Asn1ConsVioException("universalString.getLength()", p.getLength());
			}
		}
		else if (_t.equals((short)0, (short)0, 30)) {
			_b.reset();
			Asn1BMPString p = new Asn1BMPString();
			setElement(_BMPSTRING, p);
			p.decode(_b, true, elemLen);
			if (p.getLength() < 0 || p.getLength() > 32768)
			{
				throw new Asn1ConsVioException("bmpString.getLength()", p.getLength());
			}
		}
		else throw new Asn1InvalidChoiceOptionException(_b, _t);
	}

	/**
	 * Yields the byte count from the stored element's own encode. Before encoding, the same 0 to
	 * 32768 length range used by decode is verified, so a value that passes encode should also
	 * pass decode's check.
	 */
	public int encode(Asn1BerEncodeBuffer _b, boolean lastElemOmitted) throws Asn1Exception {
		int size = 0;
		
		switch(choiceID) {
		case _UTF8STRING:
			{
			    // A ClassCastException here means the element was stored under the wrong id
			    // through the two-argument constructor.
			    Asn1UTF8String p = (Asn1UTF8String)(getElement());
				if (p.getLength() < 0 || p.getLength() > 32768)
				{
					throw new Asn1ConsVioException("utf8String.getLength()", p.getLength());
				}
				size += p.encode(_b,true);
			}
			break;

		case _NUMERICSTRING:
			{
			    Asn1NumericString p = (Asn1NumericString)(getElement());
				if (p.getLength() < 0 || p.getLength() > 32768)
				{
					throw new Asn1ConsVioException("numericString.getLength()", p.getLength());
				}
				size += p.encode(_b,true);
			}
			break;

		case _PRINTABLESTRING:
			{
			    Asn1PrintableString p = (Asn1PrintableString)(getElement());
				if (p.getLength() < 0 || p.getLength() > 32768)
				{
					throw new Asn1ConsVioException("printableString.getLength()", p.getLength());
				}
				size += p.encode(_b,true);
			}
			break;

		case _TELETEXSTRING:
			{
			    Asn1T61String p = (Asn1T61String)(getElement());
				if (p.getLength() < 0 || p.getLength() > 32768)
				{
					throw new Asn1ConsVioException("teletexString.getLength()", p.getLength());
				}
				size += p.encode(_b,true);
			}
			break;

		case _IA5STRING:
			{
			    Asn1IA5String p = (Asn1IA5String)(getElement());
				if (p.getLength() < 0 || p.getLength() > 32768)
				{
					throw new Asn1ConsVioException("ia5String.getLength()", p.getLength());
				}
				size += p.encode(_b,true);
			}
			break;

		case _UNIVERSALSTRING:
			{
			    Asn1UniversalString p = (Asn1UniversalString)(getElement());
				if (p.getLength() < 0 || p.getLength() > 32768)
				{
					throw new Asn1ConsVioException("universalString.getLength()", p.getLength());
				}
				size += p.encode(_b,true);
			}
			break;

		case _BMPSTRING:
			{
			    Asn1BMPString p = (Asn1BMPString)(getElement());
				if (p.getLength() < 0 || p.getLength() > 32768)
				{
					throw new Asn1ConsVioException("bmpString.getLength()", p.getLength());
				}
				size += p.encode(_b,true);
			}
			break;

		// Any id other than the seven constants ends encoding with an exception and writes
		// nothing.
		default: throw new Asn1InvalidChoiceOptionException();
		}
		return size;
	}

	/**
	 * Gives the field name of the current alternative, or UNDEFINED when choiceID matches none of
	 * the seven ids.
	 */
	public String getElemName() {
		String name;

		switch(choiceID) {
		case _UTF8STRING:
			name = "utf8String";
			break;

		case _NUMERICSTRING:
			name = "numericString";
			break;

		case _PRINTABLESTRING:
			name = "printableString";
			break;

		case _TELETEXSTRING:
			name = "teletexString";
			break;

		case _IA5STRING:
			name = "ia5String";
			break;

		case _UNIVERSALSTRING:
			name = "universalString";
			break;

		case _BMPSTRING:
			name = "bmpString";
			break;

		default: name = "UNDEFINED";
		}
		return name;
	}
}
