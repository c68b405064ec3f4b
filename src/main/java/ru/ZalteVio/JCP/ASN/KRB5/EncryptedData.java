/*
 * Stores a SEQUENCE body as raw octets. decode removes the SEQUENCE header when explicit and
 * passes the contents to an Asn1OpenType, so the etype, kvno and cipher fields are not parsed.
 * encode writes the octets back unchanged and adds the SEQUENCE header again when explicit.
 */
package ru.ZalteVio.JCP.ASN.KRB5;

import com.solnero.asn1j.runtime.Asn1BerDecodeBuffer;
import com.solnero.asn1j.runtime.Asn1BerEncodeBuffer;
import com.solnero.asn1j.runtime.Asn1Exception;
import com.solnero.asn1j.runtime.Asn1MissingRequiredException;
import com.solnero.asn1j.runtime.Asn1OpenType;
import com.solnero.asn1j.runtime.Asn1Tag;
import com.solnero.asn1j.runtime.Asn1Type;

import java.io.IOException;

/**
 * The ASN.1 type EncryptedData
 * ASN.1:
 *  SEQUENCE {
 *          etype   [0] Int32,
 *          kvno    [1] UInt32 OPTIONAL,
 *          cipher  [2] OCTET STRING }
 * <p>
 * No caller reads its elements, so the contents are kept as they were encoded
 * and written back byte for byte.
 */
public class EncryptedData extends Asn1Type
{

    /** The contents octets, undecoded. */
    public Asn1OpenType contents;

    public EncryptedData()
    {
    }

    public void decode(Asn1BerDecodeBuffer buffer, boolean explicit, int implicitLength)
        throws Asn1Exception, IOException
    {
        // With explicit false, the header was read by an enclosing implicit tag, and
        // implicitLength gives the body size.
        int len = explicit ? matchTag(buffer, Asn1Tag.SEQUENCE) : implicitLength;
        contents = new Asn1OpenType();
        // The open type takes the body octets with no tag of its own.
        contents.decode(buffer, false, len);
        // -9999 marks an indefinite length, closed by end-of-contents octets
        if (explicit && len == -9999)
            matchTag(buffer, Asn1Tag.EOC);
    }

    public int encode(Asn1BerEncodeBuffer buffer, boolean explicit)
        throws Asn1Exception
    {
        // contents is null on a fresh instance, so encoding one that was never decoded or filled
        // throws.
        if (contents == null)
            throw new Asn1MissingRequiredException("EncryptedData");
        // The stored octets are written unchanged, so the result is the body length plus 2 for a
        // short explicit header. For example, 70 gives 72.
        int len = contents.encode(buffer, false);
        if (explicit)
            len += buffer.encodeTagAndLength(Asn1Tag.SEQUENCE, len);
        return len;
    }
}
