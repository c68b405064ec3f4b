/*
 * Maps SigPolicyQualifierInfo onto a required identifier and a required qualifier that is kept
 * undecoded. decode clears both fields, reads the identifier, then takes the next element whatever
 * its tag, and fails if either is absent. encode checks each field as it reaches it and writes
 * them in reverse order into a buffer that fills from the end.
 */
package ru.ZalteVio.JCP.ASN.ETS_ElectronicSignatureFormats_97Syntax;

import com.solnero.asn1j.runtime.Asn1BerDecodeBuffer;
import com.solnero.asn1j.runtime.Asn1BerDecodeContext;
import com.solnero.asn1j.runtime.Asn1BerEncodeBuffer;
import com.solnero.asn1j.runtime.Asn1Exception;
import com.solnero.asn1j.runtime.Asn1MissingRequiredException;
import com.solnero.asn1j.runtime.Asn1ObjectIdentifier;
import com.solnero.asn1j.runtime.Asn1OpenType;
import com.solnero.asn1j.runtime.Asn1SeqOrderException;
import com.solnero.asn1j.runtime.Asn1Tag;
import com.solnero.asn1j.runtime.Asn1Type;
import com.solnero.asn1j.runtime.IntHolder;

import java.io.IOException;

/**
 * The ASN.1 type SigPolicyQualifierInfo
 * ASN.1:
 *  SEQUENCE {
 *          sigPolicyQualifierId  SigPolicyQualifierId,
 *          sigQualifier          ANY DEFINED BY sigPolicyQualifierId }
 */
public class SigPolicyQualifierInfo extends Asn1Type
{

    /**
     * Required; after a successful decode it is always set.
     */
    public Asn1ObjectIdentifier sigPolicyQualifierId;
    /**
     * Required; holds the complete encoding of whatever element follows the identifier.
     */
    public Asn1OpenType sigQualifier;

    public SigPolicyQualifierInfo()
    {
    }

    /**
     * Run at the start of decode so that a failed decode leaves no field from an earlier value
     * behind.
     */
    public void init()
    {
        sigPolicyQualifierId = null;
        sigQualifier = null;
    }

    public void decode(Asn1BerDecodeBuffer buffer, boolean explicit, int implicitLength)
        throws Asn1Exception, IOException
    {
        int len = explicit ? matchTag(buffer, Asn1Tag.SEQUENCE) : implicitLength;
        init();
        Asn1BerDecodeContext context = new Asn1BerDecodeContext(buffer, len);
        IntHolder holder = new IntHolder();
        // The first element must carry the universal OBJECT IDENTIFIER tag, or the required
        // identifier is missing.
        if (context.matchElemTag((short) 0x00, (short) 0x00, 6, holder, false))
        {
            sigPolicyQualifierId = new Asn1ObjectIdentifier();
            // Explicit set, so the identifier matches its own tag and reads its own length.
            sigPolicyQualifierId.decode(buffer, true, holder.value);
        }
        else
            throw new Asn1MissingRequiredException(buffer);
        // an open type takes the next element whatever its tag
        if (!context.expired())
        {
            sigQualifier = new Asn1OpenType();
            sigQualifier.decode(buffer, true, 0);
        }
        else
            throw new Asn1MissingRequiredException(buffer);
        // Another identifier left over after both fields means the elements are out of order.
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
        // The qualifier is written before the identifier because the buffer fills from the end; a
        // null qualifier stops encoding before anything is written.
        if (sigQualifier == null)
            throw new Asn1MissingRequiredException("sigQualifier");
        len += sigQualifier.encode(buffer, true);
        if (sigPolicyQualifierId == null)
            throw new Asn1MissingRequiredException("sigPolicyQualifierId");
        len += sigPolicyQualifierId.encode(buffer, true);
        // With explicit off the count covers only the two elements, and the caller adds its own
        // tag.
        if (explicit)
            len += buffer.encodeTagAndLength(Asn1Tag.SEQUENCE, len);
        return len;
    }
}
