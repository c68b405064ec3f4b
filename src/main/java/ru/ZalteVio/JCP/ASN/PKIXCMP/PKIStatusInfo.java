/*
 * Maps a SEQUENCE onto three public fields: a required status INTEGER, an optional free-text
 * SEQUENCE and an optional failure-info BIT STRING. decode clears the fields with init, then
 * matches each element's universal tag in that fixed order, so an absent optional element leaves
 * its field null. encode writes the present fields in reverse order before the SEQUENCE header.
 * The constructors only set the fields, building the status from a long where one is given.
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

import ru.ZalteVio.JCP.ASN.CPPKIXCMP.PKIFreeText;

public class PKIStatusInfo extends Asn1Type
{
    public PKIStatus status;
    public PKIFreeText statusString;
    public PKIFailureInfo failInfo;

    public PKIStatusInfo()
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
        // Universal class, primitive, number 2 is INTEGER. The status must come first, or decoding
        // stops with a missing-required error.
        if(!asn1berdecodecontext.matchElemTag((short)0, (short)0, 2, intholder, false))
            throw new Asn1MissingRequiredException(asn1berdecodebuffer);
        status = new PKIStatus();
        status.decode(asn1berdecodebuffer, true, intholder.value);
        if(asn1berdecodecontext.matchElemTag((short)0, (short)32, 16, intholder, false))
        {
            statusString = new PKIFreeText();
            statusString.decode(asn1berdecodebuffer, true, intholder.value);
        }
        if(asn1berdecodecontext.matchElemTag((short)0, (short)0, 3, intholder, false))
        {
            failInfo = new PKIFailureInfo();
            failInfo.decode(asn1berdecodebuffer, true, intholder.value);
        }
        // Leftover content is allowed unless its next tag is one of the three field tags, which
        // means a field appeared again or out of order.
        if(!asn1berdecodecontext.expired())
        {
            Asn1Tag asn1tag = asn1berdecodebuffer.peekTag();
            if(asn1tag.equals((short)0, (short)0, 2) || asn1tag.equals((short)0, (short)32, 16) || asn1tag.equals((short)0, (short)0, 3))
                throw new Asn1SeqOrderException();
        }
    }

    public int encode(Asn1BerEncodeBuffer asn1berencodebuffer, boolean flag)
        throws Asn1Exception
    {
        // Fields are written last to first because each write is placed ahead of what was written
        // earlier. status has no null check, so it must be set before encoding.
        int i = 0;
        if(failInfo != null)
            i += failInfo.encode(asn1berencodebuffer, true);
        if(statusString != null)
            i += statusString.encode(asn1berencodebuffer, true);
        i += status.encode(asn1berencodebuffer, true);
        if(flag)
            i += asn1berencodebuffer.encodeTagAndLength(Asn1Tag.SEQUENCE, i);
        return i;
    }

    public void init()
    {
        status = null;
        statusString = null;
        failInfo = null;
    }

    public PKIStatusInfo(PKIStatus pkistatus, PKIFreeText pkifreetext, PKIFailureInfo pkifailureinfo)
    {
        status = null;
        statusString = null;
        failInfo = null;
        status = pkistatus;
        statusString = pkifreetext;
        failInfo = pkifailureinfo;
    }

    public PKIStatusInfo(PKIStatus pkistatus)
    {
        status = null;
        statusString = null;
        failInfo = null;
        status = pkistatus;
    }

    public PKIStatusInfo(long l, PKIFreeText pkifreetext, PKIFailureInfo pkifailureinfo)
    {
        status = null;
        statusString = null;
        failInfo = null;
        status = new PKIStatus(l);
        statusString = pkifreetext;
        failInfo = pkifailureinfo;
    }

    public PKIStatusInfo(long l)
    {
        status = null;
        statusString = null;
        failInfo = null;
        status = new PKIStatus(l);
    }
}
