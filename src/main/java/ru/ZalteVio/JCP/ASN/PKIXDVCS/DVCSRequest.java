/*
 * Reads and writes a request as an ASN.1 SEQUENCE of three fields: requestInformation, data and an
 * optional transactionIdentifier. Decoding checks each field's leading tag, hands the buffer to
 * that field type's own decoder in field order, and rejects missing required fields or a stray
 * SEQUENCE tag left over. Encoding writes the fields from last to first and only then adds the
 * outer tag.
 */
package ru.ZalteVio.JCP.ASN.PKIXDVCS;

import com.solnero.asn1j.runtime.Asn1Type;

import ru.ZalteVio.JCP.ASN.CertificateExtensions.GeneralName;

public class DVCSRequest extends Asn1Type {

	public DVCSRequestInformation requestInformation;
	public Data data;
	public GeneralName transactionIdentifier;

	public DVCSRequest() {
	}

	public void decode(com.solnero.asn1j.runtime.Asn1BerDecodeBuffer berDecodeBuffer, boolean flag,
			int contentLength) throws com.solnero.asn1j.runtime.Asn1Exception, java.io.IOException {
		if (flag) {
			contentLength = super.matchTag(berDecodeBuffer, com.solnero.asn1j.runtime.Asn1Tag.SEQUENCE);
		}
		// Clears every field first, so a reused object keeps nothing from an earlier decode, and
		// an optional field that is absent stays null.
		this.init();
		com.solnero.asn1j.runtime.Asn1BerDecodeContext seqContext = new com.solnero.asn1j.runtime.Asn1BerDecodeContext(
				berDecodeBuffer, contentLength);
		com.solnero.asn1j.runtime.IntHolder lenHoldValue = new com.solnero.asn1j.runtime.IntHolder();

		// section decode requestInformation
		if (!seqContext.matchElemTag((short) 0, (short) 32, 16, lenHoldValue, false)) {
			// requestInformation is required and must start with a universal constructed SEQUENCE
			// tag (class 0, form 32, number 16).
			throw new com.solnero.asn1j.runtime.Asn1MissingRequiredException(berDecodeBuffer);
		}

		this.requestInformation = new DVCSRequestInformation();
		this.requestInformation.decode(berDecodeBuffer, true, lenHoldValue.value);
		// section end

		if (seqContext.expired()) {
			// Content that ends right after requestInformation means the required data field is
			// absent.
			throw new com.solnero.asn1j.runtime.Asn1MissingRequiredException(berDecodeBuffer);
		}

		com.solnero.asn1j.runtime.Asn1Tag asn1Tag = berDecodeBuffer.peekTag();
		// data is accepted only when it opens with an OCTET STRING tag (universal 4), a SEQUENCE
		// tag, or a context-specific constructed [0] tag.
		if ((!asn1Tag.equals((short) 0, (short) 0, 4)) && (!asn1Tag.equals((short) 0, (short) 32, 16))
				&& (!asn1Tag.equals((short) 128, (short) 32, 0))) {
			throw new com.solnero.asn1j.runtime.Asn1MissingRequiredException(berDecodeBuffer);
		}
		// section decode data
		this.data = new Data();
		this.data.decode(berDecodeBuffer, true, lenHoldValue.value);
		// section end

		if (!seqContext.expired()) {
			com.solnero.asn1j.runtime.Asn1Tag _asn1Tag = berDecodeBuffer.peekTag();
			// transactionIdentifier is decoded only when the next tag is one of the
			// context-specific tags [0] to [8], with the constructed or primitive form shown for
			// each; any other tag leaves it null.
			if ((_asn1Tag.equals((short) 128, (short) 32, 0)) || (_asn1Tag.equals((short) 128, (short) 0, 1))
					|| (_asn1Tag.equals((short) 128, (short) 0, 2)) || (_asn1Tag.equals((short) 128, (short) 32, 3))
					|| (_asn1Tag.equals((short) 128, (short) 32, 4)) || (_asn1Tag.equals((short) 128, (short) 32, 5))
					|| (_asn1Tag.equals((short) 128, (short) 0, 6)) || (_asn1Tag.equals((short) 128, (short) 0, 7))
					|| (_asn1Tag.equals((short) 128, (short) 0, 8))) {

				// section decode transactionIdentifier
				this.transactionIdentifier = new GeneralName();
				this.transactionIdentifier.decode(berDecodeBuffer, true, lenHoldValue.value);
				// section end
			}
		}

		// A SEQUENCE tag still waiting inside this content means an element is out of order, so
		// decoding fails rather than skipping it.
		if ((!seqContext.expired()) && (berDecodeBuffer.peekTag().equals((short) 0, (short) 32, 16))) {
			throw new com.solnero.asn1j.runtime.Asn1SeqOrderException();
		}

	}// decode

	public int encode(com.solnero.asn1j.runtime.Asn1BerEncodeBuffer berEncodeBuffer, boolean explicitTagging)
			throws com.solnero.asn1j.runtime.Asn1Exception {

		int enclen = 0;
		// The optional field is written only when it is non-null, and it goes first because the
		// encode buffer fills from the back.
		if (this.transactionIdentifier != null) {
			enclen += this.transactionIdentifier.encode(berEncodeBuffer, true);
		}
		// data and requestInformation have no null check, so both must be set before encode is
		// called.
		enclen += this.data.encode(berEncodeBuffer, true);
		enclen += this.requestInformation.encode(berEncodeBuffer, true);
		if (explicitTagging) {
			// The returned total includes the SEQUENCE tag and length only when explicitTagging is
			// true.
			enclen += berEncodeBuffer.encodeTagAndLength(com.solnero.asn1j.runtime.Asn1Tag.SEQUENCE,
					enclen);
		}
		return enclen;

	}// encode

	public void init() {
		this.requestInformation = null;
		this.data = null;
		this.transactionIdentifier = null;
	}

	public DVCSRequest(DVCSRequestInformation requestInformation, Data data,
			GeneralName transactionIdentifier) {
		this.requestInformation = requestInformation;
		this.data = data;
		this.transactionIdentifier = transactionIdentifier;
	}

	/**
	 * transactionIdentifier stays null here, so encode leaves it out.
	 */
	public DVCSRequest(DVCSRequestInformation requestInformation, Data data) {
		this.requestInformation = requestInformation;
		this.data = data;
	}

}// DVCSRequest
