/*
 * Models a choice between a three-character numeric country code and a two-character printable
 * country code, read and written in BER. decode peeks at the next tag to pick the alternative. It
 * then stores a fresh string element under choice ID 1 or 2 and lets that element read its own tag
 * and contents. encode dispatches on the stored choice ID in the same way. Both directions check
 * the fixed length of the chosen string, so a value of the wrong size is rejected on input and on
 * output.
 */
package ru.ZalteVio.JCP.ASN.PKIX1Explicit88;

import com.solnero.asn1j.runtime.Asn1BerDecodeBuffer;
import com.solnero.asn1j.runtime.Asn1BerEncodeBuffer;
import com.solnero.asn1j.runtime.Asn1Choice;
import com.solnero.asn1j.runtime.Asn1ConsVioException;
import com.solnero.asn1j.runtime.Asn1Exception;
import com.solnero.asn1j.runtime.Asn1InvalidChoiceOptionException;
import com.solnero.asn1j.runtime.Asn1NumericString;
import com.solnero.asn1j.runtime.Asn1PrintableString;
import com.solnero.asn1j.runtime.Asn1Tag;
import com.solnero.asn1j.runtime.Asn1Type;

import java.io.IOException;

public class PhysicalDeliveryCountryName extends Asn1Choice {
    /**
     * Choice IDs: 2 selects the printable alternative and 1 the numeric one; decode, encode and
     * the setters repeat these values as literals.
     */
    public static final byte _ISO_3166_ALPHA2_CODE = 2;
    public static final byte _X121_DCC_CODE = 1;

    public PhysicalDeliveryCountryName() {

    }

    /**
     * encode later casts the element to the class matching choice, so 1 must carry an
     * Asn1NumericString and 2 an Asn1PrintableString.
     */
    public PhysicalDeliveryCountryName(byte choice, Asn1Type asn1Type) {
        this.setElement(choice, asn1Type);
    }

    @Override
    public void decode(Asn1BerDecodeBuffer asn1BerDecodeBuffer, boolean explicit, int length) throws Asn1Exception, IOException {
        Asn1Tag asn1Tag = new Asn1Tag();
        // Marks the position before peeking so reset() can rewind; the element is then decoded
        // with explicit true and reads the same tag and length again.
        asn1BerDecodeBuffer.mark(8);
        // The incoming length parameter is overwritten, because the length comes from the chosen
        // alternative's own header.
        length = asn1BerDecodeBuffer.decodeTagAndLength(asn1Tag);
        // Universal class, primitive form, tag number 18 is the ASN.1 NumericString tag.
        if (asn1Tag.equals((short)0, (short)0, (int)18)) {
            asn1BerDecodeBuffer.reset();
            Asn1NumericString asn1NumericString = new Asn1NumericString();
            this.setElement((byte)1, asn1NumericString);
            this.element.decode(asn1BerDecodeBuffer, true, length);
            // Checked after decoding: "643" passes, while "64" throws with the actual length 2.
            if (asn1NumericString.getLength() != 3) {
                throw new Asn1ConsVioException("x121_dcc_code.getLength()", (int)asn1NumericString.getLength());
            }
        } else {
            // Tag number 19 is the universal PrintableString tag.
            if (asn1Tag.equals((short)0, (short)0, (int)19)) {
                asn1BerDecodeBuffer.reset();
                Asn1PrintableString asn1PrintableString = new Asn1PrintableString();
                this.setElement((byte)2, asn1PrintableString);
                this.element.decode(asn1BerDecodeBuffer, true, length);
                if (asn1PrintableString.getLength() != 2) {
                    throw new Asn1ConsVioException("iso_3166_alpha2_code.getLength()", (int)asn1PrintableString.getLength());
                }
                return;
            }
            // Any other tag, such as a UTF8String with tag 12, ends decoding with this exception.
            throw new Asn1InvalidChoiceOptionException(asn1BerDecodeBuffer, asn1Tag);
        }
    }

    @Override
    public int encode(Asn1BerEncodeBuffer asn1BerEncodeBuffer, boolean explicit) throws Asn1Exception {
        int encodedLength;
        // The labelled block lets choice 1 jump past the printable path to the numeric encoding
        // after it; any choice other than 1 or 2 throws.
        numeric : {
            int choice = this.choiceID;
            if (choice == 1) break numeric;
            if (choice != 2) {
                throw new Asn1InvalidChoiceOptionException();
            }
            // The cast holds when choice 2 was set with an Asn1PrintableString, as the setter and
            // decode do.
            Asn1PrintableString asn1PrintableString = (Asn1PrintableString)this.getElement();
            if (asn1PrintableString.getLength() != 2) {
                throw new Asn1ConsVioException("iso_3166_alpha2_code.getLength()", (int)asn1PrintableString.getLength());
            }
            // The explicit argument is not consulted; the element writes its own universal tag,
            // and its encoded length is returned as is.
            encodedLength = asn1PrintableString.encode(asn1BerEncodeBuffer, true);
            return encodedLength;
        }
        Asn1NumericString asn1NumericString = (Asn1NumericString)this.getElement();
        if (asn1NumericString.getLength() != 3) {
            throw new Asn1ConsVioException("x121_dcc_code.getLength()", (int)asn1NumericString.getLength());
        }
        encodedLength = asn1NumericString.encode(asn1BerEncodeBuffer, true);
        return encodedLength;
    }

    @Override
    public String getElemName() {
        int choice = this.choiceID;
        // Any choice ID other than 1 or 2 yields "UNDEFINED".
        if (choice != 1) {
            if (choice != 2) {
                return "UNDEFINED";
            }
            return "iso_3166_alpha2_code";
        }
        return "x121_dcc_code";
    }

    public void set_iso_3166_alpha2_code(Asn1PrintableString asn1PrintableString) {
        this.setElement((byte)2, asn1PrintableString);
    }

    public void set_x121_dcc_code(Asn1NumericString asn1NumericString) {
        this.setElement((byte)1, asn1NumericString);
    }
}
