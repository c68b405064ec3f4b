/*
 * Converts between a BER SEQUENCE and three public fields: one required object identifier followed
 * by two optional ones. decode reads the SEQUENCE header only when explicit is true, clears the
 * fields through init, and then tests each position in order against the universal OBJECT
 * IDENTIFIER tag 6. Only the first position is mandatory. encode writes the elements in reverse,
 * skipping any null optional field, and then adds the header.
 */
package ru.ZalteVio.JCP.ASN.GostR3410_2012_PKISyntax;

import com.solnero.asn1j.runtime.Asn1BerDecodeBuffer;
import com.solnero.asn1j.runtime.Asn1BerDecodeContext;
import com.solnero.asn1j.runtime.Asn1BerEncodeBuffer;
import com.solnero.asn1j.runtime.Asn1Exception;
import com.solnero.asn1j.runtime.Asn1MissingRequiredException;
import com.solnero.asn1j.runtime.Asn1ObjectIdentifier;
import com.solnero.asn1j.runtime.Asn1SeqOrderException;
import com.solnero.asn1j.runtime.Asn1Tag;
import com.solnero.asn1j.runtime.Asn1Type;
import com.solnero.asn1j.runtime.IntHolder;

import java.io.IOException;

import ru.ZalteVio.JCP.ASN.Gost28147_89_EncryptionSyntax.Gost28147_89_ParamSet;

/**
 * The ASN.1 type GostR3410_2012_PublicKeyParameters
 * ASN.1:
 *  SEQUENCE {
 *          publicKeyParamSet   OBJECT IDENTIFIER,
 *          digestParamSet      OBJECT IDENTIFIER OPTIONAL,
 *          encryptionParamSet  Gost28147-89-ParamSet OPTIONAL }
 */
public class GostR3410_2012_PublicKeyParameters extends Asn1Type
{

    /**
     * Required. Its absence throws on decode, and a null value throws on encode.
     */
    public Asn1ObjectIdentifier publicKeyParamSet;
    /**
     * Optional. Both optional elements carry the same tag 6, so when only one identifier follows
     * publicKeyParamSet, decode always stores it here.
     */
    public Asn1ObjectIdentifier digestParamSet;
    /**
     * Set by decode only when a third identifier follows the first two.
     */
    public Gost28147_89_ParamSet encryptionParamSet;

    public GostR3410_2012_PublicKeyParameters()
    {
    }

    public void init()
    {
        publicKeyParamSet = null;
        digestParamSet = null;
        encryptionParamSet = null;
    }

    public void decode(Asn1BerDecodeBuffer buffer, boolean explicit, int implicitLength)
        throws Asn1Exception, IOException
    {
        int len = explicit ? matchTag(buffer, Asn1Tag.SEQUENCE) : implicitLength;
        init();
        Asn1BerDecodeContext context = new Asn1BerDecodeContext(buffer, len);
        IntHolder holder = new IntHolder();
        if (context.matchElemTag((short) 0x00, (short) 0x00, 6, holder, false))
        {
            publicKeyParamSet = new Asn1ObjectIdentifier();
            publicKeyParamSet.decode(buffer, true, holder.value);
        }
        else
            throw new Asn1MissingRequiredException(buffer);
        // There is no else branch here, because a missing digest identifier is allowed. The next
        // test then applies to the same position.
        if (context.matchElemTag((short) 0x00, (short) 0x00, 6, holder, false))
        {
            digestParamSet = new Asn1ObjectIdentifier();
            digestParamSet.decode(buffer, true, holder.value);
        }
        if (context.matchElemTag((short) 0x00, (short) 0x00, 6, holder, false))
        {
            encryptionParamSet = new Gost28147_89_ParamSet();
            encryptionParamSet.decode(buffer, true, holder.value);
        }
        // If bytes remain after the last element and begin with another OBJECT IDENTIFIER tag, the
        // element is repeated or out of order, and Asn1SeqOrderException is raised.
        if (!context.expired())
        {
            Asn1Tag tag = buffer.peekTag();
            if (tag.equals((short) 0x00, (short) 0x00, 6)
                || tag.equals((short) 0x00, (short) 0x00, 6)
                || tag.equals((short) 0x00, (short) 0x00, 6))
                throw new Asn1SeqOrderException();
        }
        // -9999 marks an indefinite length, closed by end-of-contents octets
        if (explicit && len == -9999)
            matchTag(buffer, Asn1Tag.EOC);
    }

    /**
     * The buffer fills from the end, so the last element is written first.
     */
    public int encode(Asn1BerEncodeBuffer buffer, boolean explicit)
        throws Asn1Exception
    {
        int len = 0;
        if (encryptionParamSet != null)
        {
            len += encryptionParamSet.encode(buffer, true);
        }
        // A null optional field writes nothing. For example, with only a 9-byte publicKeyParamSet
        // the result is 9, or 11 once an explicit header is added.
        if (digestParamSet != null)
        {
            len += digestParamSet.encode(buffer, true);
        }
        if (publicKeyParamSet == null)
            throw new Asn1MissingRequiredException("publicKeyParamSet");
        len += publicKeyParamSet.encode(buffer, true);
        if (explicit)
            len += buffer.encodeTagAndLength(Asn1Tag.SEQUENCE, len);
        return len;
    }
}
