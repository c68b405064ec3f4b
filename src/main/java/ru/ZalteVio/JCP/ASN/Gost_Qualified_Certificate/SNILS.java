package ru.ZalteVio.JCP.ASN.Gost_Qualified_Certificate;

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

/**
 * This class represents ASN.1 'SNILS' ASN.1 type.
 */
public class SNILS extends Asn1Choice {

	/** Identifies element in this choice */ 
	public static final byte _UTF8STRING = 1;
	/** Identifies element in this choice */ 
	public static final byte _NUMERICSTRING = 2;
	/** Identifies element in this choice */ 
	public static final byte _PRINTABLESTRING = 3;
	/** Identifies element in this choice */ 
	public static final byte _TELETEXSTRING = 4;
	/** Identifies element in this choice */ 
	public static final byte _IA5STRING = 5;
	/** Identifies element in this choice */ 
	public static final byte _UNIVERSALSTRING = 6;
	/** Identifies element in this choice */ 
	public static final byte _BMPSTRING = 7;

	/** 
	 * Constructs an "null" object.
	 */
    public SNILS() {
    }

	/** 
	 * Constructs an object with given element id and value
	 * @param elemid Identifies element in this choice.
	 * @param o The initial value.
	 */
    public SNILS(byte elemid, Asn1Type o) {
        // The id is not checked against the seven constants here; encode later rejects an id
        // outside 1..7 with Asn1InvalidChoiceOptionException, and getElemName reports it as
        // "UNDEFINED".
        setElement(elemid, o);
    }
    
	/** 
	 * Set choice element to be UTF8String with given value. 
	 * Sets also choice ID so that it identifies element
	 * that holds value.
	 * @param val The value to assign to set.
	 */
    public void set_utf8String (Asn1UTF8String val) {
        setElement(_UTF8STRING, val);
    }

	/** 
	 * Set choice element to be NumericString with given value. 
	 * Sets also choice ID so that it identifies element
	 * that holds value.
	 * @param val The value to assign to set.
	 */
    public void set_numericString (Asn1NumericString val) {
        setElement(_NUMERICSTRING, val);
    }

	/** 
	 * Set choice element to be PrintableString with given value. 
	 * Sets also choice ID so that it identifies element
	 * that holds value.
	 * @param val The value to assign to set.
	 */
    public void set_printableString (Asn1PrintableString val) {
        setElement(_PRINTABLESTRING, val);
    }

	/** 
	 * Set choice element to be TeletexString with given value. 
	 * Sets also choice ID so that it identifies element
	 * that holds value.
	 * @param val The value to assign to set.
	 */
    public void set_teletexString (Asn1T61String val) {
        setElement(_TELETEXSTRING, val);
    }

	/** 
	 * Set choice element to be IA5String with given value. 
	 * Sets also choice ID so that it identifies element
	 * that holds value.
	 * @param val The value to assign to set.
	 */
    public void set_ia5String (Asn1IA5String val) {
        setElement(_IA5STRING, val);
    }

	/** 
	 * Set choice element to be UniversalString with given value. 
	 * Sets also choice ID so that it identifies element
	 * that holds value.
	 * @param val The value to assign to set.
	 */
    public void set_universalString (Asn1UniversalString val) {
        setElement(_UNIVERSALSTRING, val);
    }

	/** 
	 * Set choice element to be BMPString with given value. 
	 * Sets also choice ID so that it identifies element
	 * that holds value.
	 * @param val The value to assign to set.
	 */
    public void set_bmpString (Asn1BMPString val) {
        setElement(_BMPSTRING, val);
    }


