/*
 * Holds a SEQUENCE OF AlgorithmIdentifier as a public array and converts it to and from BER.
 * Decoding reads elements until the enclosing length is used up and copies them into a new array.
 * Encoding walks the array from last to first, then adds the SEQUENCE header. An empty sequence is
 * accepted in both directions.
 */
package ru.ZalteVio.JCP.ASN.PKIXCMP;

import com.solnero.asn1j.runtime.Asn1BerDecodeBuffer;
import com.solnero.asn1j.runtime.Asn1BerDecodeContext;
import com.solnero.asn1j.runtime.Asn1BerEncodeBuffer;
import com.solnero.asn1j.runtime.Asn1Exception;
import com.solnero.asn1j.runtime.Asn1Tag;
import com.solnero.asn1j.runtime.Asn1Type;

import java.io.IOException;
import java.util.LinkedList;

import ru.ZalteVio.JCP.ASN.PKIX1Explicit88.AlgorithmIdentifier;

public class _itSignKeyPairTypes_Type
        extends Asn1Type
{

    public _itSignKeyPairTypes_Type()
    {
        elements = null;
    }

    public void decode(Asn1BerDecodeBuffer asn1berdecodebuffer, boolean flag, int i)
        throws Asn1Exception, IOException
    {
        // When flag is true the SEQUENCE tag is matched here and its length read; otherwise the
        // caller has already consumed the tag and passes the content length in i.
        int j = 0;
        if(flag)
            j = matchTag(asn1berdecodebuffer, Asn1Tag.SEQUENCE);
        else
            j = i;
        java.util.LinkedList linkedlist = new LinkedList();
        for(Asn1BerDecodeContext asn1berdecodecontext = new Asn1BerDecodeContext(asn1berdecodebuffer, j); !asn1berdecodecontext.expired();)
        {
            AlgorithmIdentifier algorithmidentifier = new AlgorithmIdentifier();
            algorithmidentifier.decode(asn1berdecodebuffer, true, 0);
            linkedlist.add(algorithmidentifier);
        }

        elements = new AlgorithmIdentifier[linkedlist.size()];
        linkedlist.toArray(elements);
    }

    public int encode(Asn1BerEncodeBuffer asn1berencodebuffer, boolean flag)
        throws Asn1Exception
    {
        int i = 0;
        // Elements go in back to front because the header, added afterwards with the summed length
        // i, must come before them in the output.
        for(int j = elements.length - 1; j >= 0; j--)
            i += elements[j].encode(asn1berencodebuffer, true);

        if(flag)
            i += asn1berencodebuffer.encodeTagAndLength(Asn1Tag.SEQUENCE, i);
        return i;
    }

    public _itSignKeyPairTypes_Type(AlgorithmIdentifier aalgorithmidentifier[])
    {
        elements = aalgorithmidentifier;
    }

    public _itSignKeyPairTypes_Type(int i)
    {
        elements = new AlgorithmIdentifier[i];
    }

    public AlgorithmIdentifier elements[];
}
