/*
 * Maps the extensible Gost28147_89_BlobParameters SEQUENCE onto a single required parameter-set
 * identifier. decode clears the field, reads the identifier and rejects a second identifier after
 * it. encode writes the identifier and adds a SEQUENCE header when asked.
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
 * The ASN.1 type Gost28147_89_BlobParameters
 * ASN.1:
 *  SEQUENCE {
 *          encryptionParamSet  Gost28147-89-ParamSet,
 *          ... }
 */
public class Gost28147_89_BlobParameters extends Asn1Type
{

    /**
     * Required; null only before decode, after init, or when built with the no-argument
     * constructor.
     */
    public Gost28147_89_ParamSet encryptionParamSet;

    public Gost28147_89_BlobParameters()
    {
    }

    /**
     * Wraps the given object identifier arcs in a parameter set, so the value can be encoded
     * without a decode.
     */
    public Gost28147_89_BlobParameters(int[] encryptionParamSet)
    {
        this.encryptionParamSet = new Gost28147_89_ParamSet(encryptionParamSet);
    }

    public void init()
    {
        // Called at the start of decode so that a failed decode does not leave an older identifier
        // in place.
        encryptionParamSet = null;
    }

    public void decode(Asn1BerDecodeBuffer buffer, boolean explicit, int implicitLength)
        throws Asn1Exception, IOException
    {
        int len = explicit ? matchTag(buffer, Asn1Tag.SEQUENCE) : implicitLength;
        init();
        Asn1BerDecodeContext context = new Asn1BerDecodeContext(buffer, len);
        IntHolder holder = new IntHolder();
        // The first element must carry the universal OBJECT IDENTIFIER tag; without it the
        // required field is missing.
        if (context.matchElemTag((short) 0x00, (short) 0x00, 6, holder, false))
        {
            encryptionParamSet = new Gost28147_89_ParamSet();
            // Explicit set, so the parameter set reads its own tag and length.
            encryptionParamSet.decode(buffer, true, holder.value);
        }
        else
            throw new Asn1MissingRequiredException(buffer);
        // A second identifier after the first means an element out of order, so decoding fails.
        if (!context.expired())
        {
            Asn1Tag tag = buffer.peekTag();
            if (tag.equals((short) 0x00, (short) 0x00, 6))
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
        // Encoding cannot begin without the required identifier.
        if (encryptionParamSet == null)
            throw new Asn1MissingRequiredException("encryptionParamSet");
        len += encryptionParamSet.encode(buffer, true);
        // With explicit off only the identifier's own bytes are counted, and the caller adds its
        // tag.
        if (explicit)
            len += buffer.encodeTagAndLength(Asn1Tag.SEQUENCE, len);
        return len;
    }
}
