/*
 * Keeps a GeneralName CHOICE as an undecoded open type. decode captures the next complete element,
 * whichever alternative's tag it carries, and encode writes the same bytes back. Because the bytes
 * are never parsed, code that needs the chosen name must decode element itself.
 */
package ru.ZalteVio.JCP.ASN.CertificateExtensions;

import com.solnero.asn1j.runtime.Asn1BerDecodeBuffer;
import com.solnero.asn1j.runtime.Asn1BerEncodeBuffer;
import com.solnero.asn1j.runtime.Asn1Exception;
import com.solnero.asn1j.runtime.Asn1InvalidChoiceOptionException;
import com.solnero.asn1j.runtime.Asn1OpenType;
import com.solnero.asn1j.runtime.Asn1Type;

import java.io.IOException;

/**
 * The ASN.1 type GeneralName
 * ASN.1:
 *  CHOICE {
 *          otherName                 [0] AnotherName,
 *          rfc822Name                [1] IA5String,
 *          dNSName                   [2] IA5String,
 *          x400Address               [3] ORAddress,
 *          directoryName             [4] Name,
 *          ediPartyName              [5] EDIPartyName,
 *          uniformResourceIdentifier [6] IA5String,
 *          iPAddress                 [7] OCTET STRING,
 *          registeredID              [8] OBJECT IDENTIFIER }
 * <p>
 * No caller reads the chosen alternative, so the whole element (tag, length and
 * contents) is kept as it was encoded and written back byte for byte.
 */
public class GeneralName extends Asn1Type
{

    /** The chosen alternative's complete encoding. */
    public Asn1OpenType element;

    public GeneralName()
    {
    }

    /**
     * A CHOICE has no tag of its own; the next element is the chosen alternative whatever the
     * explicit flag says.
     */
    public void decode(Asn1BerDecodeBuffer buffer, boolean explicit, int implicitLength)
        throws Asn1Exception, IOException
    {
        // A new open type on every call, so decoding again never keeps bytes from an earlier
        // element.
        element = new Asn1OpenType();
        element.decode(buffer, true, 0);
    }

    public int encode(Asn1BerEncodeBuffer buffer, boolean explicit)
        throws Asn1Exception
    {
        // An element that was never filled is reported as an invalid choice option, before
        // anything is written.
        if (element == null)
            throw new Asn1InvalidChoiceOptionException();
        // true is passed whatever explicit says, because the stored bytes already hold the
        // alternative's own tag.
        return element.encode(buffer, true);
    }
}
