/*
 * Holds a SEQUENCE OF Challenge as an array. decode reads Challenge elements until the SEQUENCE
 * content length is used up. encode writes them from the last index to the first so they end up in
 * array order, followed by the SEQUENCE header when flag is true.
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

public class POPODecKeyChallContent extends Asn1Type
{
    public Challenge elements[];

    public POPODecKeyChallContent()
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
        // An empty SEQUENCE ends the loop at once and gives a zero-length array, which is
        // accepted.
        for(; !asn1berdecodecontext.expired();)
        {
            Challenge challenge = new Challenge();
            challenge.decode(asn1berdecodebuffer, true, 0);
            linkedlist.add(challenge);
        }

        elements = new Challenge[linkedlist.size()];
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

    /**
     * Leaves every slot null. Each slot must be filled before encode, which calls encode on every
     * element.
     */
    public POPODecKeyChallContent(int i)
    {
        elements = new Challenge[i];
    }

    public POPODecKeyChallContent(Challenge achallenge[])
    {
        elements = null;
        elements = achallenge;
    }
}
