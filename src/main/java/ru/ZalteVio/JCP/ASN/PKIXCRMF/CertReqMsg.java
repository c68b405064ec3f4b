/*
 * Models a certificate request message: a required CertRequest, an optional ProofOfPossession and
 * an optional CertReqMsg_regInfo, in that order. decode resets all three with init and fills each
 * one as its tag appears. encode skips whichever optional fields are null and writes the rest in
 * reverse, so the output matches sequence order once the header is added.
 */
package ru.ZalteVio.JCP.ASN.PKIXCRMF;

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

public class CertReqMsg extends Asn1Type
{

  

    public CertReqMsg()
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
        // The first element must be a universal constructed SEQUENCE; its length is left in
        // intholder for certReq.decode.
        if(!asn1berdecodecontext.matchElemTag((short)0, (short)32, 16, intholder, false))
            throw new Asn1MissingRequiredException(asn1berdecodebuffer);
        certReq = new CertRequest();
        certReq.decode(asn1berdecodebuffer, true, intholder.value);
        if(!asn1berdecodecontext.expired())
        {
            Asn1Tag asn1tag = asn1berdecodebuffer.peekTag();
            // The proof of possession is recognised only by class-128 tags 0 to 3, primitive for 0
            // and constructed for the others; any other tag leaves pop null.
            if(asn1tag.equals((short)128, (short)0, 0) || asn1tag.equals((short)128, (short)32, 1) || asn1tag.equals((short)128, (short)32, 2) || asn1tag.equals((short)128, (short)32, 3))
            {
                pop = new ProofOfPossession();
                pop.decode(asn1berdecodebuffer, true, intholder.value);
            }
        }
        // A SEQUENCE that follows the request, whether or not a proof of possession came in
        // between, is taken as regInfo.
        if(asn1berdecodecontext.matchElemTag((short)0, (short)32, 16, intholder, false))
        {
            regInfo = new CertReqMsg_regInfo();
            regInfo.decode(asn1berdecodebuffer, true, intholder.value);
        }
        if(!asn1berdecodecontext.expired())
        {
            // Another SEQUENCE still present after regInfo means elements are out of order, so
            // decoding fails.
            Asn1Tag asn1tag1 = asn1berdecodebuffer.peekTag();
            if(asn1tag1.equals((short)0, (short)32, 16))
                throw new Asn1SeqOrderException();
        }
    }

	 public int encode(Asn1BerEncodeBuffer asn1berencodebuffer, boolean flag) throws Asn1Exception
	 {
        int i = 0;
        if(regInfo != null)
            i += regInfo.encode(asn1berencodebuffer, true);
        if(pop != null)
            i += pop.encode(asn1berencodebuffer, true);
        // certReq is always encoded and must be non-null.
        i += certReq.encode(asn1berencodebuffer, true);
        if(flag)
            i += asn1berencodebuffer.encodeTagAndLength(Asn1Tag.SEQUENCE, i);
        return i;
    }

  public void init()
    {
        certReq = null;
        pop = null;
        regInfo = null;
    }
    
 public CertReqMsg(CertRequest certrequest, ProofOfPossession proofofpossession, CertReqMsg_regInfo certreqmsg_reginfo)
    {
        certReq = certrequest;
        pop = proofofpossession;
        regInfo = certreqmsg_reginfo;
    }

    public CertReqMsg(CertRequest certrequest)
    {
        certReq = certrequest;
    }

    public ProofOfPossession pop;
    public CertRequest certReq;
    public CertReqMsg_regInfo regInfo;
}
