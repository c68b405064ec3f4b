/*
 * Represents a SEQUENCE of an issuer GeneralName followed by a serial-number INTEGER, decoded from
 * and encoded to BER through public fields. decode clears both fields with init, requires the
 * issuer to start with one of the accepted class-128 tags and the INTEGER to follow, then checks
 * that no second INTEGER trails. encode writes the serial number before the issuer so that, with
 * the header added last, they come out in sequence order.
 */
package ru.ZalteVio.JCP.ASN.PKIXCRMF;

import com.solnero.asn1j.runtime.Asn1BerDecodeBuffer;
import com.solnero.asn1j.runtime.Asn1BerDecodeContext;
import com.solnero.asn1j.runtime.Asn1BerEncodeBuffer;
import com.solnero.asn1j.runtime.Asn1BigInteger;
import com.solnero.asn1j.runtime.Asn1Exception;
import com.solnero.asn1j.runtime.Asn1MissingRequiredException;
import com.solnero.asn1j.runtime.Asn1SeqOrderException;
import com.solnero.asn1j.runtime.Asn1Tag;
import com.solnero.asn1j.runtime.Asn1Type;
import com.solnero.asn1j.runtime.IntHolder;

import java.io.IOException;

import ru.ZalteVio.JCP.ASN.CertificateExtensions.GeneralName;

public class CertId extends Asn1Type
{ 

       public CertId()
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
        // An empty body is rejected because both components are required.
        if(asn1berdecodecontext.expired())
        {
            throw new Asn1MissingRequiredException(asn1berdecodebuffer);
        } else
        {
            Asn1Tag asn1tag = asn1berdecodebuffer.peekTag();
            // Only class-128 tags 0 to 8 are accepted as the start of the issuer: constructed form
            // for 0, 3, 4 and 5 and primitive form for the rest. Any other tag counts as a missing
            // issuer.
            if(!asn1tag.equals((short)128, (short)32, 0) && !asn1tag.equals((short)128, (short)0, 1) && !asn1tag.equals((short)128, (short)0, 2) && !asn1tag.equals((short)128, (short)32, 3) && !asn1tag.equals((short)128, (short)32, 4) && !asn1tag.equals((short)128, (short)32, 5) && !asn1tag.equals((short)128, (short)0, 6) && !asn1tag.equals((short)128, (short)0, 7) && !asn1tag.equals((short)128, (short)0, 8))
                throw new Asn1MissingRequiredException(asn1berdecodebuffer);
            issuer = new GeneralName();
            issuer.decode(asn1berdecodebuffer, true, intholder.value);
            if(!asn1berdecodecontext.matchElemTag((short)0, (short)0, 2, intholder, false))
                throw new Asn1MissingRequiredException(asn1berdecodebuffer);
            serialNumber = new Asn1BigInteger();
            serialNumber.decode(asn1berdecodebuffer, true, intholder.value);
            // A leftover element that again carries the universal INTEGER tag means the fields
            // arrived out of order, so decoding fails instead of ignoring it.
            if(!asn1berdecodecontext.expired())
            {
                Asn1Tag asn1tag1 = asn1berdecodebuffer.peekTag();
                if(asn1tag1.equals((short)0, (short)0, 2))
                    throw new Asn1SeqOrderException();
            }
            return;
        }
    }

	 public int encode(Asn1BerEncodeBuffer asn1berencodebuffer, boolean flag) throws Asn1Exception
	 {
        int i = 0;
        // Both fields are dereferenced without a null check, so each must be set before encoding.
        i += serialNumber.encode(asn1berencodebuffer, true);
        i += issuer.encode(asn1berencodebuffer, true);
        if(flag)
            i += asn1berencodebuffer.encodeTagAndLength(Asn1Tag.SEQUENCE, i);
        return i;
    }

   public void init()
    {
        issuer = null;
        serialNumber = null;
    }
    
   public CertId(GeneralName generalname, Asn1BigInteger asn1biginteger)
    {
        issuer = generalname;
        serialNumber = asn1biginteger;
    }

     public GeneralName issuer;
     public Asn1BigInteger serialNumber;
    
}
