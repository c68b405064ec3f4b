/*
 * Decodes and encodes the public-key wrapper of a certificate: an algorithm identifier SEQUENCE
 * followed by the key as a BIT STRING. decode clears both fields and requires each in order,
 * matching universal constructed tag 16 for the algorithm and primitive tag 3 for the key. encode
 * checks that both are set and writes them last first. The BIT STRING is kept as it is, so
 * whatever key structure it wraps is left to callers.
 */
package ru.ZalteVio.JCP.ASN.PKIX1Explicit88;

import com.solnero.asn1j.runtime.Asn1BerDecodeBuffer;
import com.solnero.asn1j.runtime.Asn1BerDecodeContext;
import com.solnero.asn1j.runtime.Asn1BerEncodeBuffer;
import com.solnero.asn1j.runtime.Asn1BitString;
import com.solnero.asn1j.runtime.Asn1Exception;
import com.solnero.asn1j.runtime.Asn1MissingRequiredException;
import com.solnero.asn1j.runtime.Asn1SeqOrderException;
import com.solnero.asn1j.runtime.Asn1Tag;
import com.solnero.asn1j.runtime.Asn1Type;
import com.solnero.asn1j.runtime.IntHolder;

import java.io.IOException;

/**
 * The ASN.1 type SubjectPublicKeyInfo
 * ASN.1:
 *  SEQUENCE {
 *          algorithm         AlgorithmIdentifier,
 *          subjectPublicKey  BIT STRING }
 */
public class SubjectPublicKeyInfo extends Asn1Type
{

    public AlgorithmIdentifier algorithm;
    public Asn1BitString subjectPublicKey;

    public SubjectPublicKeyInfo()
    {
    }

    public SubjectPublicKeyInfo(AlgorithmIdentifier algorithm, Asn1BitString subjectPublicKey)
    {
        this.algorithm = algorithm;
        this.subjectPublicKey = subjectPublicKey;
    }

    /**
     * decode calls this first, so fields left from an earlier message are dropped; a decode that
     * throws partway leaves the fields read so far set.
     */
    public void init()
    {
        algorithm = null;
        subjectPublicKey = null;
    }

    public void decode(Asn1BerDecodeBuffer buffer, boolean explicit, int implicitLength)
        throws Asn1Exception, IOException
    {
        int len = explicit ? matchTag(buffer, Asn1Tag.SEQUENCE) : implicitLength;
        init();
        Asn1BerDecodeContext context = new Asn1BerDecodeContext(buffer, len);
        IntHolder holder = new IntHolder();
        // 0x20 is the constructed form bit, which a SEQUENCE always carries.
        if (context.matchElemTag((short) 0x00, (short) 0x20, 16, holder, false))
        {
            algorithm = new AlgorithmIdentifier();
            algorithm.decode(buffer, true, holder.value);
        }
        else
            throw new Asn1MissingRequiredException(buffer);
        if (context.matchElemTag((short) 0x00, (short) 0x00, 3, holder, false))
        {
            subjectPublicKey = new Asn1BitString();
            subjectPublicKey.decode(buffer, true, holder.value);
        }
        else
            throw new Asn1MissingRequiredException(buffer);
        // A repeated algorithm or key element is rejected as out of order; other trailing tags
        // pass without error.
        if (!context.expired())
        {
            Asn1Tag tag = buffer.peekTag();
            if (tag.equals((short) 0x00, (short) 0x20, 16)
                || tag.equals((short) 0x00, (short) 0x00, 3))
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
        // The returned length counts both elements with their own tags, plus the outer header only
        // when explicit.
        int len = 0;
        if (subjectPublicKey == null)
            throw new Asn1MissingRequiredException("subjectPublicKey");
        len += subjectPublicKey.encode(buffer, true);
        if (algorithm == null)
            throw new Asn1MissingRequiredException("algorithm");
        len += algorithm.encode(buffer, true);
        if (explicit)
            len += buffer.encodeTagAndLength(Asn1Tag.SEQUENCE, len);
        return len;
    }
}
