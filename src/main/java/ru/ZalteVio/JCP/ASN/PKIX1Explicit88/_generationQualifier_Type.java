/*
 * Holds one of seven ASN.1 character-string variants and moves it between BER bytes and Java
 * objects: decode picks the variant from the universal tag number it finds, encode picks it from
 * the stored choice ID. Decoding peeks at the header, rewinds, records a fresh string of the
 * matching class with setElement and has that string read the full element. Encoding casts the
 * stored element to the class its ID stands for and writes it with its own tag. A length outside 0
 * to 32768 is rejected both ways, while the set_ methods and the two-argument constructor store
 * values unchecked.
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

/**
 * This ASN.1 Choice type contains the following elements:<p>
 * <ul>
 *  <li>utf8String<p>
 *  <li>numericString<p>
 *  <li>printableString<p>
 *  <li>teletexString<p>
 *  <li>ia5String<p>
 *  <li>universalString<p>
 *  <li>bmpString</ul><p>
 */
public class _generationQualifier_Type extends Asn1Choice 
{
    /** Variant ID for the utf8String element */
    public static final byte _UTF8STRING = 1;
    /** Variant ID for the numericString element */
    public static final byte _NUMERICSTRING = 2;
    /** Variant ID for the printableString element */
    public static final byte _PRINTABLESTRING = 3;
    /** Variant ID for the teletexString element */
    public static final byte _TELETEXSTRING = 4;
    /** Variant ID for the ia5String element */
    public static final byte _IA5STRING = 5;
    /** Variant ID for the universalString element */
    public static final byte _UNIVERSALSTRING = 6;
    /** Variant ID for the bmpString element */
    public static final byte _BMPSTRING = 7;


    /**
     * Sets no variant; one must be stored by decode, a set_ method or setElement before encode has
     * anything to write.
     */
    public _generationQualifier_Type()
    {
    }

