/*
 * Reads and writes a BER-encoded CHOICE among seven ASN.1 character-string types through the asn1j
 * runtime. decode peeks at the next tag, rewinds, builds the string object that matches the
 * universal tag, stores it with setElement and decodes it through the inherited element field.
 * encode switches on the choiceID that setElement recorded, casts the stored element to the
 * matching class and encodes it with its own tag. Both directions reject lengths above 32768 or
 * below zero. A setter, the two-argument constructor or decode must pick an alternative before
 * encode is called.
 */
package ru.ZalteVio.JCP.ASN.PKIX1Explicit88;

import com.solnero.asn1j.runtime.Asn1BMPString;
import com.solnero.asn1j.runtime.Asn1BerDecodeBuffer;
import com.solnero.asn1j.runtime.Asn1BerEncodeBuffer;
import com.solnero.asn1j.runtime.Asn1CharString;
import com.solnero.asn1j.runtime.Asn1Choice;
import com.solnero.asn1j.runtime.Asn1ConsVioException;
import com.solnero.asn1j.runtime.Asn1Exception;
import com.solnero.asn1j.runtime.Asn1IA5String;
import com.solnero.asn1j.runtime.Asn1InvalidChoiceOptionException;
import com.solnero.asn1j.runtime.Asn1NumericString;
import com.solnero.asn1j.runtime.Asn1PrintableString;
import com.solnero.asn1j.runtime.Asn1T61String;
import com.solnero.asn1j.runtime.Asn1Tag;
import com.solnero.asn1j.runtime.Asn1Type;
import com.solnero.asn1j.runtime.Asn1UTF8String;
import com.solnero.asn1j.runtime.Asn1UniversalString;

import java.io.IOException;

