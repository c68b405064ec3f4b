/*
 * Codes a SEQUENCE of three optional members, countryName, localityName and postalAdddress, each
 * identified by a context-specific constructed tag [0], [1] or [2]. decode clears all members
 * through init, then tries each tag in that order and fills only the members present. encode
 * writes the non-null members in reverse order, then the optional SEQUENCE header. A null member
 * stands for absence in both directions.
 */
package ru.ZalteVio.JCP.ASN.ETS_ElectronicSignatureFormats_97Syntax;

import com.solnero.asn1j.runtime.Asn1BerDecodeBuffer;
import com.solnero.asn1j.runtime.Asn1BerDecodeContext;
import com.solnero.asn1j.runtime.Asn1BerEncodeBuffer;
import com.solnero.asn1j.runtime.Asn1Exception;
import com.solnero.asn1j.runtime.Asn1SeqOrderException;
import com.solnero.asn1j.runtime.Asn1Tag;
import com.solnero.asn1j.runtime.Asn1Type;
import com.solnero.asn1j.runtime.IntHolder;

import java.io.IOException;

public class SignerLocation extends Asn1Type
{
	// SEQUENCE

	public SignerLocation() {
	}

	public SignerLocation(SignerLocation_countryName countryName, SignerLocation_localityName localityName, PostalAddress postalAdddress) {
		this.countryName = countryName;
		this.localityName = localityName;
		this.postalAdddress = postalAdddress;
	}

	public void decode(Asn1BerDecodeBuffer _buf, boolean explicit, int implictLen) throws Asn1Exception, IOException
	{
		int realLen = 0;

		if (explicit) {
			realLen = this.matchTag(_buf, Asn1Tag.SEQUENCE);
		} else {
			realLen = implictLen;
		}

		// Clearing first stops members left from an earlier decode of this object from surviving
		// when the new input omits them.
		init();

		//元素解码
		Asn1BerDecodeContext _ctxt = new Asn1BerDecodeContext(_buf, realLen);

		IntHolder _elemLen = new IntHolder();

		if (_ctxt.matchElemTag((short)0x80, (short)0x20, 0, _elemLen, false)) {
			countryName = new SignerLocation_countryName();
			countryName.decode(_buf, true, _elemLen.value);
		}
		if (_ctxt.matchElemTag((short)0x80, (short)0x20, 1, _elemLen, false)) {
			localityName = new SignerLocation_localityName();
			localityName.decode(_buf, true, _elemLen.value);
		}
		if (_ctxt.matchElemTag((short)0x80, (short)0x20, 2, _elemLen, true)) {
			postalAdddress = new PostalAddress();
			postalAdddress.decode(_buf, true, _elemLen.value);
		}
		// If bytes remain and start with one of the member tags, that member came out of order.
		// For example, [1] followed by [0] matches [1], then finds [0] left over and throws.
		if (!_ctxt.expired()) {
			Asn1Tag _tag2 = _buf.peekTag();

			// A leftover member tag means the elements were out of order
			if(_tag2.equals((short)0x80, (short)0x20, 0)) throw new Asn1SeqOrderException();
			if(_tag2.equals((short)0x80, (short)0x20, 1)) throw new Asn1SeqOrderException();
			if(_tag2.equals((short)0x80, (short)0x20, 2)) throw new Asn1SeqOrderException();
		}
	}

	public int encode(Asn1BerEncodeBuffer _buf, boolean explicit) throws Asn1Exception
	{
		int totallen = 0;

		if (postalAdddress != null) {
			int contentLen = postalAdddress.encode(_buf, true);

		
			totallen += contentLen;
			// Only postalAdddress gets an outer [2] tag added here. For example, a 20-byte
			// encoding plus a one-byte tag and a one-byte length adds 22 to totallen.
			totallen += _buf.encodeTagAndLength((short)0x80, (short)0x20, 2, contentLen);
		}
		if (localityName != null) {
			// countryName and localityName are written by their own encode, with no tag added in
			// this method.
			totallen += localityName.encode(_buf, true);
		}
		if (countryName != null) {
			totallen += countryName.encode(_buf, true);
		}


		if (explicit) {
			totallen += _buf.encodeTagAndLength(Asn1Tag.SEQUENCE, totallen);
		}

		return (totallen);
	}


	public void init()
	{
		countryName = null;
		localityName = null;
		postalAdddress = null;
	}

	public SignerLocation_countryName countryName;
	public SignerLocation_localityName localityName;
	public PostalAddress postalAdddress;

}
