/*
 * Keeps a PKI message header SEQUENCE as raw contents octets. When explicit, decode matches the
 * SEQUENCE tag, then stores the contents in an open type. encode writes the stored octets back
 * and, when explicit, puts a new SEQUENCE header in front. The required pvno, sender and recipient
 * and the many optional tagged fields are never parsed, so their presence and order are not
 * checked.
 */
package ru.ZalteVio.JCP.ASN.PKIXCMP;

import com.solnero.asn1j.runtime.Asn1BerDecodeBuffer;
import com.solnero.asn1j.runtime.Asn1BerEncodeBuffer;
import com.solnero.asn1j.runtime.Asn1Exception;
import com.solnero.asn1j.runtime.Asn1MissingRequiredException;
import com.solnero.asn1j.runtime.Asn1OpenType;
import com.solnero.asn1j.runtime.Asn1Tag;
import com.solnero.asn1j.runtime.Asn1Type;

import java.io.IOException;

/**
 * The ASN.1 type PKIHeader
 * ASN.1:
 *  SEQUENCE {
 *          pvno INTEGER, sender GeneralName, recipient GeneralName,
 *          messageTime [0] GeneralizedTime OPTIONAL, protectionAlg [1] AlgorithmIdentifier OPTIONAL,
 *          senderKID [2] KeyIdentifier OPTIONAL, recipKID [3] KeyIdentifier OPTIONAL,
 *          transactionID [4] OCTET STRING OPTIONAL, senderNonce [5] OCTET STRING OPTIONAL,
 *          recipNonce [6] OCTET STRING OPTIONAL, freeText [7] PKIFreeText OPTIONAL,
 *          generalInfo [8] SEQUENCE SIZE (1..MAX) OF InfoTypeAndValue OPTIONAL }
 * <p>
 * No caller reads its elements, so the contents are kept as they were encoded
 * and written back byte for byte.
 */
public class PKIHeader extends Asn1Type
{

    /** The contents octets, undecoded. */
    public Asn1OpenType contents;

    public PKIHeader()
    {
    }

    public void decode(Asn1BerDecodeBuffer buffer, boolean explicit, int implicitLength)
        throws Asn1Exception, IOException
    {
        int len = explicit ? matchTag(buffer, Asn1Tag.SEQUENCE) : implicitLength;
        contents = new Asn1OpenType();
        // With explicit false, the open type copies exactly len contents octets and reads no tag
        // of its own.
        contents.decode(buffer, false, len);
        // -9999 marks an indefinite length, closed by end-of-contents octets
        if (explicit && len == -9999)
            matchTag(buffer, Asn1Tag.EOC);
    }

    public int encode(Asn1BerEncodeBuffer buffer, boolean explicit)
        throws Asn1Exception
    {
        if (contents == null)
            throw new Asn1MissingRequiredException("PKIHeader");
        // The result is the stored length, plus the outer tag and length only when explicit; for
        // example, 60 octets give 62 with a 2-octet header.
        int len = contents.encode(buffer, false);
        if (explicit)
            len += buffer.encodeTagAndLength(Asn1Tag.SEQUENCE, len);
        return len;
    }
}
