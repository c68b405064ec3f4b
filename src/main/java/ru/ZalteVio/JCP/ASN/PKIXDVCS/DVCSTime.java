/*
 * Holds one of two time forms: a time-stamp token carried as ContentInfo, or a GeneralizedTime.
 * Decoding picks the form from the leading tag, and encoding switches on the stored choice ID.
 * getElemName reports which form is held.
 */
package ru.ZalteVio.JCP.ASN.PKIXDVCS;

import com.solnero.asn1j.runtime.Asn1BerDecodeBuffer;
import com.solnero.asn1j.runtime.Asn1BerEncodeBuffer;
import com.solnero.asn1j.runtime.Asn1Choice;
import com.solnero.asn1j.runtime.Asn1Exception;
import com.solnero.asn1j.runtime.Asn1GeneralizedTime;
import com.solnero.asn1j.runtime.Asn1InvalidChoiceOptionException;
import com.solnero.asn1j.runtime.Asn1Tag;
import com.solnero.asn1j.runtime.Asn1Type;

import java.io.IOException;

import ru.ZalteVio.JCP.ASN.CryptographicMessageSyntax.ContentInfo;

public class DVCSTime extends Asn1Choice {

	public final static byte _TIMESTAMPTOKEN = 1;

	public final static byte _GENTIME = 2;

	public DVCSTime() {
	}

	public void decode(Asn1BerDecodeBuffer berDecodeBuffer, boolean explicitTagging, int implicitLen)
			throws Asn1Exception, IOException {

		Asn1Tag asn1Tag = new Asn1Tag();

		// Marks the position so the tag can be read once to choose a branch, then rewound so the
		// chosen element reads that same tag again with explicitTagging set to true.
		berDecodeBuffer.mark(8);

		int lenChoice = berDecodeBuffer.decodeTagAndLength(asn1Tag);

		// A universal constructed SEQUENCE tag selects the ContentInfo branch.
		if (asn1Tag.equals((short) 0x00, (short) 0x20, 16)) { /** Sequence */
			berDecodeBuffer.reset();
			Asn1Type choiceElement = new ContentInfo();

			this.setElement(_TIMESTAMPTOKEN, choiceElement);

			// element is the object that setElement just stored, so the decoded value lands in
			// this choice.
			element.decode(berDecodeBuffer, true, lenChoice);
		} else if (asn1Tag.equals((short) 0x00, (short) 0x00, 24)) {
			berDecodeBuffer.reset();
			Asn1Type choiceElement = new Asn1GeneralizedTime(true);

			this.setElement(_GENTIME, choiceElement);

			element.decode(berDecodeBuffer, true, lenChoice);
		} else {
			throw new Asn1InvalidChoiceOptionException(berDecodeBuffer, asn1Tag);
		}
	}

	public int encode(Asn1BerEncodeBuffer berEncodeBuffer, boolean explicitTagging) throws Asn1Exception {

		int lenChoice = 0;

		switch (choiceID) {

		case _TIMESTAMPTOKEN:
			ContentInfo _timeStampToken = (ContentInfo) this.getElement();
			lenChoice += _timeStampToken.encode(berEncodeBuffer, true);
			break;

		case _GENTIME:
			Asn1GeneralizedTime _genTime = (Asn1GeneralizedTime) this.getElement();
			lenChoice += _genTime.encode(berEncodeBuffer, true);
			break;

		default:
			// Reached when no element was set or the choice ID is neither 1 nor 2, as can happen
			// through the two-argument constructor.
			throw new Asn1InvalidChoiceOptionException();
		}

		return lenChoice;
	}

	/**
	 * Gives the field name of the current choice, or "UNDEFINED" when the choice ID matches
	 * neither option.
	 */
	public String getElemName() {
		switch (choiceID) {

		case _TIMESTAMPTOKEN:
			return "timeStampToken";

		case _GENTIME:
			return "genTime";

		default:
			return "UNDEFINED";
		}

	}

	public void set_genTime(Asn1GeneralizedTime _genTime) {
		this.setElement(_GENTIME, _genTime);
	}

	public void set_timeStampToken(ContentInfo _timeStampToken) {
		this.setElement(_TIMESTAMPTOKEN, _timeStampToken);
	}

	public DVCSTime(byte choiceID, Asn1Type element) {
		this.setElement(choiceID, element);
	}

}// DVCSTime
