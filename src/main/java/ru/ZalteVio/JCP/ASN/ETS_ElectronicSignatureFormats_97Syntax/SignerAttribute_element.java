/*
 * Codes a CHOICE between ClaimedAttributes (choice 1) and CertifiedAttributes (choice 2), each
 * carried under a context-specific constructed tag, [0] or [1]. decode picks the option from the
 * tag it reads and stores a fresh element. encode and getElemName both work from choiceID, which
 * is set by the constructor, the set_ methods or decode.
 */
package ru.ZalteVio.JCP.ASN.ETS_ElectronicSignatureFormats_97Syntax;

import com.solnero.asn1j.runtime.Asn1BerDecodeBuffer;
import com.solnero.asn1j.runtime.Asn1BerEncodeBuffer;
import com.solnero.asn1j.runtime.Asn1Choice;
import com.solnero.asn1j.runtime.Asn1Exception;
import com.solnero.asn1j.runtime.Asn1InvalidChoiceOptionException;
import com.solnero.asn1j.runtime.Asn1Tag;
import com.solnero.asn1j.runtime.Asn1Type;

import java.io.IOException;

public class SignerAttribute_element extends Asn1Choice
{
	final static public byte _CERTIFIEDATTRIBUTES = 2;
	final static public byte _CLAIMEDATTRIBUTES = 1;

	public SignerAttribute_element() {
	}

	public SignerAttribute_element(byte _choiceID, Asn1Type _elem) {
		setElement(_choiceID, _elem);
	}

	public void decode(Asn1BerDecodeBuffer _buf, boolean explicit, int implictLen) throws Asn1Exception, IOException
	{
		Asn1Tag _tag = new Asn1Tag();
		int _elemLen;

		// choice, no explicit tag
		_buf.mark(8);
		_elemLen = _buf.decodeTagAndLength(_tag);

		// 0x80 is the context-specific class and 0x20 the constructed flag. The child is then
		// decoded with explicit true, so it reads its own tag inside the [0] wrapper.
		if (_tag.equals((short)0x80, (short)0x20, 0)) {

			this.setElement(1, new ClaimedAttributes());
			((ClaimedAttributes) this.getElement()).decode(_buf, true, _elemLen);
			return;
		}
		if (_tag.equals((short)0x80, (short)0x20, 1)) {

			this.setElement(2, new CertifiedAttributes());
			((CertifiedAttributes) this.getElement()).decode(_buf, true, _elemLen);
			return;
		}
		// Any tag other than [0] or [1] ends decoding with this exception.
		throw new Asn1InvalidChoiceOptionException(_buf, _tag);
	}

	public int encode(Asn1BerEncodeBuffer _buf, boolean explicit) throws Asn1Exception
	{
		int totallen = 0;

		switch (this.choiceID) {
		case 1:	// claimedAttributes

			totallen += ((ClaimedAttributes) this.getElement()).encode(_buf, true);
			// The wrapper length covers the child's full encoding, its own tag included. For
			// example, a 10-byte child gets a one-byte tag and a one-byte length, returning 12.
			totallen += _buf.encodeTagAndLength((short)0x80, (short)0x20, 0, totallen);
			return(totallen);
		case 2:	// certifiedAttributes

			totallen += ((CertifiedAttributes) this.getElement()).encode(_buf, true);
			totallen += _buf.encodeTagAndLength((short)0x80, (short)0x20, 1, totallen);
			return(totallen);
		default:
			throw new Asn1InvalidChoiceOptionException();
		}
	}

	public void set_claimedAttributes(ClaimedAttributes val)
	{
		this.setElement(1, val);
	}

	public void set_certifiedAttributes(CertifiedAttributes val)
	{
		this.setElement(2, val);
	}

	public String getElemName()
	{
		switch (this.choiceID) {
		case 1:	// claimedAttributes
			return("claimedAttributes");
		case 2:	// certifiedAttributes
			return("certifiedAttributes");
		default:
			return("UNDEFINED");
		}}

}
