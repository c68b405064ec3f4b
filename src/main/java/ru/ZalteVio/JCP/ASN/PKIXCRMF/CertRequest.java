/*
 * Represents a certificate request body as a SEQUENCE of a certReqId INTEGER, a CertTemplate and
 * optional Controls. decode clears the fields with init, demands the INTEGER and then the
 * template, and takes a following SEQUENCE as controls. encode writes controls only when present,
 * then the template and the identifier, and finally the SEQUENCE header. The long-based
 * constructors wrap the number in a new Asn1Integer.
 */
package ru.ZalteVio.JCP.ASN.PKIXCRMF;

import com.solnero.asn1j.runtime.Asn1BerDecodeBuffer;
import com.solnero.asn1j.runtime.Asn1BerDecodeContext;
import com.solnero.asn1j.runtime.Asn1BerEncodeBuffer;
import com.solnero.asn1j.runtime.Asn1Exception;
import com.solnero.asn1j.runtime.Asn1Integer;
import com.solnero.asn1j.runtime.Asn1MissingRequiredException;
import com.solnero.asn1j.runtime.Asn1SeqOrderException;
import com.solnero.asn1j.runtime.Asn1Tag;
import com.solnero.asn1j.runtime.Asn1Type;
import com.solnero.asn1j.runtime.IntHolder;

import java.io.IOException;

public class CertRequest extends Asn1Type
{


    public CertRequest()
    {
    }

	 public void decode(Asn1BerDecodeBuffer asn1berdecodebuffer, boolean flag, int i) throws Asn1Exception, IOException
     {
        int j = 0;
        if(flag)
            j = matchTag(asn1berdecodebuffer, Asn1Tag.SEQUENCE);
        else
            j = i;
        init();
        Asn1BerDecodeContext asn1berdecodecontext = new Asn1BerDecodeContext(asn1berdecodebuffer, j);
        IntHolder intholder = new IntHolder();
        // certReqId must be the first element and must carry the universal INTEGER tag; otherwise
        // the request is treated as missing a required field.
        if(!asn1berdecodecontext.matchElemTag((short)0, (short)0, 2, intholder, false))
            throw new Asn1MissingRequiredException(asn1berdecodebuffer);
        certReqId = new Asn1Integer();
        certReqId.decode(asn1berdecodebuffer, true, intholder.value);
        if(!asn1berdecodecontext.matchElemTag((short)0, (short)32, 16, intholder, false))
        {
            throw new Asn1MissingRequiredException(asn1berdecodebuffer);
        } else
        {
            certTemplate = new CertTemplate();
            certTemplate.decode(asn1berdecodebuffer, true, intholder.value);
            // CertTemplate and Controls both begin with a SEQUENCE tag, so position decides which
            // is which: the first SEQUENCE is the template, and a second one, if any, becomes
            // controls.
            if(asn1berdecodecontext.matchElemTag((short)0, (short)32, 16, intholder, false))
            {
                controls = new Controls();
                controls.decode(asn1berdecodebuffer, true, intholder.value);
            }
            if(!asn1berdecodecontext.expired())
            {
                Asn1Tag asn1tag = asn1berdecodebuffer.peekTag();
                // A further INTEGER or SEQUENCE after controls cannot belong to this request, so
                // it is reported as an ordering error.
                if(asn1tag.equals((short)0, (short)0, 2) || asn1tag.equals((short)0, (short)32, 16))
                    throw new Asn1SeqOrderException();
            }
            return;
        }
    }

 public int encode(Asn1BerEncodeBuffer asn1berencodebuffer, boolean flag) throws Asn1Exception 
 {
        int i = 0;
        // Controls is optional and skipped when null, while certTemplate and certReqId are written
        // unconditionally, so both must be set. Writing them in reverse of sequence order lets the
        // header added last cover length i.
        if(controls != null)
            i += controls.encode(asn1berencodebuffer, true);
        i += certTemplate.encode(asn1berencodebuffer, true);
        i += certReqId.encode(asn1berencodebuffer, true);
        if(flag)
            i += asn1berencodebuffer.encodeTagAndLength(Asn1Tag.SEQUENCE, i);
        return i;
    }

    public void init()
    {
        certReqId = null;
        certTemplate = null;
        controls = null;
    }

    public CertRequest(Asn1Integer asn1integer, CertTemplate certtemplate, Controls controls1)
    {
        certReqId = asn1integer;
        certTemplate = certtemplate;
        controls = controls1;
    }

    public CertRequest(long l, CertTemplate certtemplate, Controls controls1)
    {
        certReqId = new Asn1Integer(l);
        certTemplate = certtemplate;
        controls = controls1;
    }

    public CertRequest(Asn1Integer asn1integer, CertTemplate certtemplate)
    {
        certReqId = asn1integer;
        certTemplate = certtemplate;
    }

     public CertRequest(long l, CertTemplate certtemplate)
    {
        certReqId = new Asn1Integer(l);
        certTemplate = certtemplate;
    }

    public Asn1Integer certReqId;
    public CertTemplate certTemplate;
    public Controls controls;
}
