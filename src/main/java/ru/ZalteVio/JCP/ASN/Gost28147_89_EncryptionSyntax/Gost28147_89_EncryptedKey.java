/*
 * Maps Gost28147_89_EncryptedKey onto three fields: a required 32-byte key, an optional 32-byte
 * mask key under a [0] IMPLICIT tag, and a required MAC of 1 to 4 bytes. decode clears the fields
 * and matches them strictly in order, and each field's own class checks its size. encode writes
 * them in reverse into a buffer that fills from the end, putting the context tag in front of the
 * mask key itself.
 */
package ru.ZalteVio.JCP.ASN.Gost28147_89_EncryptionSyntax;

import com.solnero.asn1j.runtime.Asn1BerDecodeBuffer;
import com.solnero.asn1j.runtime.Asn1BerDecodeContext;
import com.solnero.asn1j.runtime.Asn1BerEncodeBuffer;
import com.solnero.asn1j.runtime.Asn1Exception;
import com.solnero.asn1j.runtime.Asn1MissingRequiredException;
import com.solnero.asn1j.runtime.Asn1SeqOrderException;
import com.solnero.asn1j.runtime.Asn1Tag;
import com.solnero.asn1j.runtime.Asn1Type;
import com.solnero.asn1j.runtime.IntHolder;

import java.io.IOException;

/**
 * The ASN.1 type Gost28147_89_EncryptedKey
 * ASN.1:
 *  SEQUENCE {
 *          encryptedKey  Gost28147-89-Key,
 *          maskKey       [0] IMPLICIT Gost28147-89-Key OPTIONAL,
 *          macKey        Gost28147-89-MAC }
 */
public class Gost28147_89_EncryptedKey extends Asn1Type
{

    /**
     * Required; its class rejects any length other than 32.
     */
    public Gost28147_89_Key encryptedKey;
    /**
     * Optional; null when the [0] element is absent from the encoding.
     */
    public Gost28147_89_Key maskKey;
    /**
     * Required; its class rejects lengths outside 1 to 4.
     */
    public Gost28147_89_MAC macKey;

    public Gost28147_89_EncryptedKey()
    {
    }

    /**
     * Clearing first keeps an optional maskKey from an earlier decode out of a value whose
     * encoding lacks it.
     */
    public void init()
    {
        encryptedKey = null;
        maskKey = null;
        macKey = null;
    }

    public void decode(Asn1BerDecodeBuffer buffer, boolean explicit, int implicitLength)
        throws Asn1Exception, IOException
    {
        int len = explicit ? matchTag(buffer, Asn1Tag.SEQUENCE) : implicitLength;
        init();
        Asn1BerDecodeContext context = new Asn1BerDecodeContext(buffer, len);
        IntHolder holder = new IntHolder();
        // The first element must carry the universal OCTET STRING tag.
        if (context.matchElemTag((short) 0x00, (short) 0x00, 4, holder, false))
        {
            encryptedKey = new Gost28147_89_Key();
            encryptedKey.decode(buffer, true, holder.value);
        }
        else
            throw new Asn1MissingRequiredException(buffer);
        // [0] IMPLICIT: the context tag replaces the element's own
        if (context.matchElemTag((short) 0x80, (short) 0x00, 0, holder, true))
        {
            maskKey = new Gost28147_89_Key();
            // Explicit off with the length the match stored in holder, because under IMPLICIT the
            // [0] tag stands in place of the OCTET STRING tag.
            maskKey.decode(buffer, false, holder.value);
        }
        // The MAC is required after the optional mask key; if it is missing, decoding stops here.
        if (context.matchElemTag((short) 0x00, (short) 0x00, 4, holder, false))
        {
            macKey = new Gost28147_89_MAC();
            macKey.decode(buffer, true, holder.value);
        }
        else
            throw new Asn1MissingRequiredException(buffer);
        // Any further element with one of the field tags means the fields are out of order.
        if (!context.expired())
        {
            Asn1Tag tag = buffer.peekTag();
            if (tag.equals((short) 0x00, (short) 0x00, 4)
                || tag.equals((short) 0x80, (short) 0x00, 0)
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
        // The MAC comes last in the sequence, so it is written first.
        if (macKey == null)
            throw new Asn1MissingRequiredException("macKey");
        len += macKey.encode(buffer, true);
        if (maskKey != null)
        {
            int maskKeyLen = maskKey.encode(buffer, false);
            // The mask key is written without a tag, and the context [0] tag is then added in
            // front of it. Example: 32 bytes plus a one-byte tag and a one-byte length add 34.
            len += maskKeyLen + buffer.encodeTagAndLength((short) 0x80, (short) 0x00, 0, maskKeyLen);
        }
        if (encryptedKey == null)
            throw new Asn1MissingRequiredException("encryptedKey");
        len += encryptedKey.encode(buffer, true);
        // Example: a 32-byte key (34 with its header), a 32-byte mask key (34) and a 4-byte MAC
        // (6) give 74, and the SEQUENCE header makes 76.
        if (explicit)
            len += buffer.encodeTagAndLength(Asn1Tag.SEQUENCE, len);
        return len;
    }
}
