/*
 * Converts between a BER SEQUENCE of three elements: a required parameter-set identifier, an
 * optional ephemeral public key under context tag [0], and a required OCTET STRING named ukm.
 * decode reads the SEQUENCE header when explicit, clears the fields through init, and then takes
 * the elements in that order. A missing required element throws Asn1MissingRequiredException.
 * encode works backwards from ukm to the identifier, then adds the SEQUENCE header when explicit.
 */
package ru.ZalteVio.JCP.ASN.GostR3410_EncryptionSyntax;

import com.solnero.asn1j.runtime.Asn1BerDecodeBuffer;
import com.solnero.asn1j.runtime.Asn1BerDecodeContext;
import com.solnero.asn1j.runtime.Asn1BerEncodeBuffer;
import com.solnero.asn1j.runtime.Asn1Exception;
import com.solnero.asn1j.runtime.Asn1MissingRequiredException;
import com.solnero.asn1j.runtime.Asn1OctetString;
import com.solnero.asn1j.runtime.Asn1SeqOrderException;
import com.solnero.asn1j.runtime.Asn1Tag;
import com.solnero.asn1j.runtime.Asn1Type;
import com.solnero.asn1j.runtime.IntHolder;

import java.io.IOException;

import ru.ZalteVio.JCP.ASN.Gost28147_89_EncryptionSyntax.Gost28147_89_ParamSet;
import ru.ZalteVio.JCP.ASN.PKIX1Explicit88.SubjectPublicKeyInfo;

/**
 * The ASN.1 type GostR3410_TransportParameters
 * ASN.1:
 *  SEQUENCE {
 *          encryptionParamSet  OBJECT IDENTIFIER,
 *          ephemeralPublicKey  [0] IMPLICIT SubjectPublicKeyInfo OPTIONAL,
 *          ukm                 OCTET STRING }
 */
public class GostR3410_TransportParameters extends Asn1Type
{

    /**
     * Required. It is matched by the universal tag 6, so the parameter set is carried as an object
     * identifier.
     */
    public Gost28147_89_ParamSet encryptionParamSet;
    /**
     * Optional. It is carried under the constructed context tag [0] in place of its own SEQUENCE
     * header.
     */
    public SubjectPublicKeyInfo ephemeralPublicKey;
    /**
     * Required. It is matched by universal tag 4, OCTET STRING.
     */
    public Asn1OctetString ukm;

    public GostR3410_TransportParameters()
    {
    }

    public void init()
    {
        encryptionParamSet = null;
        ephemeralPublicKey = null;
        ukm = null;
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
            encryptionParamSet = new Gost28147_89_ParamSet();
            encryptionParamSet.decode(buffer, true, holder.value);
        }
        else
            throw new Asn1MissingRequiredException(buffer);
        // [0] IMPLICIT: the context tag replaces the element's own
        if (context.matchElemTag((short) 0x80, (short) 0x20, 0, holder, true))
        {
            ephemeralPublicKey = new SubjectPublicKeyInfo();
            // false because the [0] tag replaced the key info's own header, so the nested decode
            // reads contents only.
            ephemeralPublicKey.decode(buffer, false, holder.value);
            // The nested decode does not consume the end-of-contents octets of an
            // indefinite-length [0] element, so this method does.
            if (holder.value == -9999)
                matchTag(buffer, Asn1Tag.EOC);
        }
        // Whether or not the [0] element was present, the next element must be the OCTET STRING.
        // Anything else throws.
        if (context.matchElemTag((short) 0x00, (short) 0x00, 4, holder, false))
        {
            ukm = new Asn1OctetString();
            ukm.decode(buffer, true, holder.value);
        }
        else
            throw new Asn1MissingRequiredException(buffer);
        // Bytes left over that start with any of the three element tags mean a repeated or
        // misplaced element, and Asn1SeqOrderException is raised.
        if (!context.expired())
        {
            Asn1Tag tag = buffer.peekTag();
            if (tag.equals((short) 0x00, (short) 0x00, 6)
                || tag.equals((short) 0x80, (short) 0x20, 0)
                || tag.equals((short) 0x00, (short) 0x00, 4))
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
        // ukm is the last element and is therefore written first. If it is null, the exception
        // comes before anything is put into the buffer.
        if (ukm == null)
            throw new Asn1MissingRequiredException("ukm");
        len += ukm.encode(buffer, true);
        if (ephemeralPublicKey != null)
        {
            int ephemeralPublicKeyLen = ephemeralPublicKey.encode(buffer, false);
            // The key info is measured first so its length can go into the [0] header. For
            // example, 60 octets get tag 0xA0 and length 0x3C, adding 2 for a total of 62.
            len += ephemeralPublicKeyLen + buffer.encodeTagAndLength((short) 0x80, (short) 0x20, 0, ephemeralPublicKeyLen);
        }
        // When this throws, ukm and any ephemeral key are already in the buffer.
        if (encryptionParamSet == null)
            throw new Asn1MissingRequiredException("encryptionParamSet");
        len += encryptionParamSet.encode(buffer, true);
        if (explicit)
            len += buffer.encodeTagAndLength(Asn1Tag.SEQUENCE, len);
        // The result is the sum of the element lengths plus the SEQUENCE header when explicit. For
        // example, 9 + 10 = 19, plus 2 gives 21.
        return len;
    }
}
