/*
 * Decodes and encodes an RSA public key as a SEQUENCE of two INTEGERs: the modulus as an
 * RsaModulus and the exponent as a plain Asn1Integer. decode clears both fields, then requires
 * them in order, finding each by universal tag 2. encode checks both fields and writes them last
 * first.
 */
package ru.ZalteVio.JCP.ASN.PKIX1Explicit88;

import com.solnero.asn1j.runtime.Asn1BerDecodeBuffer;
import com.solnero.asn1j.runtime.Asn1BerDecodeContext;
import com.solnero.asn1j.runtime.Asn1BerEncodeBuffer;
import com.solnero.asn1j.runtime.Asn1Exception;
import com.solnero.asn1j.runtime.Asn1Integer;
import com.solnero.asn1j.runtime.Asn1MissingRequiredException;
import com.solnero.asn1j.runtime.Asn1SeqOrderException;
import com.solnero.asn1j.runtime.Asn1Tag;
import com.solnero.asn1j.runtime.Asn1Type;
import com.solnero.asn1j.runtime.IntHolder;

import java.io.IOException;

/**
 * The ASN.1 type RsaPubKey
 * ASN.1:
 *  SEQUENCE {
 *          modulus  INTEGER,
 *          pubexp   INTEGER }
 */
public class RsaPubKey extends Asn1Type
{

    public RsaModulus modulus;
    public Asn1Integer pubexp;

    public RsaPubKey()
    {
    }

    public RsaPubKey(RsaModulus modulus, Asn1Integer pubexp)
    {
        this.modulus = modulus;
        this.pubexp = pubexp;
    }

    /**
     * decode runs this before reading, so a reused object never keeps a previous key; after a
     * failed decode, the fields read so far stay set.
     */
    public void init()
    {
        modulus = null;
        pubexp = null;
    }

    public void decode(Asn1BerDecodeBuffer buffer, boolean explicit, int implicitLength)
        throws Asn1Exception, IOException
    {
        int len = explicit ? matchTag(buffer, Asn1Tag.SEQUENCE) : implicitLength;
        init();
        Asn1BerDecodeContext context = new Asn1BerDecodeContext(buffer, len);
        IntHolder holder = new IntHolder();
        // Both fields carry the same tag, so only their order in the input decides which one is
        // the modulus.
        if (context.matchElemTag((short) 0x00, (short) 0x00, 2, holder, false))
        {
            modulus = new RsaModulus();
            modulus.decode(buffer, true, holder.value);
        }
        else
            throw new Asn1MissingRequiredException(buffer);
        if (context.matchElemTag((short) 0x00, (short) 0x00, 2, holder, false))
        {
            pubexp = new Asn1Integer();
            pubexp.decode(buffer, true, holder.value);
        }
        else
            throw new Asn1MissingRequiredException(buffer);
        // A third INTEGER after the exponent is rejected; any other trailing tag passes.
        if (!context.expired())
        {
            Asn1Tag tag = buffer.peekTag();
            if (tag.equals((short) 0x00, (short) 0x00, 2)
                || tag.equals((short) 0x00, (short) 0x00, 2))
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
        // Example: modulus 5 and exponent 3 each encode to 3 octets, giving 6, and the explicit
        // SEQUENCE header adds 2 for a result of 8.
        int len = 0;
        if (pubexp == null)
            throw new Asn1MissingRequiredException("pubexp");
        len += pubexp.encode(buffer, true);
        if (modulus == null)
            throw new Asn1MissingRequiredException("modulus");
        len += modulus.encode(buffer, true);
        if (explicit)
            len += buffer.encodeTagAndLength(Asn1Tag.SEQUENCE, len);
        return len;
    }
}
