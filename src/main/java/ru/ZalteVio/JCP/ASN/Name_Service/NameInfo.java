/*
 * Decodes and encodes a choice whose single alternative, a SubjectNameInfo, is recognised by a
 * universal constructed SEQUENCE tag. decode looks at the tag using mark and reset, then hands the
 * whole element to SubjectNameInfo. encode and getElemName branch on the stored choice id, which
 * is 1 for that alternative.
 */
package ru.ZalteVio.JCP.ASN.Name_Service;

import com.solnero.asn1j.runtime.Asn1BerDecodeBuffer;
import com.solnero.asn1j.runtime.Asn1BerEncodeBuffer;
import com.solnero.asn1j.runtime.Asn1Choice;
import com.solnero.asn1j.runtime.Asn1Exception;
import com.solnero.asn1j.runtime.Asn1InvalidChoiceOptionException;
import com.solnero.asn1j.runtime.Asn1Tag;
import com.solnero.asn1j.runtime.Asn1Type;

import java.io.IOException;

public class NameInfo extends Asn1Choice
{

    public NameInfo()
    {
    }

    public void decode(Asn1BerDecodeBuffer asn1berdecodebuffer, boolean explicit, int implictLen)
        throws Asn1Exception, IOException
    {
        Asn1Tag asn1tag = new Asn1Tag();
        // The mark lets reset rewind past the tag and length just read, so SubjectNameInfo can
        // match its own SEQUENCE header with explicit set to true.
        asn1berdecodebuffer.mark(8);
        int totalLen = asn1berdecodebuffer.decodeTagAndLength(asn1tag);
        if(asn1tag.equals((short)0, (short)32, 16))
        {
            asn1berdecodebuffer.reset();
            setElement(1, new SubjectNameInfo());
            element.decode(asn1berdecodebuffer, true, totalLen);
        } else
        {
            throw new Asn1InvalidChoiceOptionException(asn1berdecodebuffer, asn1tag);
        }
    }

    public int encode(Asn1BerEncodeBuffer asn1berencodebuffer, boolean explicit)
        throws Asn1Exception
    {
        int totalLen = 0;
        switch(choiceID)
        {
        case 1: // '\001'
            int sublen = ((SubjectNameInfo)getElement()).encode(asn1berencodebuffer, true);
            totalLen += sublen;
            break;

        default:
            // Reached when no element was set or the id is not 1, for example after the byte
            // constructor stored some other type.
            throw new Asn1InvalidChoiceOptionException();
        }
        return totalLen;
    }

    public String getElemName()
    {
        String elemName;
        switch(choiceID)
        {
        case 1: // '\001'
            elemName = "subjectNameInfo";
            break;

        default:
            elemName = "UNDEFINED";
            break;
        }
        return elemName;
    }

    public void set_subjectNameInfo(SubjectNameInfo _subjectNameInfo)
    {
        setElement(1, _subjectNameInfo);
    }

    /**
     * The type byte is stored as given without checking; only 1 can later be encoded.
     */
    public NameInfo(byte _type, Asn1Type _that)
    {
        setElement(_type, _that);
    }

    public static final byte _SUBJECTNAMEINFO = 1;
}
