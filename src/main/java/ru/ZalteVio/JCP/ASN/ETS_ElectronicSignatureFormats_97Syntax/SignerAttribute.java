/*
 * Holds and BER-codes a SEQUENCE of SignerAttribute_element choices with no size limit. Decoding
 * collects elements until the given length is consumed, so an empty body yields a zero-length
 * array. Encoding writes the elements last to first, then the optional SEQUENCE header.
 */
package ru.ZalteVio.JCP.ASN.ETS_ElectronicSignatureFormats_97Syntax;

import com.solnero.asn1j.runtime.Asn1BerDecodeBuffer;
import com.solnero.asn1j.runtime.Asn1BerDecodeContext;
import com.solnero.asn1j.runtime.Asn1BerEncodeBuffer;
import com.solnero.asn1j.runtime.Asn1Exception;
import com.solnero.asn1j.runtime.Asn1Tag;
import com.solnero.asn1j.runtime.Asn1Type;

import java.io.IOException;
import java.util.LinkedList;

public class SignerAttribute extends Asn1Type
{
	public SignerAttribute() {
		this.elements = null;
	}

	public SignerAttribute(int nElements) {
		this.elements = new SignerAttribute_element[nElements];
	}

	public SignerAttribute(SignerAttribute_element[] value) {
		this.elements = value;
	}

	public void decode(Asn1BerDecodeBuffer _buf, boolean explicit, int implictLen) throws Asn1Exception, IOException
	{
		int realLen = 0;

		if (explicit) {
			realLen = this.matchTag(_buf, Asn1Tag.SEQUENCE);
		} else {
			realLen = implictLen;
		}

		//元素解码
		LinkedList dlist = new LinkedList();
		// The context limits the loop to realLen bytes, so any data after this SEQUENCE is left
		// for the caller.
		Asn1BerDecodeContext _ctxt = new Asn1BerDecodeContext(_buf, realLen);
		while (!_ctxt.expired()) {
			SignerAttribute_element el = new SignerAttribute_element();
			el.decode(_buf, true, 0);
			dlist.add(el);
		}

		this.elements = new SignerAttribute_element[dlist.size()];
		dlist.toArray(this.elements);
	}

	public int encode(Asn1BerEncodeBuffer _buf, boolean explicit) throws Asn1Exception
	{
		int totallen = 0;
		

		// This needs a non-null elements array. An empty array encodes to nothing, or to a
		// two-byte header with length zero when explicit is true.
		for (int i = elements.length-1; i >= 0; i--) {
			totallen += this.elements[i].encode(_buf, true);
		}

		if (explicit) {
			totallen += _buf.encodeTagAndLength(Asn1Tag.SEQUENCE, totallen);
		}

		return (totallen);
	}

	/**
	 * size:variable<br>
	 */
	public SignerAttribute_element[] elements;

}