public class _stateOrProvinceName_Type
    extends Asn1Choice {

    /**
     * These choice IDs are what setElement stores in choiceID and what encode and getElemName
     * switch on; they are not the BER tag numbers, so _BMPSTRING is 7 here while its universal tag
     * tested in decode is 30.
     */
    public static final byte _BMPSTRING = 7;
    public static final byte _IA5STRING = 5;
    public static final byte _NUMERICSTRING = 2;
    public static final byte _PRINTABLESTRING = 3;
    public static final byte _TELETEXSTRING = 4;
    public static final byte _UNIVERSALSTRING = 6;
    public static final byte _UTF8STRING = 1;

    /**
     * Leaves the choice unset; encode's default branch throws for any choiceID other than the
     * seven constants, so a setter or decode has to run first.
     */
    public _stateOrProvinceName_Type() {
    }

    /**
     * The id must agree with the class of elem, because encode casts getElement() to the class for
     * that ID; for example, passing _IA5STRING with an Asn1UTF8String makes encode fail with a
     * ClassCastException.
     */
    public _stateOrProvinceName_Type(byte id, Asn1Type elem) {
        setElement(id, elem);
    }

    /**
     * Neither explicit nor implicitLen is read: the choice carries no tag of its own, so the inner
     * string's universal tag alone selects the alternative.
     */
    public void decode(Asn1BerDecodeBuffer data, boolean explicit, int implicitLen)
        throws Asn1Exception, IOException {
        Asn1Tag tag = new Asn1Tag();

        // Marks the buffer so that, once the tag and length have been read for inspection, reset
        // can return to the start of the tag; each inner decode is then called with explicit true
        // and reads that header again itself.
        data.mark(8);
        int len = data.decodeTagAndLength(tag);
        // Compares the tag's class, form and number against universal class 0, form 0 and number
        // 12, the UTF8String tag; the following branches test 18 NumericString, 19
        // PrintableString, 20 TeletexString, 22 IA5String, 28 UniversalString and 30 BMPString in
        // that order.
        if (tag.equals((short) 0, (short) 0, 12)) {
            data.reset();
            Asn1CharString utf8String;
            utf8String = new Asn1UTF8String();
            setElement(_UTF8STRING, utf8String);
            // Decodes through element, the inherited field that setElement just filled, so the
            // choice is already recorded as UTF8 before any content bytes are read.
            element.decode(data, true, len);
            // The size bound is checked only after the whole string is decoded, so a
            // 32769-character value is read in full and then rejected, and the choice stays set to
            // that oversize element when the exception leaves.
            if (utf8String.getLength() < 0 || utf8String.getLength() > 32768) {
                throw new Asn1ConsVioException("utf8String.getLength()"
                   , utf8String.getLength());
            }
        } else {
            if (tag.equals((short) 0, (short) 0, 18)) {
                data.reset();
                Asn1CharString numericString;
                numericString = new Asn1NumericString();
                setElement(_NUMERICSTRING, numericString);
                element.decode(data, true, len);
                if (numericString.getLength() < 0 || numericString.getLength() > 32768) {
                    throw new Asn1ConsVioException("numericString.getLength()"
                       , numericString.getLength());
                }
            } else {
                if (tag.equals((short) 0, (short) 0, 19)) {
                    data.reset();
                    Asn1CharString printableString;
                    printableString = new Asn1PrintableString();
                    setElement(_PRINTABLESTRING, printableString);
                    element.decode(data, true, len);
                    if (printableString.getLength() < 0 || printableString.getLength() > 32768) {
                        throw new Asn1ConsVioException("printableString.getLength()"
                           , printableString.getLength());
                    }
                } else {
                    if (tag.equals((short) 0, (short) 0, 20)) {
                        data.reset();
                        Asn1CharString teletexString;
                        teletexString = new Asn1T61String();
                        setElement(_TELETEXSTRING, teletexString);
                        element.decode(data, true, len);
                        if (teletexString.getLength() < 0 || teletexString.getLength() > 32768) {
                            throw new Asn1ConsVioException("teletexString.getLength()"
                               , teletexString.getLength());
                        }
                    } else {
                        if (tag.equals((short) 0, (short) 0, 22)) {
                            data.reset();
                            Asn1CharString ia5String;
                            ia5String = new Asn1IA5String();
                            setElement(_IA5STRING, ia5String);
                            element.decode(data, true, len);
                            if (ia5String.getLength() < 0 || ia5String.getLength() > 32768) {
                                throw new Asn1ConsVioException("ia5String.getLength()"
                                   , ia5String.getLength());
                            }
                        } else {
                            if (tag.equals((short) 0, (short) 0, 28)) {
                                data.reset();
                                // UniversalString is held in its own runtime class rather than as
                                // an Asn1CharString, and encode casts it back to the same class.
                                Asn1UniversalString universalString;
                                universalString = new Asn1UniversalString();
                                setElement(_UNIVERSALSTRING, universalString);
                                element.decode(data, true, len);
                                if (universalString.getLength() < 0 || universalString.getLength() > 32768) {
                                    throw new Asn1ConsVioException("universalString.getLength()"
                                       , universalString.getLength());
                                }
                            } else {
                                if (tag.equals((short) 0, (short) 0, 30)) {
                                    data.reset();
                                    Asn1CharString bmpString;
                                    bmpString = new Asn1BMPString();
                                    setElement(_BMPSTRING, bmpString);
                                    element.decode(data, true, len);
                                    if (bmpString.getLength() < 0 || bmpString.getLength() > 32768) {
                                        throw new Asn1ConsVioException("bmpString.getLength()"
                                           , bmpString.getLength());
                                    }
                                } else {
                                    // Any other tag, such as universal 4 for OCTET STRING, ends up
                                    // here; reset has not been called, so the buffer is left
                                    // positioned after the tag and length it read.
                                    throw new Asn1InvalidChoiceOptionException(data, tag);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns the byte count reported by the selected string's own encode; explicit is ignored
     * because the inner value is always written with its universal tag and no outer tag is added.
     */
    public int encode(Asn1BerEncodeBuffer data, boolean explicit)
        throws Asn1Exception {
        int ret = 0;
        int diffTag;
        // choiceID picks the branch and getElement() supplies the value; the cast in each case
        // assumes the element was stored with the matching ID.
        switch (choiceID) {
            case _UTF8STRING :
                Asn1UTF8String utf8String = (Asn1UTF8String)getElement();
                // The bound is checked before encode is called, so an oversize string throws
                // Asn1ConsVioException and no bytes for it are written; the range 0 to 32768 is
                // the same one decode enforces.
                if (utf8String.getLength() < 0 || utf8String.getLength() > 32768) {
                    throw new Asn1ConsVioException("utf8String.getLength()", utf8String.getLength());
                } else {
                    diffTag = utf8String.encode(data, true);
                }
                // ret starts at zero and only one case runs, so the method returns exactly the
                // length written by that one element.
                ret += diffTag;
                break;
            case _NUMERICSTRING :
                Asn1NumericString numericString
                    = (Asn1NumericString)getElement();
                if (numericString.getLength() < 0 || numericString.getLength() > 32768) {
                    throw new Asn1ConsVioException("numericString.getLength()", numericString.getLength());
                } else {
                    diffTag = numericString.encode(data, true);
                }
                ret += diffTag;
                break;
            case _PRINTABLESTRING :
                Asn1PrintableString printableString
                    = (Asn1PrintableString)getElement();
                if (printableString.getLength() < 0 || printableString.getLength() > 32768) {
                    throw new Asn1ConsVioException("printableString.getLength()", printableString.getLength());
                } else {
                    diffTag = printableString.encode(data, true);
                }
                ret += diffTag;
                break;
            case _TELETEXSTRING :
                Asn1T61String teletexString = (Asn1T61String)getElement();
                if (teletexString.getLength() < 0 || teletexString.getLength() > 32768) {
                    throw new Asn1ConsVioException("teletexString.getLength()", teletexString.getLength());
                } else {
                    diffTag = teletexString.encode(data, true);
                }
                ret += diffTag;
                break;
            case _IA5STRING :
                Asn1IA5String ia5String = (Asn1IA5String)getElement();
                if (ia5String.getLength() < 0 || ia5String.getLength() > 32768) {
                    throw new Asn1ConsVioException("ia5String.getLength()", ia5String.getLength());
                } else {
                    diffTag = ia5String.encode(data, true);
                }
                ret += diffTag;
                break;
            case _UNIVERSALSTRING :
                Asn1UniversalString universalString
                    = (Asn1UniversalString)getElement();
                if (universalString.getLength() < 0 || universalString.getLength() > 32768) {
                    throw new Asn1ConsVioException("universalString.getLength()", universalString.getLength());
                } else {
                    diffTag = universalString.encode(data, true);
                }
                ret += diffTag;
                break;
            case _BMPSTRING :
                Asn1BMPString bmpString = (Asn1BMPString)getElement();
                if (bmpString.getLength() < 0 || bmpString.getLength() > 32768) {
                    throw new Asn1ConsVioException("bmpString.getLength()", bmpString.getLength());
                } else {
                    diffTag = bmpString.encode(data, true);
                }
                ret += diffTag;
                break;
            // Reached for any choiceID outside 1 to 7, including a choice never set, and throws
            // rather than encoding nothing.
            default :
                throw new Asn1InvalidChoiceOptionException();
        }
        return ret;
    }

    /**
     * Gives the field name of the current alternative for messages or printing, using the same
     * seven IDs as encode.
     */
    public String getElemName() {
        switch (choiceID) {
            case _UTF8STRING :
                return "utf8String";
            case _NUMERICSTRING :
                return "numericString";
            case _PRINTABLESTRING :
                return "printableString";
            case _TELETEXSTRING :
                return "teletexString";
            case _IA5STRING :
                return "ia5String";
            case _UNIVERSALSTRING :
                return "universalString";
            case _BMPSTRING :
                return "bmpString";
        }
        // Any unset or unknown choiceID yields "UNDEFINED" instead of an exception, unlike encode.
        return "UNDEFINED";
    }

    /**
     * Each setter pairs its argument's class with the one matching ID, which keeps the cast in
     * encode valid; a later setter call replaces the earlier alternative.
     */
    public void set_bmpString(Asn1BMPString val) {
        setElement(_BMPSTRING, val);
    }

    public void set_ia5String(Asn1IA5String val) {
        setElement(_IA5STRING, val);
    }

    public void set_numericString(Asn1NumericString val) {
        setElement(_NUMERICSTRING, val);
    }

    public void set_printableString(Asn1PrintableString val) {
        setElement(_PRINTABLESTRING, val);
    }

    public void set_teletexString(Asn1T61String val) {
        setElement(_TELETEXSTRING, val);
    }

    public void set_universalString(Asn1UniversalString val) {
        setElement(_UNIVERSALSTRING, val);
    }

    public void set_utf8String(Asn1UTF8String val) {
        setElement(_UTF8STRING, val);
    }

}
