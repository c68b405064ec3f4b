/*
 * Holds a non-empty SEQUENCE OF TargetEtcChain under a context-specific constructed [0] tag.
 * Decoding reads elements until the content length is used up. Both decode and encode reject an
 * empty result.
 */
package ru.ZalteVio.JCP.ASN.PKIXDVCS;

import com.solnero.asn1j.runtime.Asn1Type;

public class Data_certs extends Asn1Type {

	// [0]
	public static final com.solnero.asn1j.runtime.Asn1Tag TAG = new com.solnero.asn1j.runtime.Asn1Tag(
			(short) 128, (short) 32, 0);

	// SIZE(1..MAX)
	public TargetEtcChain[] elements;

	public Data_certs() {
		this.elements = null;
	}

	public void decode(com.solnero.asn1j.runtime.Asn1BerDecodeBuffer berDecodeBuffer, boolean flag,
			int contentLength) throws com.solnero.asn1j.runtime.Asn1Exception, java.io.IOException {
		int newLen = contentLength;

		if (flag) {
			newLen = super.matchTag(berDecodeBuffer, TAG);
		}

		java.util.LinkedList tmpList = new java.util.LinkedList();
		com.solnero.asn1j.runtime.Asn1BerDecodeContext seqContext = new com.solnero.asn1j.runtime.Asn1BerDecodeContext(
				berDecodeBuffer, newLen);

		// Each element decodes with explicitTagging true and reads its own tag and length, so the
		// length argument of 0 is not used for the bound; the loop stops when the outer context is
		// used up.
		while (!seqContext.expired()) {

			// section mybloodtag
			TargetEtcChain mybloodtag = new TargetEtcChain();

			mybloodtag.decode(berDecodeBuffer, true, 0);
			tmpList.add(mybloodtag);
			// section end
		}

		// Sizes the array from the list, so the count equals the number of elements decoded.
		this.elements = new TargetEtcChain[tmpList.size()];
		tmpList.toArray(elements);

		// размерность [1..*]
		if (this.elements.length < 1) {
			throw new com.solnero.asn1j.runtime.Asn1ConsVioException("elements.length",
					this.elements.length);
		}

	}// decode

	public int encode(com.solnero.asn1j.runtime.Asn1BerEncodeBuffer berEncodeBuffer, boolean explicitTagging)
			throws com.solnero.asn1j.runtime.Asn1Exception {

		// размерность [1..*]
		if (this.elements.length < 1) {
			throw new com.solnero.asn1j.runtime.Asn1ConsVioException("elements.length",
					this.elements.length);
		}

		int enclen = 0;

		// Writes the elements from last to first because the buffer fills backwards, so they keep
		// their order in the output.
		for (int i = this.elements.length - 1; i >= 0; i--) {
			enclen += this.elements[i].encode(berEncodeBuffer, true);
		}

		if (explicitTagging) {
			enclen += berEncodeBuffer.encodeTagAndLength(TAG, enclen);
		}

		return enclen;

	}// encode

	/**
	 * Leaves every slot null, so all slots must be filled before encode.
	 */
	public Data_certs(int size) {
		this.elements = new TargetEtcChain[size];
	}

	public Data_certs(TargetEtcChain[] elements) {
		this.elements = elements;
	}

}// Data_certs
