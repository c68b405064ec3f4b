/*
 * Decodes and encodes the OCSP ResponseBytes SEQUENCE as two typed fields: an OBJECT IDENTIFIER
 * naming the response type, and an OCTET STRING holding the response. decode calls init to clear
 * both fields, then matches each in order through a decode context bounded by the SEQUENCE length.
 * If either field is absent, decode fails. encode writes the fields in reverse order and checks
 * that each one is non-null.
 */
package ru.ZalteVio.JCP.ASN.PKIXOCSP;

import com.solnero.asn1j.runtime.Asn1BerDecodeBuffer;
import com.solnero.asn1j.runtime.Asn1BerDecodeContext;
import com.solnero.asn1j.runtime.Asn1BerEncodeBuffer;
import com.solnero.asn1j.runtime.Asn1Exception;
import com.solnero.asn1j.runtime.Asn1MissingRequiredException;
import com.solnero.asn1j.runtime.Asn1ObjectIdentifier;
import com.solnero.asn1j.runtime.Asn1OctetString;
import com.solnero.asn1j.runtime.Asn1SeqOrderException;
import com.solnero.asn1j.runtime.Asn1Tag;
import com.solnero.asn1j.runtime.Asn1Type;
import com.solnero.asn1j.runtime.IntHolder;

import java.io.IOException;

/**
 * The ASN.1 type ResponseBytes
 * ASN.1:
 *  SEQUENCE {
 *          responseType  OBJECT IDENTIFIER,
 *          response      OCTET STRING }
 */
public class ResponseBytes extends Asn1Type
{

    /**
     * This is null after init, and decode always sets it or throws.
     */
    public Asn1ObjectIdentifier responseType;
    public Asn1OctetString response;

    public ResponseBytes()
    {
    }

    /**
     * Clearing the fields stops values from an earlier decode surviving a decode that fails
     * partway through.
     */
    public void init()
    {
        responseType = null;
        response = null;
    }

    public void decode(Asn1BerDecodeBuffer buffer, boolean explicit, int implicitLength)
        throws Asn1Exception, IOException
    {
        int len = explicit ? matchTag(buffer, Asn1Tag.SEQUENCE) : implicitLength;
        init();
        Asn1BerDecodeContext context = new Asn1BerDecodeContext(buffer, len);
        IntHolder holder = new IntHolder();
        // This matches the universal primitive tag 6, OBJECT IDENTIFIER, and holder receives its
        // length for the implicit decode that follows.
        if (context.matchElemTag((short) 0x00, (short) 0x00, 6, holder, false))
        {
            responseType = new Asn1ObjectIdentifier();
            // The tag was already consumed by matchElemTag, so only the length in holder is needed
            // here.
            responseType.decode(buffer, true, holder.value);
        }
        else
            throw new Asn1MissingRequiredException(buffer);
        // The same holder is reused; it now receives the length of the universal tag 4, OCTET
        // STRING.
        if (context.matchElemTag((short) 0x00, (short) 0x00, 4, holder, false))
        {
            response = new Asn1OctetString();
            response.decode(buffer, true, holder.value);
        }
        else
            throw new Asn1MissingRequiredException(buffer);
        // Any data left over is examined: if it starts with one of the two known tags, it is
        // treated as a field out of order, not as an unknown extra element.
        if (!context.expired())
        {
            Asn1Tag tag = buffer.peekTag();
            if (tag.equals((short) 0x00, (short) 0x00, 6)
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
        // Each field is checked just before it is written, so a null response throws before
        // anything is encoded, while a null responseType throws after the response bytes are
        // already in the buffer.
        if (response == null)
            throw new Asn1MissingRequiredException("response");
        len += response.encode(buffer, true);
        if (responseType == null)
            throw new Asn1MissingRequiredException("responseType");
        len += responseType.encode(buffer, true);
        if (explicit)
            len += buffer.encodeTagAndLength(Asn1Tag.SEQUENCE, len);
        return len;
    }
}
