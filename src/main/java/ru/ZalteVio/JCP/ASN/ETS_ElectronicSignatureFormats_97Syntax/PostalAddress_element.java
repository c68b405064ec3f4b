/*
 * Represents a CHOICE among five character-string types (UTF8String, PrintableString,
 * TeletexString, UniversalString and BMPString), identified by choice ids 1 to 5. decode reads the
 * universal tag, rewinds and decodes the matching string class. encode switches on choiceID and
 * casts the stored element to the class for that id, and getElemName maps the same ids to names.
 * Both decode and encode require the string's getLength to lie between 1 and 32768. The typed
 * setters and the two-argument constructor store the value through setElement, which supplies the
 * id that encode later switches on.
 */
package ru.ZalteVio.JCP.ASN.ETS_ElectronicSignatureFormats_97Syntax;

import com.solnero.asn1j.runtime.Asn1BMPString;
import com.solnero.asn1j.runtime.Asn1BerDecodeBuffer;
import com.solnero.asn1j.runtime.Asn1BerEncodeBuffer;
import com.solnero.asn1j.runtime.Asn1CharString;
import com.solnero.asn1j.runtime.Asn1Choice;
import com.solnero.asn1j.runtime.Asn1ConsVioException;
import com.solnero.asn1j.runtime.Asn1Exception;
import com.solnero.asn1j.runtime.Asn1InvalidChoiceOptionException;
import com.solnero.asn1j.runtime.Asn1PrintableString;
import com.solnero.asn1j.runtime.Asn1T61String;
import com.solnero.asn1j.runtime.Asn1Tag;
import com.solnero.asn1j.runtime.Asn1Type;
import com.solnero.asn1j.runtime.Asn1UTF8String;
import com.solnero.asn1j.runtime.Asn1UniversalString;

import java.io.IOException;

public class PostalAddress_element extends Asn1Choice {
    /**
     * These ids are held in choiceID; decode and the setters use the literal values 1 to 5 in this
     * same order.
     */
    public static final byte _UTF8STRING = 1;
    public static final byte _PRINTABLESTRING = 2;
    public static final byte _TELETEXSTRING = 3;
    public static final byte _UNIVERSALSTRING = 4;
    public static final byte _BMPSTRING = 5;

    public PostalAddress_element() {}

    public void decode(Asn1BerDecodeBuffer buffer, boolean explicit, int implicitLength) throws Asn1Exception, IOException {
        Asn1Tag tag = new Asn1Tag();
        // Marks the position so the tag and length can be read to pick an option and then reset,
        // letting the chosen string decode its own tag.
        buffer.mark(8);
        int length = buffer.decodeTagAndLength(tag);
        // Tag 12 is UTF8String; the later branches test 19 PrintableString, 20 TeletexString
        // (T61), 28 UniversalString and 30 BMPString.
        if (tag.equals((short)0, (short)0, 12)) {
            buffer.reset();
            Asn1CharString string = new Asn1UTF8String();
            setElement((byte)1, string);
            // element now refers to the string just stored by setElement, so decoding through it
            // fills string, using the length read from the header.
            element.decode(buffer, true, length);
            // The bound is checked after decoding: a UTF8String of length 0, or one of 32769, is
            // rejected.
            if (string.getLength() < 1 || string.getLength() > 0x8000)
                throw new Asn1ConsVioException("utf8String.getLength()", string.getLength());
        } else if (tag.equals((short)0, (short)0, 19)) {
            buffer.reset();
            Asn1CharString string = new Asn1PrintableString();
            setElement((byte)2, string);
            element.decode(buffer, true, length);
            if (string.getLength() < 1 || string.getLength() > 0x8000)
                throw new Asn1ConsVioException("printableString.getLength()", string.getLength());
        } else if (tag.equals((short)0, (short)0, 20)) {
            buffer.reset();
            Asn1CharString string = new Asn1T61String();
            setElement((byte)3, string);
            element.decode(buffer, true, length);
            if (string.getLength() < 1 || string.getLength() > 0x8000)
                throw new Asn1ConsVioException("teletexString.getLength()", string.getLength());
        } else if (tag.equals((short)0, (short)0, 28)) {
            buffer.reset();
            Asn1UniversalString string = new Asn1UniversalString();
            setElement((byte)4, string);
            element.decode(buffer, true, length);
            if (string.getLength() < 1 || string.getLength() > 0x8000)
                throw new Asn1ConsVioException("universalString.getLength()", string.getLength());
        } else if (tag.equals((short)0, (short)0, 30)) {
            buffer.reset();
            Asn1CharString string = new Asn1BMPString();
            setElement((byte)5, string);
            element.decode(buffer, true, length);
            if (string.getLength() < 1 || string.getLength() > 0x8000)
                throw new Asn1ConsVioException("bmpString.getLength()", string.getLength());
        } else {
            // Any other tag, such as 22 for IA5String, is not an option of this choice.
            throw new Asn1InvalidChoiceOptionException(buffer, tag);
        }
    }