    /**
     * Decodes a single element from buf and makes it the current variant, throwing
     * Asn1InvalidChoiceOptionException for an unlisted tag and Asn1ConsVioException when the
     * decoded length is out of range.
     */
    public void decode(Asn1BerDecodeBuffer buf, boolean explicit, int implTaglen)
         throws Asn1Exception, IOException
    {
        Asn1Tag tag = new Asn1Tag();
        int elemLen;
        Asn1CharString tmp;

        // Marks the position so the header read next can be rewound; the 8-byte limit must cover
        // what decodeTagAndLength consumes before reset.
        buf.mark(8);
        // Fills tag from the header and returns the content length; for example, bytes 16 03 4A 72
        // 2E give tag number 22 and elemLen 3, which selects the ia5String branch.
        elemLen = buf.decodeTagAndLength(tag);

        // Class 0 and form 0 with number 12 matches the universal UTF8String tag; the later
        // branches test 18 NumericString, 19 PrintableString, 20 TeletexString, 22 IA5String, 28
        // UniversalString and 30 BMPString.
        if (tag.equals((short)0, (short)0, 12))
        { // Decoding utf8String element
            // Goes back to the mark because the element decodes with explicit true and expects to
            // read its own tag and length.
            buf.reset();
            tmp = new Asn1UTF8String();
            // Storing happens before decoding, so a throw from decode or the length check still
            // leaves this variant recorded in the choice.
            setElement(_UTF8STRING, tmp);

            // The element reads its header and contents from buf, which ends up positioned after
            // the element.
            tmp.decode(buf, true, elemLen);
			// A length from 0 up to and including 32768 passes; anything larger, such as 32769,
			// throws Asn1ConsVioException naming the field and the length.
			if (tmp.getLength() < 0 || tmp.getLength() > 32768)
			  throw new Asn1ConsVioException
			  ("utf8String.getLength()", tmp.getLength());

        }
        else if (tag.equals((short)0, (short)0, 18))
        { // Decoding numericString element
            buf.reset();
            tmp = new Asn1NumericString();
            setElement(_NUMERICSTRING, tmp);

            tmp.decode(buf, true, elemLen);
			if (tmp.getLength() < 0 || tmp.getLength() > 32768)
			  throw new Asn1ConsVioException
			  ("numericString.getLength()", tmp.getLength());

        }
        else if (tag.equals((short)0, (short)0, 19))
        { // Decoding printableString element
            buf.reset();
            tmp = new Asn1PrintableString();
            setElement(_PRINTABLESTRING, tmp);

            tmp.decode(buf, true, elemLen);
			if (tmp.getLength() < 0 || tmp.getLength() > 32768)
			  throw new Asn1ConsVioException
			  ("printableString.getLength()", tmp.getLength());

        }
        else if (tag.equals((short)0, (short)0, 20))
        { // Decoding teletexString element
            buf.reset();
            // Number 20 is decoded into an Asn1T61String, the class used for teletexString.
            tmp = new Asn1T61String();
            setElement(_TELETEXSTRING, tmp);

            tmp.decode(buf, true, elemLen);
			if (tmp.getLength() < 0 || tmp.getLength() > 32768)
			  throw new Asn1ConsVioException
			  ("teletexString.getLength()", tmp.getLength());

        }
        else if (tag.equals((short)0, (short)0, 22))
        { // Decoding ia5String element
            buf.reset();
            tmp = new Asn1IA5String();
            setElement(_IA5STRING, tmp);

            tmp.decode(buf, true, elemLen);
			if (tmp.getLength() < 0 || tmp.getLength() > 32768)
			  throw new Asn1ConsVioException
			  ("ia5String.getLength()", tmp.getLength());

        }
        else if (tag.equals((short)0, (short)0, 28))
        { // Decoding universalString element
            buf.reset();
            // Uses its own variable instead of tmp, with the same store, decode and bound steps as
            // the other branches.
            Asn1UniversalString universalString = new Asn1UniversalString();
            setElement(_UNIVERSALSTRING, universalString);

            universalString.decode(buf, true, elemLen);
			if (universalString.getLength() < 0 || universalString.getLength() > 32768)
			  throw new Asn1ConsVioException
			  ("universalString.getLength()", universalString.getLength());

        }
        else if (tag.equals((short)0, (short)0, 30))
        { // Decoding bmpString element
            buf.reset();
            tmp = new Asn1BMPString();
            setElement(_BMPSTRING, tmp);

            tmp.decode(buf, true, elemLen);
			if (tmp.getLength() < 0 || tmp.getLength() > 32768)
			  throw new Asn1ConsVioException
			  ("bmpString.getLength()", tmp.getLength());

        }
        else
        {
            // Any tag whose class or form is nonzero, or whose number is unlisted, ends decoding
            // here; buf is not reset and stays just past the header.
            throw new Asn1InvalidChoiceOptionException(buf, tag);
        }
    }