	/**
	 * Decode the choice from ASN.1 BER encoded input stream.
	 * @param _buf The encoded input stream.
	 * @param _expl Has this choice had explicit tag before
	 * the choice alternative selected was encoded.
	 * @param implicitTagId Implicit tag id.
	 */
	public void decode(Asn1BerDecodeBuffer _buf, boolean _expl,
						int implicitTagId)
			throws Asn1Exception, IOException {
		// Decoding picks the alternative only from the outer universal tag. Any other class or tag
		// number ends up in the final else branch.
		Asn1Tag _tagId = new Asn1Tag();
		
		// The mark lets the tag and length be read ahead and then rewound. The tag and length
		// header must fit within these 8 bytes for reset to return to the tag start.
		_buf.mark(8);
		// The returned length is passed on to the chosen string decoder. The header itself is read
		// again after the reset.
		int _lengthDecoded = _buf.decodeTagAndLength(_tagId);

		// Universal tag 12 is UTF8String in ASN.1.
		if (_tagId.equals((short)0,(short)0,12)) {

			// This rewinds to the tag, so the string decoder below, called with explicit true,
			// reads and checks the tag itself.
			_buf.reset();
			Asn1UTF8String _utf8String = 
			new Asn1UTF8String();
// The choice id and element are set before decoding. If decode or the size check throws, this
// object still holds this alternative with the partly decoded value.
setElement(_UTF8STRING, _utf8String);
			_utf8String.decode(_buf, true, _lengthDecoded);
			// Every alternative accepts lengths from 0 to 32768 inclusive. For example, 32768
			// passes and 32769 throws Asn1ConsVioException after decoding. The same bound is
			// checked again in encode.
			if (_utf8String.getLength() <0 || _utf8String.getLength() >32768)
				throw new Asn1ConsVioException("utf8String.getLength()", _utf8String.getLength());
		}
		else if (_tagId.equals((short)0,(short)0,18)) {

			_buf.reset();
			Asn1NumericString _numericString = 
			new Asn1NumericString();
setElement(_NUMERICSTRING, _numericString);
			_numericString.decode(_buf, true, _lengthDecoded);
			if (_numericString.getLength() <0 || _numericString.getLength() >32768)
				throw new Asn1ConsVioException("numericString.getLength()", _numericString.getLength());
		}
		else if (_tagId.equals((short)0,(short)0,19)) {

			_buf.reset();
			Asn1PrintableString _printableString = 
			new Asn1PrintableString();
setElement(_PRINTABLESTRING, _printableString);
			_printableString.decode(_buf, true, _lengthDecoded);
			if (_printableString.getLength() <0 || _printableString.getLength() >32768)
				throw new Asn1ConsVioException("printableString.getLength()", _printableString.getLength());
		}
		else if (_tagId.equals((short)0,(short)0,20)) {

			_buf.reset();
			Asn1T61String _teletexString = 
			new Asn1T61String();
setElement(_TELETEXSTRING, _teletexString);
			_teletexString.decode(_buf, true, _lengthDecoded);
			if (_teletexString.getLength() <0 || _teletexString.getLength() >32768)
				throw new Asn1ConsVioException("teletexString.getLength()", _teletexString.getLength());
		}
		else if (_tagId.equals((short)0,(short)0,22)) {

			_buf.reset();
			Asn1IA5String _ia5String = 
			new Asn1IA5String();
setElement(_IA5STRING, _ia5String);
			_ia5String.decode(_buf, true, _lengthDecoded);
			if (_ia5String.getLength() <0 || _ia5String.getLength() >32768)
				throw new Asn1ConsVioException("ia5String.getLength()", _ia5String.getLength());
		}
		else if (_tagId.equals((short)0,(short)0,28)) {

			_buf.reset();
			Asn1UniversalString _universalString = 
			new Asn1UniversalString();
setElement(_UNIVERSALSTRING, _universalString);
			_universalString.decode(_buf, true, _lengthDecoded);
			if (_universalString.getLength() <0 || _universalString.getLength() >32768)
				throw new Asn1ConsVioException("universalString.getLength()", _universalString.getLength());
		}
		else if (_tagId.equals((short)0,(short)0,30)) {

			_buf.reset();
			Asn1BMPString _bmpString = 
			new Asn1BMPString();
setElement(_BMPSTRING, _bmpString);
			_bmpString.decode(_buf, true, _lengthDecoded);
			if (_bmpString.getLength() <0 || _bmpString.getLength() >32768)
				throw new Asn1ConsVioException("bmpString.getLength()", _bmpString.getLength());
		}
		else {
			// An unknown tag leaves any previously selected element unchanged.
			throw new Asn1InvalidChoiceOptionException(_buf, _tagId);
		}
	}

