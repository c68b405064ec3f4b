/*
 * Pairs a header and a body in a SEQUENCE whose two components are both required. decode clears
 * both fields and matches the header by the universal SEQUENCE tag. It then accepts the body only
 * if the next tag is one of the context-specific constructed tags [0] to [23], and otherwise
 * reports a missing component. encode writes the body first and the header second; because each
 * write lands in front of the previous one, the output has the header before the body.
 */
package ru.ZalteVio.JCP.ASN.PKIXCMP;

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

public class ProtectedPart extends Asn1Type
{
    public PKIHeader header;
    public PKIBody body;

    public ProtectedPart()
    {
    }

    public void decode(Asn1BerDecodeBuffer asn1berdecodebuffer, boolean flag, int i)
        throws Asn1Exception, IOException
    {
        int j;
        if(flag)
            j = matchTag(asn1berdecodebuffer, Asn1Tag.SEQUENCE);
        else
            j = i;
        init();
        Asn1BerDecodeContext asn1berdecodecontext = new Asn1BerDecodeContext(asn1berdecodebuffer, j);
        IntHolder intholder = new IntHolder();
        if(!asn1berdecodecontext.matchElemTag((short)0, (short)32, 16, intholder, false))
            throw new Asn1MissingRequiredException(asn1berdecodebuffer);
        header = new PKIHeader();
        header.decode(asn1berdecodebuffer, true, intholder.value);
        // Content that ends right after the header means the body is absent.
        if(asn1berdecodecontext.expired())
            throw new Asn1MissingRequiredException(asn1berdecodebuffer);
        Asn1Tag asn1tag = asn1berdecodebuffer.peekTag();
        // Tag class 128 with the constructed bit 32 covers the body alternatives numbered 0
        // through 23. Any other tag, including a universal one, falls to the else branch.
        if(asn1tag.equals((short)128, (short)32, 0) || asn1tag.equals((short)128, (short)32, 1) || asn1tag.equals((short)128, (short)32, 2) || asn1tag.equals((short)128, (short)32, 3) || asn1tag.equals((short)128, (short)32, 4) || asn1tag.equals((short)128, (short)32, 5) || asn1tag.equals((short)128, (short)32, 6) || asn1tag.equals((short)128, (short)32, 7) || asn1tag.equals((short)128, (short)32, 8) || asn1tag.equals((short)128, (short)32, 9) || asn1tag.equals((short)128, (short)32, 10) || asn1tag.equals((short)128, (short)32, 11) || asn1tag.equals((short)128, (short)32, 12) || asn1tag.equals((short)128, (short)32, 13) || asn1tag.equals((short)128, (short)32, 14) || asn1tag.equals((short)128, (short)32, 15) || asn1tag.equals((short)128, (short)32, 16) || asn1tag.equals((short)128, (short)32, 17) || asn1tag.equals((short)128, (short)32, 18) || asn1tag.equals((short)128, (short)32, 19) || asn1tag.equals((short)128, (short)32, 20) || asn1tag.equals((short)128, (short)32, 21) || asn1tag.equals((short)128, (short)32, 22) || asn1tag.equals((short)128, (short)32, 23))
        {
            body = new PKIBody();
            body.decode(asn1berdecodebuffer, true, intholder.value);
        } else
        {
            throw new Asn1MissingRequiredException(asn1berdecodebuffer);
        }
        // A further universal SEQUENCE after the body would be a second header, so it is reported
        // as an ordering error. Other trailing content passes.
        if(!asn1berdecodecontext.expired() && asn1berdecodebuffer.peekTag().equals((short)0, (short)32, 16))
            throw new Asn1SeqOrderException();
    }

    public int encode(Asn1BerEncodeBuffer asn1berencodebuffer, boolean flag)
        throws Asn1Exception
    {
        int i = 0;
        // Both fields must be non-null here, as neither call is guarded.
        i += body.encode(asn1berencodebuffer, true);
        i += header.encode(asn1berencodebuffer, true);
        if(flag)
            i += asn1berencodebuffer.encodeTagAndLength(Asn1Tag.SEQUENCE, i);
        return i;
    }

    public void init()
    {
        header = null;
        body = null;
    }

    /**
     * The fields are taken as given, with no null check.
     */
    public ProtectedPart(PKIHeader pkiheader, PKIBody pkibody)
    {
        header = null;
        body = null;
        header = pkiheader;
        body = pkibody;
    }
}
