/*
 * Maps a SEQUENCE of two optional fields, a Name under context tag [0] and GeneralNames under [1].
 * Each is implicitly tagged, so the context tag replaces the inner type's own tag. decode clears
 * both fields, then fills each one only if its tag appears in order. encode writes [1] before [0]
 * and then the SEQUENCE header, because the buffer is filled back to front.
 */
package ru.ZalteVio.JCP.ASN.Name_Service;

import com.solnero.asn1j.runtime.Asn1BerDecodeBuffer;
import com.solnero.asn1j.runtime.Asn1BerDecodeContext;
import com.solnero.asn1j.runtime.Asn1BerEncodeBuffer;
import com.solnero.asn1j.runtime.Asn1Exception;
import com.solnero.asn1j.runtime.Asn1SeqOrderException;
import com.solnero.asn1j.runtime.Asn1Tag;
import com.solnero.asn1j.runtime.Asn1Type;
import com.solnero.asn1j.runtime.IntHolder;

import java.io.IOException;

import ru.ZalteVio.JCP.ASN.CertificateExtensions.GeneralNames;
import ru.ZalteVio.JCP.ASN.PKIX1Explicit88.Name;

public class SubjectNameInfo extends Asn1Type
{

    public SubjectNameInfo()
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
        // Both tags are optional, so a SEQUENCE with no content decodes with subject and
        // subjectAltName left null.
        if(asn1berdecodecontext.matchElemTag((short)128, (short)32, 0, intholder, true))
        {
            subject = new Name();
            subject.decode(asn1berdecodebuffer, false, intholder.value);
        }
        if(asn1berdecodecontext.matchElemTag((short)128, (short)32, 1, intholder, true))
        {
            subjectAltName = new GeneralNames();
            subjectAltName.decode(asn1berdecodebuffer, false, intholder.value);
        }
        // If a [0] or [1] tag still remains, a field came twice or [0] followed [1], and the order
        // error is raised.
        if(!asn1berdecodecontext.expired())
        {
            Asn1Tag asn1tag = asn1berdecodebuffer.peekTag();
            if(asn1tag.equals((short)128, (short)32, 0) || asn1tag.equals((short)128, (short)32, 1))
                throw new Asn1SeqOrderException();
        }
    }

    public int encode(Asn1BerEncodeBuffer asn1berencodebuffer, boolean explicit)
        throws Asn1Exception
    {
        int totalLen = 0;
        if(subjectAltName != null)
        {
            int sublen = subjectAltName.encode(asn1berencodebuffer, false);
            totalLen += sublen;
            totalLen += asn1berencodebuffer.encodeTagAndLength((short)128, (short)32, 1, sublen);
        }
        if(subject != null)
        {
            int sublen = subject.encode(asn1berencodebuffer, false);
            totalLen += sublen;
            totalLen += asn1berencodebuffer.encodeTagAndLength((short)128, (short)32, 0, sublen);
        }
        // With both fields null and explicit set, the content length is 0 and the header adds a
        // tag byte and a zero length byte, so 2 is returned.
        if(explicit)
            totalLen += asn1berencodebuffer.encodeTagAndLength(Asn1Tag.SEQUENCE, totalLen);
        return totalLen;
    }

    /**
     * Called at the start of decode so that values from an earlier decode on the same object do
     * not survive when a field is absent.
     */
    public void init()
    {
        subject = null;
        subjectAltName = null;
    }

    public SubjectNameInfo(Name _subject, GeneralNames _subjectAltName)
    {
        subject = _subject;
        subjectAltName = _subjectAltName;
    }

    public Name subject;
    public GeneralNames subjectAltName;
}
