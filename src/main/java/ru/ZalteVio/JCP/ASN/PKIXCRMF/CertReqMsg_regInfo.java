/*
 * Holds a non-empty SEQUENCE OF AttributeTypeAndValue, used as the regInfo field of CertReqMsg,
 * and converts it to and from BER. decode reads attributes until the enclosing length is used up,
 * stores them in a new array and rejects an empty result. encode enforces the same minimum, writes
 * the elements back to front and then adds the SEQUENCE header.
 */
package ru.ZalteVio.JCP.ASN.PKIXCRMF;

import com.solnero.asn1j.runtime.Asn1BerDecodeBuffer;
import com.solnero.asn1j.runtime.Asn1BerDecodeContext;
import com.solnero.asn1j.runtime.Asn1BerEncodeBuffer;
import com.solnero.asn1j.runtime.Asn1ConsVioException;
import com.solnero.asn1j.runtime.Asn1Exception;
import com.solnero.asn1j.runtime.Asn1Tag;
import com.solnero.asn1j.runtime.Asn1Type;

import java.io.IOException;
import java.util.LinkedList;

import ru.ZalteVio.JCP.ASN.PKIX1Explicit88.AttributeTypeAndValue;

public class CertReqMsg_regInfo extends Asn1Type
{

    public CertReqMsg_regInfo()
    {
        elements = null;
    }

    public void decode(Asn1BerDecodeBuffer asn1berdecodebuffer, boolean flag, int i)
        throws Asn1Exception, IOException
    {
        int j = 0;
        // With flag false the caller has already read the tag and i carries the content length;
        // each attribute is still decoded with its own tag.
        if(flag)
            j = matchTag(asn1berdecodebuffer, Asn1Tag.SEQUENCE);
        else
            j = i;
        java.util.LinkedList linkedlist = new LinkedList();
        for(Asn1BerDecodeContext asn1berdecodecontext = new Asn1BerDecodeContext(asn1berdecodebuffer, j); !asn1berdecodecontext.expired();)
        {
            AttributeTypeAndValue attributetypeandvalue = new AttributeTypeAndValue();
            attributetypeandvalue.decode(asn1berdecodebuffer, true, 0);
            linkedlist.add(attributetypeandvalue);
        }

        elements = new AttributeTypeAndValue[linkedlist.size()];
        linkedlist.toArray(elements);
        if(elements.length < 1)
            throw new Asn1ConsVioException("elements.length", elements.length);
        else
            return;
    }

    public int encode(Asn1BerEncodeBuffer asn1berencodebuffer, boolean flag)
        throws Asn1Exception
    {
        int i = 0;
        // Checking before any bytes are written leaves the buffer untouched when the array is
        // empty.
        if(elements.length < 1)
            throw new Asn1ConsVioException("elements.length", elements.length);
        for(int j = elements.length - 1; j >= 0; j--)
            i += elements[j].encode(asn1berencodebuffer, true);

        if(flag)
            i += asn1berencodebuffer.encodeTagAndLength(Asn1Tag.SEQUENCE, i);
        return i;
    }

    public CertReqMsg_regInfo(AttributeTypeAndValue aattributetypeandvalue[])
    {
        elements = aattributetypeandvalue;
    }

    public CertReqMsg_regInfo(int i)
    {
        elements = new AttributeTypeAndValue[i];
    }

    public AttributeTypeAndValue elements[];
}
