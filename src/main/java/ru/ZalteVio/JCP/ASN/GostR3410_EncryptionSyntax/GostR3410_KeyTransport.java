/*
 * Converts between a BER SEQUENCE holding a required encrypted session key and an optional block
 * of transport parameters under context tag [0]. decode first takes the key as a constructed
 * universal SEQUENCE, then tests for the context-specific constructed tag 0. It hands the nested
 * type only that element's contents length, because the [0] tag stands in for the nested type's
 * own SEQUENCE header. encode mirrors this, writing the nested block without its header and
 * wrapping it in the [0] tag.
 */
package ru.ZalteVio.JCP.ASN.GostR3410_EncryptionSyntax;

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

import ru.ZalteVio.JCP.ASN.Gost28147_89_EncryptionSyntax.Gost28147_89_EncryptedKey;

/**
 * The ASN.1 type GostR3410_KeyTransport
 * ASN.1:
 *  SEQUENCE {
 *          sessionEncryptedKey  Gost28147-89-EncryptedKey,
 *          transportParameters  [0] IMPLICIT GostR3410-TransportParameters OPTIONAL }
 */
public class GostR3410_KeyTransport extends Asn1Type
{

    /**
     * Required. It is the first element, and it is matched as a SEQUENCE.
     */
    public Gost28147_89_EncryptedKey sessionEncryptedKey;
    /**
     * Optional. Present only when a [0] element follows the key.
     */
    public GostR3410_TransportParameters transportParameters;

    public GostR3410_KeyTransport()
    {
    }

    public void init()
    {
        sessionEncryptedKey = null;
        transportParameters = null;
    }

    public void decode(Asn1BerDecodeBuffer buffer, boolean explicit, int implicitLength)
        throws Asn1Exception, IOException
    {
        int len = explicit ? matchTag(buffer, Asn1Tag.SEQUENCE) : implicitLength;
        init();
        Asn1BerDecodeContext context = new Asn1BerDecodeContext(buffer, len);
        IntHolder holder = new IntHolder();
        // Class 0x00, form 0x20 (constructed) and number 16 together form the universal SEQUENCE
        // tag that the encrypted key arrives under.
        if (context.matchElemTag((short) 0x00, (short) 0x20, 16, holder, false))
        {
            sessionEncryptedKey = new Gost28147_89_EncryptedKey();
            sessionEncryptedKey.decode(buffer, true, holder.value);
        }
        else
            throw new Asn1MissingRequiredException(buffer);
        // [0] IMPLICIT: the context tag replaces the element's own
        if (context.matchElemTag((short) 0x80, (short) 0x20, 0, holder, true))
        {
            transportParameters = new GostR3410_TransportParameters();
            // false tells the nested decode not to look for its own SEQUENCE header, since the [0]
            // tag already took its place.
            transportParameters.decode(buffer, false, holder.value);
            // The nested decode was not explicit, so for an indefinite-length [0] element it
            // leaves the end-of-contents octets unread. They are consumed here instead.
            if (holder.value == -9999)
                matchTag(buffer, Asn1Tag.EOC);
        }
        // Remaining bytes that start with either element's tag mean a repeated or misplaced
        // element, and Asn1SeqOrderException is raised.
        if (!context.expired())
        {
            Asn1Tag tag = buffer.peekTag();
            if (tag.equals((short) 0x00, (short) 0x20, 16)
                || tag.equals((short) 0x80, (short) 0x20, 0))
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
        if (transportParameters != null)
        {
            int transportParametersLen = transportParameters.encode(buffer, false);
            // The nested length is measured first so the [0] header can carry it. For example, a
            // 40-byte body gets tag 0xA0 and length 0x28, which adds 2 for a total of 42.
            len += transportParametersLen + buffer.encodeTagAndLength((short) 0x80, (short) 0x20, 0, transportParametersLen);
        }
        // Because the buffer fills backwards, the optional block is already written when this
        // check throws.
        if (sessionEncryptedKey == null)
            throw new Asn1MissingRequiredException("sessionEncryptedKey");
        len += sessionEncryptedKey.encode(buffer, true);
        if (explicit)
            len += buffer.encodeTagAndLength(Asn1Tag.SEQUENCE, len);
        return len;
    }
}
