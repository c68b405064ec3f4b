/*
 * Holds a SEQUENCE OF CertReqMsg that must contain at least one message, and moves it to and from
 * BER. decode gathers each CertReqMsg until the enclosing length is spent, then enforces the
 * minimum. encode checks the same minimum before writing anything.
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

public class CertReqMessages extends Asn1Type
{


    public CertReqMessages() {
        elements = null;
    }

    public void decode(Asn1BerDecodeBuffer asn1berdecodebuffer, boolean flag, int i)
        throws Asn1Exception, IOException
    {
        java.util.LinkedList linkedlist = null;
        int j = 0;
        if(flag)
            j = matchTag(asn1berdecodebuffer, Asn1Tag.SEQUENCE);
        else
            j = i;
        linkedlist = new LinkedList();
        for(Asn1BerDecodeContext asn1berdecodecontext = new Asn1BerDecodeContext(asn1berdecodebuffer, j); !asn1berdecodecontext.expired();)
        {
            CertReqMsg certreqmsg = new CertReqMsg();
            certreqmsg.decode(asn1berdecodebuffer, true, 0);
            linkedlist.add(certreqmsg);
        }

        elements = new CertReqMsg[linkedlist.size()];
        linkedlist.toArray(elements);
        // The size rule is checked only after the whole body is read, so an empty SEQUENCE decodes
        // fully and then fails with a constraint-violation exception naming elements.length.
        if(elements.length < 1)
            throw new Asn1ConsVioException("elements.length", elements.length);
    }

   public int encode(Asn1BerEncodeBuffer asn1berencodebuffer, boolean flag) throws Asn1Exception 
   {
        int i = 0;
        if (elements.length < 1)
            throw new Asn1ConsVioException("elements.length", elements.length);
        // Messages are encoded from last to first so that, once the SEQUENCE header with total
        // length i is added, they read in array order.
        for (int j = elements.length - 1; j >= 0; j--)
            i += elements[j].encode(asn1berencodebuffer, true);
        if (flag) 
            i += asn1berencodebuffer.encodeTagAndLength(Asn1Tag.SEQUENCE, i);
        return i;
    }

  
    public CertReqMessages(CertReqMsg acertreqmsg[])
    {
        elements = acertreqmsg;
    }

   

   

    public CertReqMessages(int i)
    {
        elements = new CertReqMsg[i];
    }
    
    public CertReqMsg elements[];
}
