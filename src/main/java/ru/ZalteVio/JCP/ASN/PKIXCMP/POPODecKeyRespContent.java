/*
 * Holds a SEQUENCE OF INTEGER as an array of Asn1Integer values. decode reads one integer per
 * element until the content length is used up, taking that length from the SEQUENCE header, or
 * from i when flag is false. encode writes the integers from last to first, then the SEQUENCE
 * header when flag is true, and returns the total byte count.
 */
package ru.ZalteVio.JCP.ASN.PKIXCMP;

import com.solnero.asn1j.runtime.Asn1BerDecodeBuffer;
import com.solnero.asn1j.runtime.Asn1BerDecodeContext;
import com.solnero.asn1j.runtime.Asn1BerEncodeBuffer;
import com.solnero.asn1j.runtime.Asn1Exception;
import com.solnero.asn1j.runtime.Asn1Integer;
import com.solnero.asn1j.runtime.Asn1Tag;
import com.solnero.asn1j.runtime.Asn1Type;

import java.io.IOException;
import java.util.LinkedList;

public class POPODecKeyRespContent extends Asn1Type
{
    public Asn1Integer elements[];

    public POPODecKeyRespContent()
    {
        elements = null;
    }

    public void decode(Asn1BerDecodeBuffer asn1berdecodebuffer, boolean flag, int i)
        throws Asn1Exception, IOException
    {
        int j;
        if(flag)
            j = matchTag(asn1berdecodebuffer, Asn1Tag.SEQUENCE);
        else
            j = i;
        LinkedList linkedlist = new LinkedList();
        Asn1BerDecodeContext asn1berdecodecontext = new Asn1BerDecodeContext(asn1berdecodebuffer, j);
        for(; !asn1berdecodecontext.expired();)
        {
            Asn1Integer asn1integer = new Asn1Integer();
            // Each element must carry its own INTEGER tag, since decode is asked to match it.
            asn1integer.decode(asn1berdecodebuffer, true, 0);
            linkedlist.add(asn1integer);
        }

        // Zero elements give an empty array rather than null.
        elements = new Asn1Integer[linkedlist.size()];
        linkedlist.toArray(elements);
    }

    public int encode(Asn1BerEncodeBuffer asn1berencodebuffer, boolean flag)
        throws Asn1Exception
    {
        int i = 0;
        for(int j = elements.length - 1; j >= 0; j--)
            i += elements[j].encode(asn1berencodebuffer, true);

        if(flag)
            i += asn1berencodebuffer.encodeTagAndLength(Asn1Tag.SEQUENCE, i);
        return i;
    }

    public POPODecKeyRespContent(int i)
    {
        elements = new Asn1Integer[i];
    }

    public POPODecKeyRespContent(Asn1Integer aasn1integer[])
    {
        elements = null;
        elements = aasn1integer;
    }
}
