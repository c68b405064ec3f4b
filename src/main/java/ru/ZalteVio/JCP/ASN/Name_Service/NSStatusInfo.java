/*
 * Maps a BER SEQUENCE to and from the two public fields: a required status carrying the universal
 * INTEGER tag, and optional free text under context tag [0]. decode first clears both fields with
 * init. It then reads the status, reads the text only if its tag comes next, and rejects a known
 * tag that appears out of place. encode writes the fields last-first and then the SEQUENCE header,
 * so the bytes come out in the order decode expects.
 */
package ru.ZalteVio.JCP.ASN.Name_Service;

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

import ru.ZalteVio.JCP.ASN.CPPKIXCMP.PKIFreeText;

public class NSStatusInfo extends Asn1Type
{

    public NSStatusInfo()
    {
    }

    public void decode(Asn1BerDecodeBuffer asn1berdecodebuffer, boolean explicit, int implictLen)
        throws Asn1Exception, IOException
    {
        int totalLen = 0;
        if(explicit)
            totalLen = matchTag(asn1berdecodebuffer, Asn1Tag.SEQUENCE);
        else
            totalLen = implictLen;
        init();
        Asn1BerDecodeContext asn1berdecodecontext = new Asn1BerDecodeContext(asn1berdecodebuffer, totalLen);
        IntHolder intholder = new IntHolder();
        // The status must be the first element and carry the universal INTEGER tag; anything else
        // is reported as a missing required field.
        if(!asn1berdecodecontext.matchElemTag((short)0, (short)0, 2, intholder, false))
            throw new Asn1MissingRequiredException(asn1berdecodebuffer);
        status = new NSStatus();
        status.decode(asn1berdecodebuffer, true, intholder.value);
        if(asn1berdecodecontext.matchElemTag((short)128, (short)32, 0, intholder, true))
        {
            // The [0] tag replaces PKIFreeText's own tag, so its content is decoded with explicit
            // set to false and the length matched just above.
            statusString = new PKIFreeText();
            statusString.decode(asn1berdecodebuffer, false, intholder.value);
        }
        // Leftover content is tolerated unless it starts with one of this type's own tags, which
        // would mean a field was repeated or placed after the text.
        if(!asn1berdecodecontext.expired())
        {
            Asn1Tag asn1tag = asn1berdecodebuffer.peekTag();
            if(asn1tag.equals((short)0, (short)0, 2) || asn1tag.equals((short)128, (short)32, 0))
                throw new Asn1SeqOrderException();
        }
    }

    public int encode(Asn1BerEncodeBuffer asn1berencodebuffer, boolean explicit)
        throws Asn1Exception
    {
        int totalLen = 0;
        // The text is written first because the buffer gains bytes toward its front: its content
        // goes in, then its [0] header sized by sublen.
        if(statusString != null)
        {
            int sublen = statusString.encode(asn1berencodebuffer, false);
            totalLen += sublen;
            totalLen += asn1berencodebuffer.encodeTagAndLength((short)128, (short)32, 0, sublen);
        }
        int sublen = status.encode(asn1berencodebuffer, true);
        totalLen += sublen;
        if(explicit)
        {
            sublen = totalLen;
            sublen += asn1berencodebuffer.encodeTagAndLength(Asn1Tag.SEQUENCE, sublen);
            return sublen;
        } else
        {
            return totalLen;
        }
    }

    public void init()
    {
        status = null;
        statusString = null;
    }

    public NSStatusInfo(NSStatus _status, PKIFreeText _statusString)
    {
        status = _status;
        statusString = _statusString;
    }

    public NSStatusInfo(NSStatus _status)
    {
        status = _status;
    }

    public NSStatusInfo(long _status, PKIFreeText _statusString)
    {
        status = new NSStatus(_status);
        statusString = _statusString;
    }

    public NSStatusInfo(long _status)
    {
        status = new NSStatus(_status);
    }

    public NSStatus status;
    public PKIFreeText statusString;
}