	/** 
     * Encode this choice to ASN.1 BER encoded output stream.
	 * @param _buf The output stream in which to encode.
	 * @param _expl Should this choice be encoded with explicit
	 * tag, false if important IMPLICIT tags encoded.
	 * @return Number of bytes encoded.
	 */
	public int encode(Asn1BerEncodeBuffer _buf, boolean _expl)
		throws Asn1Exception {
		// Only one alternative is ever encoded, so the total is the byte count of that single
		// element, including its own tag.
		int _bytesEncoded = 0;

		// encode this element
		switch ((int)choiceID) {
		case _UTF8STRING:
			Asn1UTF8String _utf8String = (Asn1UTF8String)getElement();
			// The bound is enforced before writing anything, so a value that is too long leaves
			// the buffer untouched.
			if (_utf8String.getLength() <0 || _utf8String.getLength() >32768)
				throw new Asn1ConsVioException("utf8String.getLength()", _utf8String.getLength());
			_bytesEncoded += _utf8String.encode(_buf, true);
			break;
		case _NUMERICSTRING:
			Asn1NumericString _numericString = (Asn1NumericString)getElement();
			if (_numericString.getLength() <0 || _numericString.getLength() >32768)
				throw new Asn1ConsVioException("numericString.getLength()", _numericString.getLength());
			_bytesEncoded += _numericString.encode(_buf, true);
			break;
		case _PRINTABLESTRING:
			Asn1PrintableString _printableString = (Asn1PrintableString)getElement();
			if (_printableString.getLength() <0 || _printableString.getLength() >32768)
				throw new Asn1ConsVioException("printableString.getLength()", _printableString.getLength());
			_bytesEncoded += _printableString.encode(_buf, true);
			break;
		case _TELETEXSTRING:
			Asn1T61String _teletexString = (Asn1T61String)getElement();
			if (_teletexString.getLength() <0 || _teletexString.getLength() >32768)
				throw new Asn1ConsVioException("teletexString.getLength()", _teletexString.getLength());
			_bytesEncoded += _teletexString.encode(_buf, true);
			break;
		case _IA5STRING:
			Asn1IA5String _ia5String = (Asn1IA5String)getElement();
			if (_ia5String.getLength() <0 || _ia5String.getLength() >32768)
				throw new Asn1ConsVioException("ia5String.getLength()", _ia5String.getLength());
			_bytesEncoded += _ia5String.encode(_buf, true);
			break;
		case _UNIVERSALSTRING:
			Asn1UniversalString _universalString = (Asn1UniversalString)getElement();
			if (_universalString.getLength() <0 || _universalString.getLength() >32768)
				throw new Asn1ConsVioException("universalString.getLength()", _universalString.getLength());
			_bytesEncoded += _universalString.encode(_buf, true);
			break;
		case _BMPSTRING:
			Asn1BMPString _bmpString = (Asn1BMPString)getElement();
			if (_bmpString.getLength() <0 || _bmpString.getLength() >32768)
				throw new Asn1ConsVioException("bmpString.getLength()", _bmpString.getLength());
			_bytesEncoded += _bmpString.encode(_buf, true);
			break;
		default:
			// This is reached when no element has been set, for example after the no-argument
			// constructor, or when an id outside 1..7 was given.
			throw new Asn1InvalidChoiceOptionException();
		} // switch

		return _bytesEncoded;
	} // end of encode


	/**
	 * Get the selected element name from the choice.
	 */
	public String getElemName()
	{
		switch ((int)choiceID)
		{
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
			// This is returned for an unset choice or an id that is not one of the seven
			// constants, instead of throwing.
			return "UNDEFINED";
		}
	}
}