    public int encode(Asn1BerEncodeBuffer buffer, boolean explicit) throws Asn1Exception {
        int i = 0;
        // choiceID must be 1 to 5, and an unset or other id falls to default and throws; the
        // stored element must be of the class matching its id, because each case casts it.
        switch (choiceID) {
        default:
            throw new Asn1InvalidChoiceOptionException();

        case 1:
            Asn1UTF8String utf8String = (Asn1UTF8String)getElement();
            // The same 1 to 32768 bound as in decode is applied before writing, so values built
            // through the setters are checked as well.
            if (utf8String.getLength() < 1 || utf8String.getLength() > 0x8000)
                throw new Asn1ConsVioException("utf8String.getLength()", utf8String.getLength());
            i += utf8String.encode(buffer, true);
            break;

        case 2:
            Asn1PrintableString printableString = (Asn1PrintableString)getElement();
            if (printableString.getLength() < 1 || printableString.getLength() > 0x8000)
                throw new Asn1ConsVioException("printableString.getLength()", printableString.getLength());
            i += printableString.encode(buffer, true);
            break;

        case 3:
            Asn1T61String teletexString = (Asn1T61String)getElement();
            if (teletexString.getLength() < 1 || teletexString.getLength() > 0x8000)
                throw new Asn1ConsVioException("teletexString.getLength()", teletexString.getLength());
            i += teletexString.encode(buffer, true);
            break;

        case 4:
            Asn1UniversalString universalString = (Asn1UniversalString)getElement();
            if (universalString.getLength() < 1 || universalString.getLength() > 0x8000)
                throw new Asn1ConsVioException("universalString.getLength()", universalString.getLength());
            i += universalString.encode(buffer, true);
            break;

        case 5:
            Asn1BMPString bmpString = (Asn1BMPString)getElement();
            if (bmpString.getLength() < 1 || bmpString.getLength() > 0x8000)
                throw new Asn1ConsVioException("bmpString.getLength()", bmpString.getLength());
            i += bmpString.encode(buffer, true);
            break;
        }
        return i;
    }

    /**
     * Returns the option name for the current id, or "UNDEFINED" when no valid option is set.
     */
    public String getElemName() {
        switch (choiceID) {
        case 1:
            return "utf8String";

        case 2:
            return "printableString";

        case 3:
            return "teletexString";

        case 4:
            return "universalString";

        case 5:
            return "bmpString";
        }
        return "UNDEFINED";
    }

    /**
     * Each setter fixes its own id, so the id always matches the argument's class, unlike the
     * generic constructor below.
     */
    public void set_utf8String(Asn1UTF8String utf8String) {
        setElement((byte)1, utf8String);
    }

    public void set_printableString(Asn1PrintableString printableString) {
        setElement((byte)2, printableString);
    }

    public void set_teletexString(Asn1T61String teletexString) {
        setElement((byte)3, teletexString);
    }

    public void set_universalString(Asn1UniversalString universalString) {
        setElement((byte)4, universalString);
    }

    public void set_bmpString(Asn1BMPString bmpString) {
        setElement((byte)5, bmpString);
    }

    /**
     * The caller must pass an id from 1 to 5 with a value of the matching class, since encode
     * casts by id.
     */
    public PostalAddress_element(byte choiceId, Asn1Type value) {
        setElement(choiceId, value);
    }
}
