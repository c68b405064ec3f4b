/*
 * Keeps a Name CHOICE as one opaque element: decode stores the next complete element, tag
 * included, and encode writes it back unchanged. Both methods ignore their explicit flag, and
 * decode also ignores implicitLength, because the stored encoding carries its own tag.
 */
package ru.ZalteVio.JCP.ASN.PKIX1Explicit88;

import com.solnero.asn1j.runtime.Asn1BerDecodeBuffer;
import com.solnero.asn1j.runtime.Asn1BerEncodeBuffer;
import com.solnero.asn1j.runtime.Asn1Exception;
import com.solnero.asn1j.runtime.Asn1InvalidChoiceOptionException;
import com.solnero.asn1j.runtime.Asn1OpenType;
import com.solnero.asn1j.runtime.Asn1Type;

import java.io.IOException;

/**
 * The ASN.1 type Name
 * ASN.1:
 *  CHOICE {
 *          rdnSequence  RDNSequence }
 * <p>
 * No caller reads the chosen alternative, so the whole element (tag, length and
 * contents) is kept as it was encoded and written back byte for byte.
 */
public class Name extends Asn1Type
{

    /** The chosen alternative's complete encoding. */
    public Asn1OpenType element;

    public Name()
    {
    }

    /**
     * A CHOICE has no tag of its own; the next element is the chosen alternative whatever the
     * explicit flag says.
     */
    public void decode(Asn1BerDecodeBuffer buffer, boolean explicit, int implicitLength)
        throws Asn1Exception, IOException
    {
        element = new Asn1OpenType();
        element.decode(buffer, true, 0);
    }

    public int encode(Asn1BerEncodeBuffer buffer, boolean explicit)
        throws Asn1Exception
    {
        // An unset element counts as no chosen alternative, so Asn1InvalidChoiceOptionException is
        // raised instead of writing nothing.
        if (element == null)
            throw new Asn1InvalidChoiceOptionException();
        return element.encode(buffer, true);
    }
}
