/*
 * Holds and BER-codes a SEQUENCE of one or more SigPolicyQualifierInfo values in the public
 * elements array. Decoding reads elements until the enclosing length is used up and then rejects
 * an empty result. Encoding rejects an empty array first, then writes each element with its own
 * tag and, optionally, the SEQUENCE header.
 */
package ru.ZalteVio.JCP.ASN.ETS_ElectronicSignatureFormats_97Syntax;

import com.solnero.asn1j.runtime.Asn1BerDecodeBuffer;
import com.solnero.asn1j.runtime.Asn1BerDecodeContext;
import com.solnero.asn1j.runtime.Asn1BerEncodeBuffer;
import com.solnero.asn1j.runtime.Asn1ConsVioException;
import com.solnero.asn1j.runtime.Asn1Exception;
import com.solnero.asn1j.runtime.Asn1Tag;
import com.solnero.asn1j.runtime.Asn1Type;

import java.io.IOException;
import java.util.LinkedList;

public class SignaturePolicyId_sigPolicyQualifiers extends Asn1Type
{
	public SignaturePolicyId_sigPolicyQualifiers() {
		this.elements = null;
	}

	public SignaturePolicyId_sigPolicyQualifiers(int nElements) {
		this.elements = new SigPolicyQualifierInfo[nElements];
	}

	public SignaturePolicyId_sigPolicyQualifiers(SigPolicyQualifierInfo[] value) {
		this.elements = value;
	}

	public void decode(Asn1BerDecodeBuffer _buf, boolean explicit, int implictLen) throws Asn1Exception, IOException
	{
		int realLen = 0;

		// With explicit false, the caller has already read the outer tag and passes the content
		// length in implictLen.
		if (explicit) {
			realLen = this.matchTag(_buf, Asn1Tag.SEQUENCE);
		} else {
			realLen = implictLen;
		}

		//元素解码
		LinkedList dlist = new LinkedList();
		Asn1BerDecodeContext _ctxt = new Asn1BerDecodeContext(_buf, realLen);
		while (!_ctxt.expired()) {
			SigPolicyQualifierInfo el = new SigPolicyQualifierInfo();
			el.decode(_buf, true, 0);
			dlist.add(el);
		}

		this.elements = new SigPolicyQualifierInfo[dlist.size()];
		dlist.toArray(this.elements);

		if(elements.length < 1) throw new Asn1ConsVioException("elements.length", elements.length);
	}

	public int encode(Asn1BerEncodeBuffer _buf, boolean explicit) throws Asn1Exception
	{
		int totallen = 0;
		if(elements.length < 1) throw new Asn1ConsVioException("elements.length", elements.length);

		// Elements are written last to first and the header after them, so each write lands in
		// front of the previous one. For example, qualifiers of 5, 7 and 9 bytes give 21, and a
		// one-byte tag plus a one-byte length make 23.
		for (int i = elements.length-1; i >= 0; i--) {
			totallen += this.elements[i].encode(_buf, true);
		}

		if (explicit) {
			totallen += _buf.encodeTagAndLength(Asn1Tag.SEQUENCE, totallen);
		}

		return (totallen);
	}

	/**
	 * size:>=1<br>
	 */
	public SigPolicyQualifierInfo[] elements;

}
