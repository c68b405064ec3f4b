/*
 * Maps a SEQUENCE of an algorithm object identifier and optional parameters, with a table step
 * that turns raw parameters into a typed value. decode reads the identifier and takes any element
 * that follows as an open type holding raw bytes. It then calls checkTC(true), which finds the
 * identifier in _PKIX1Explicit88Values.SupportedAlgorithms and re-decodes those bytes as that
 * entry's type. encode calls checkTC(false), which only does the lookup, then writes parameters,
 * identifier and the SEQUENCE header back to front.
 */
package ru.ZalteVio.JCP.ASN.PKIX1Explicit88;

import com.solnero.asn1j.runtime.Asn1BerDecodeBuffer;
import com.solnero.asn1j.runtime.Asn1BerDecodeContext;
import com.solnero.asn1j.runtime.Asn1BerEncodeBuffer;
import com.solnero.asn1j.runtime.Asn1Exception;
import com.solnero.asn1j.runtime.Asn1MissingRequiredException;
import com.solnero.asn1j.runtime.Asn1ObjectIdentifier;
import com.solnero.asn1j.runtime.Asn1OpenType;
import com.solnero.asn1j.runtime.Asn1SeqOrderException;
import com.solnero.asn1j.runtime.Asn1Tag;
import com.solnero.asn1j.runtime.Asn1Type;
import com.solnero.asn1j.runtime.IntHolder;

import java.io.IOException;

public class AlgorithmIdentifier extends Asn1Type
{

    public AlgorithmIdentifier()
    {
    }

    public void checkTC(boolean setValues)
        throws Asn1Exception
    {
        // Linear search in which the first entry whose id equals algorithm wins; an unknown
        // identifier leaves the parameters as they are.
        int i = 0;
        ALGORITHM_ID ai = null;
        // Look up the algorithm among the supported ones
        do
        {
            if(i >= _PKIX1Explicit88Values.SupportedAlgorithms.length)
                break;
            if(_PKIX1Explicit88Values.SupportedAlgorithms[i].id.equals(algorithm))
            {
                ai = _PKIX1Explicit88Values.SupportedAlgorithms[i];
                break;
            }
            i++;
        } while(true);
        if(ai == null)
            return;
        // Re-decode the open type parameters as the table's concrete type
        if(setValues && parameters != null && ai.Type != null)
        {
            try
            {
                // The cast holds after decode, where parameters is always an Asn1OpenType. Its
                // stored bytes are one complete tag-length-value, hence explicit decoding with
                // length 0.
                Asn1BerDecodeBuffer buffer = new Asn1BerDecodeBuffer(((Asn1OpenType)parameters).value);
                // A fresh object of the entry's class is made through its no-argument constructor;
                // any failure here or in the decode below surfaces as Asn1Exception.
                parameters = (Asn1Type)ai.Type.getClass().newInstance();
                parameters.decode(buffer, true, 0);
            }
            catch(Exception e)
            {
                e.printStackTrace();
                throw new Asn1Exception("table constraint: parameters decode failed");
            }
        }
    }

    public void decode(Asn1BerDecodeBuffer asn1berdecodebuffer, boolean explicit, int implictLen)
        throws Asn1Exception, IOException
    {
        int totalLen = 0;
        if(explicit)
            totalLen = matchTag(asn1berdecodebuffer, Asn1Tag.SEQUENCE);
        else
            totalLen = implictLen;
        init();
        Asn1BerDecodeContext asn1berdecodecontext = new Asn1BerDecodeContext(asn1berdecodebuffer, totalLen);
        IntHolder intholder = new IntHolder();
        if(!asn1berdecodecontext.matchElemTag((short)0, (short)0, 6, intholder, false))
            throw new Asn1MissingRequiredException(asn1berdecodebuffer);
        algorithm = new Asn1ObjectIdentifier();
        algorithm.decode(asn1berdecodebuffer, true, intholder.value);
        // Whatever element follows the identifier, whatever its tag, is read as the parameters.
        if(!asn1berdecodecontext.expired())
        {
            parameters = new Asn1OpenType();
            parameters.decode(asn1berdecodebuffer, true, 0);
        }
        // An OID tag at this point means the identifier was repeated, which is treated as an order
        // error.
        if(!asn1berdecodecontext.expired())
        {
            Asn1Tag asn1tag = asn1berdecodebuffer.peekTag();
            if(asn1tag.equals((short)0, (short)0, 6))
                throw new Asn1SeqOrderException();
        }
        checkTC(true);
    }

    public int encode(Asn1BerEncodeBuffer asn1berencodebuffer, boolean explicit)
        throws Asn1Exception
    {
        checkTC(false);
        int totalLen = 0;
        if(parameters != null)
        {
            // An open type writes its stored encoding and a typed parameter writes its own tag, so
            // explicit is true in either case.
            int sublen = parameters.encode(asn1berencodebuffer, true);
            totalLen += sublen;
        }
        int sublen = algorithm.encode(asn1berencodebuffer, true);
        totalLen += sublen;
        if(explicit)
            totalLen += asn1berencodebuffer.encodeTagAndLength(Asn1Tag.SEQUENCE, totalLen);
        return totalLen;
    }

    public AlgorithmIdentifier(Asn1ObjectIdentifier _algorithm, Asn1OpenType _parameters)
    {
        algorithm = _algorithm;
        parameters = _parameters;
    }

    public AlgorithmIdentifier(Asn1ObjectIdentifier _algorithm)
    {
        algorithm = _algorithm;
    }

    /**
     * Takes the identifier as an array of arcs and parameters of any type; encode passes false to
     * checkTC, so these parameters are never converted.
     */
    public AlgorithmIdentifier(int _algorithm[], Asn1Type _parameters)
    {
        algorithm = new Asn1ObjectIdentifier(_algorithm);
        parameters = _parameters;
    }

    public AlgorithmIdentifier(int _algorithm[])
    {
        algorithm = new Asn1ObjectIdentifier(_algorithm);
    }

    public void init()
    {
        algorithm = null;
        parameters = null;
    }

    public Asn1ObjectIdentifier algorithm;
    public Asn1Type parameters;
}