    /**
     * Returns the byte count reported by the element's encode; passing true makes the element
     * write its own universal tag.
     */
    public int encode(Asn1BerEncodeBuffer buf, boolean explicit)
        throws Asn1Exception
    {
        int enclen = 0;

        Asn1UTF8String UTF8String;
        Asn1NumericString numericString;
        Asn1PrintableString printableString;
        Asn1T61String teletexString;
        Asn1IA5String ia5String;
        Asn1UniversalString universalString;
        Asn1BMPString bmpString;

        // choiceID comes from Asn1Choice and was set by setElement; it decides both the cast and
        // the error label.
        switch (choiceID)
        {
            case _UTF8STRING:
                // The cast only succeeds when the stored element has the class its ID names; a
                // mismatched pair stored through the two-argument constructor fails here with
                // ClassCastException.
                UTF8String = (Asn1UTF8String)getElement();

				// Checks the same 0 to 32768 bound as decode before any bytes are written, so a
				// too-long string throws with nothing written by this method.
				if (UTF8String.getLength() < 0 || UTF8String.getLength() > 32768)
				throw new Asn1ConsVioException
				  ("utf8String.getLength()", UTF8String.getLength());

                // Only one case runs, so enclen, which starts at 0, ends as the length of this one
                // encoded element.
                enclen += UTF8String.encode(buf, true);
                break;

            case _NUMERICSTRING:
                numericString = (Asn1NumericString)getElement();

				if (numericString.getLength() < 0 || numericString.getLength() > 32768)
				throw new Asn1ConsVioException
				  ("numericString.getLength()", numericString.getLength());

                enclen += numericString.encode(buf, true);
                break;

            case _PRINTABLESTRING:
                printableString = (Asn1PrintableString)getElement();

				if (printableString.getLength() < 0 || printableString.getLength() > 32768)
				throw new Asn1ConsVioException
				  ("printableString.getLength()", printableString.getLength());

                enclen += printableString.encode(buf, true);
                break;

            case _TELETEXSTRING:
                teletexString = (Asn1T61String)getElement();

				if (teletexString.getLength() < 0 || teletexString.getLength() > 32768)
				throw new Asn1ConsVioException
				  ("teletexString.getLength()", teletexString.getLength());

                enclen += teletexString.encode(buf, true);
                break;

            case _IA5STRING:
                ia5String = (Asn1IA5String)getElement();

				if (ia5String.getLength() < 0 || ia5String.getLength() > 32768)
				throw new Asn1ConsVioException
				  ("ia5String.getLength()", ia5String.getLength());

                enclen += ia5String.encode(buf, true);
                break;

            case _UNIVERSALSTRING:
                universalString = (Asn1UniversalString)getElement();

				if (universalString.getLength() < 0 || universalString.getLength() > 32768)
				throw new Asn1ConsVioException
				  ("universalString.getLength()", universalString.getLength());

                enclen += universalString.encode(buf, true);
                break;

            case _BMPSTRING:
                bmpString = (Asn1BMPString)getElement();

				if (bmpString.getLength() < 0 || bmpString.getLength() > 32768)
				throw new Asn1ConsVioException
				  ("bmpString.getLength()", bmpString.getLength());

                enclen += bmpString.encode(buf, true);
                break;
            // IDs outside 1 to 7 cannot be encoded and throw before writing.
            default:
                throw new Asn1InvalidChoiceOptionException();
        }

        return enclen;
    }

    /**
     * Returns the element name for the current choiceID, matching the names used in the
     * Asn1ConsVioException labels.
     */
    public String getElemName()
    {
        switch (choiceID)
        {
            case _UTF8STRING:
                return "utf8String";
            case _NUMERICSTRING:
                return "numericString";
            case _PRINTABLESTRING:
                return "printableString";
            case _TELETEXSTRING:
                return "teletexString";
            case _IA5STRING:
                return "ia5String";
            case _UNIVERSALSTRING:
                return "universalString";
            case _BMPSTRING:
                return "bmpString";
            // An unknown ID gives the text UNDEFINED and does not throw.
            default:
                return "UNDEFINED";
        }
    }

    /**
     * Each set_ method records value under a fixed ID and replaces any earlier variant; the length
     * bound is only enforced during encode.
     */
    public void set_bmpString(Asn1BMPString value)
    {
        setElement(_BMPSTRING, value);
    }

    public void set_ia5String(Asn1IA5String value)
    {
        setElement(_IA5STRING, value);
    }

    public void set_numericString(Asn1NumericString value)
    {
        setElement(_NUMERICSTRING, value);
    }

    public void set_printableString(Asn1PrintableString value)
    {
        setElement(_PRINTABLESTRING, value);
    }

    public void set_teletexString(Asn1T61String value)
    {
        setElement(_TELETEXSTRING, value);
    }

    public void set_universalString(Asn1UniversalString value)
    {
        setElement(_UNIVERSALSTRING, value);
    }

    public void set_utf8String(Asn1UTF8String value)
    {
        setElement(_UTF8STRING, value);
    }


    /**
     * Records element under choiceID without checking that the ID fits its class; the casts in
     * encode rely on that pairing.
     */
    public _generationQualifier_Type(byte choiceID, Asn1Type element)
    {
        setElement(choiceID, element);
    }

}
