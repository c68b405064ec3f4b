/*
 * Models a postal code that is either a numeric string or a printable string, read and written in
 * BER. decode peeks at the next tag and creates the matching string element under choice ID 1 or
 * 2. It then rewinds so that element can decode its own tag and contents. encode dispatches on the
 * stored choice ID. Both directions require the chosen string to hold between 1 and 32768
 * characters inclusive.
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

public class PostalCode extends Asn1Choice {
    /**
     * Choice IDs: 1 for the numeric alternative and 2 for the printable one, repeated as literals
     * in the code below.
     */
    public static final byte _NUMERIC_CODE = 1;
    public static final byte _PRINTABLE_CODE = 2;

    public PostalCode() {

    }

    /**
     * encode casts the element by choice, so 1 needs an Asn1NumericString and 2 an
     * Asn1PrintableString.
     */
    public PostalCode(byte choice, Asn1Type asn1Type) {
        this.setElement(choice, asn1Type);
    }

    @Override
    public void decode(Asn1BerDecodeBuffer asn1BerDecodeBuffer, boolean explicit, int length) throws Asn1Exception, IOException {
        Asn1Tag asn1Tag = new Asn1Tag();
        // The mark lets reset() rewind after the peek, because the element decode with explicit
        // true reads the tag and length itself.
        asn1BerDecodeBuffer.mark(8);
        length = asn1BerDecodeBuffer.decodeTagAndLength(asn1Tag);
        // Tag 18 in the universal class is NumericString, and tag 19 below is PrintableString.
        if (asn1Tag.equals((short)0, (short)0, (int)18)) {
            asn1BerDecodeBuffer.reset();
            Asn1NumericString asn1NumericString = new Asn1NumericString();
            this.setElement((byte)1, asn1NumericString);
            this.element.decode(asn1BerDecodeBuffer, true, length);
            // Inclusive bounds: an empty string (length 0) fails, "12345" passes, and length 32769
            // fails.
            if (asn1NumericString.getLength() >= 1L && asn1NumericString.getLength() <= 32768L) {
                return;
            }
            // The long length is narrowed to int only for the exception's report.
            throw new Asn1ConsVioException("numeric_code.getLength()", (int)asn1NumericString.getLength());
        }
        if (asn1Tag.equals((short)0, (short)0, (int)19)) {
            asn1BerDecodeBuffer.reset();
            Asn1PrintableString asn1PrintableString = new Asn1PrintableString();
            this.setElement((byte)2, asn1PrintableString);
            this.element.decode(asn1BerDecodeBuffer, true, length);
            if (asn1PrintableString.getLength() >= 1L && asn1PrintableString.getLength() <= 32768L) {
                return;
            }
            throw new Asn1ConsVioException("printable_code.getLength()", (int)asn1PrintableString.getLength());
        }
        // Reached for any tag other than 18 or 19.
        throw new Asn1InvalidChoiceOptionException(asn1BerDecodeBuffer, asn1Tag);
    }

    @Override
    public int encode(Asn1BerEncodeBuffer asn1BerEncodeBuffer, boolean explicit) throws Asn1Exception {
        int encodedLength;
        // Choice 1 breaks out to the numeric encoding after the block, 2 encodes here, and any
        // other ID throws.
        numeric : {
            int choice = this.choiceID;
            if (choice == 1) break numeric;
            if (choice != 2) {
                throw new Asn1InvalidChoiceOptionException();
            }
            Asn1PrintableString asn1PrintableString = (Asn1PrintableString)this.getElement();
            // Same inclusive 1..32768 bound as decode, so a value that decode would reject is not
            // written either.
            if (asn1PrintableString.getLength() < 1L || asn1PrintableString.getLength() > 32768L) {
                throw new Asn1ConsVioException("printable_code.getLength()", (int)asn1PrintableString.getLength());
            }
            // The element is encoded with its own tag whatever explicit says, and its encoded
            // length is returned.
            encodedLength = asn1PrintableString.encode(asn1BerEncodeBuffer, true);
            return encodedLength;
        }
        Asn1NumericString asn1NumericString = (Asn1NumericString)this.getElement();
        if (asn1NumericString.getLength() < 1L || asn1NumericString.getLength() > 32768L) {
            throw new Asn1ConsVioException("numeric_code.getLength()", (int)asn1NumericString.getLength());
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
            return "printable_code";
        }
        return "numeric_code";
    }

    public void set_numeric_code(Asn1NumericString asn1NumericString) {
        this.setElement((byte)1, asn1NumericString);
    }

    public void set_printable_code(Asn1PrintableString asn1PrintableString) {
        this.setElement((byte)2, asn1PrintableString);
    }
}
