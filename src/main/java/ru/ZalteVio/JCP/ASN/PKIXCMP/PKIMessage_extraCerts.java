/*
 * Holds a non-empty list of certificates, encoded as a SEQUENCE OF Certificate that may be wrapped
 * in an explicit [1] tag. decode collects each element until the sequence's content length is used
 * up, then copies the elements into the array. encode walks that array back to front and writes
 * the headers after the content. Both directions reject an empty array.
 */
package ru.ZalteVio.JCP.ASN.PKIXCMP;

import com.solnero.asn1j.runtime.Asn1BerDecodeBuffer;
import com.solnero.asn1j.runtime.Asn1BerDecodeContext;
import com.solnero.asn1j.runtime.Asn1BerEncodeBuffer;
import com.solnero.asn1j.runtime.Asn1ConsVioException;
import com.solnero.asn1j.runtime.Asn1Exception;
import com.solnero.asn1j.runtime.Asn1Tag;
import com.solnero.asn1j.runtime.Asn1Type;

import java.io.IOException;
import java.util.LinkedList;

import ru.ZalteVio.JCP.ASN.PKIX1Explicit88.Certificate;

public class PKIMessage_extraCerts extends Asn1Type
{
    /**
     * Context-specific class (128), constructed (32), tag number 1. It is matched and written only
     * when the flag argument is true.
     */
    public static final Asn1Tag TAG = new Asn1Tag((short)128, (short)32, 1);
    public Certificate elements[];

    public PKIMessage_extraCerts()
    {
        elements = null;
    }

    public void decode(Asn1BerDecodeBuffer asn1berdecodebuffer, boolean flag, int i)
        throws Asn1Exception, IOException
    {
        if(flag)
            matchTag(asn1berdecodebuffer, TAG);
        // The inner SEQUENCE tag is always matched, so the length passed as i is not used here. j
        // becomes the content length that bounds the loop below.
        int j = matchTag(asn1berdecodebuffer, Asn1Tag.SEQUENCE);
        LinkedList linkedlist = new LinkedList();
        Asn1BerDecodeContext asn1berdecodecontext = new Asn1BerDecodeContext(asn1berdecodebuffer, j);
        for(; !asn1berdecodecontext.expired();)
        {
            Certificate certificate = new Certificate();
            certificate.decode(asn1berdecodebuffer, true, 0);
            linkedlist.add(certificate);
        }

        elements = new Certificate[linkedlist.size()];
        linkedlist.toArray(elements);
        if(elements.length < 1)
            throw new Asn1ConsVioException("elements.length", elements.length);
        else
            return;
    }

    public int encode(Asn1BerEncodeBuffer asn1berencodebuffer, boolean flag)
        throws Asn1Exception
    {
        if(elements.length < 1)
            throw new Asn1ConsVioException("elements.length", elements.length);
        int i = 0;
        for(int j = elements.length - 1; j >= 0; j--)
            i += elements[j].encode(asn1berencodebuffer, true);

        i += asn1berencodebuffer.encodeTagAndLength(Asn1Tag.SEQUENCE, i);
        if(flag)
            i += asn1berencodebuffer.encodeTagAndLength(TAG, i);
        return i;
    }

    public PKIMessage_extraCerts(int i)
    {
        elements = new Certificate[i];
    }

    public PKIMessage_extraCerts(Certificate acertificate[])
    {
        elements = null;
        elements = acertificate;
    }
}
