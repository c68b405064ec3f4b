/*
 * Maps a SEQUENCE of an attribute type identifier and a required SET of values, turning the values
 * from raw open types into typed objects through a lookup table. decode reads the OID, then the
 * SET, and rejects a repeated known tag. It then calls checkTC(true), which matches type against
 * _PKIX1Explicit88Values.SupportedAttributes and re-decodes every element as that entry's type.
 * encode calls checkTC(false), which only looks up the entry, then writes values, type and the
 * SEQUENCE header back to front.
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

public class Attribute extends Asn1Type
{

    public Attribute()
    {
    }

    public void checkTC(boolean setValues)
        throws Asn1Exception
    {
        // Stops at the first entry whose id equals type; with no match, the values stay as
        // Attribute_values decoded them.
        int i = 0;
        ATTRIBUTE_CLASS ac = null;
        // Look up the attribute type among the supported ones
        do
        {
            if(i >= _PKIX1Explicit88Values.SupportedAttributes.length)
                break;
            if(_PKIX1Explicit88Values.SupportedAttributes[i].id.equals(type))
            {
                ac = _PKIX1Explicit88Values.SupportedAttributes[i];
                break;
            }
            i++;
        } while(true);
        if(ac == null)
            return;
        // Re-decode each open type value as the table's concrete type
        if(setValues)
        {
            try
            {
                // Results go into a separate array that replaces values.elements only after every
                // element decodes, so a failure leaves the old elements in place; zero elements
                // give an empty array.
                Asn1Type replace[] = new Asn1Type[values.elements.length];
                for(int k = 0; k < values.elements.length; k++)
                {
                    // Each element is cast to Asn1OpenType, whose bytes hold one full
                    // tag-length-value, read with explicit set and length 0.
                    Asn1BerDecodeBuffer buffer = new Asn1BerDecodeBuffer(((Asn1OpenType)values.elements[k]).value);
                    // The class of ac.Type needs a public no-argument constructor; reflection
                    // failures are also turned into the Asn1Exception below.
                    replace[k] = (Asn1Type)ac.Type.getClass().newInstance();
                    replace[k].decode(buffer, true, 0);
                }
                values.elements = replace;
            }
            catch(Exception e)
            {
                e.printStackTrace();
                throw new Asn1Exception("table constraint: element decode failed");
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
        type = new Asn1ObjectIdentifier();
        type.decode(asn1berdecodebuffer, true, intholder.value);
        // The values must follow the type under the universal constructed SET tag; if that tag is
        // absent, the field is reported as missing.
        if(!asn1berdecodecontext.matchElemTag((short)0, (short)32, 17, intholder, false))
            throw new Asn1MissingRequiredException(asn1berdecodebuffer);
        values = new Attribute_values();
        values.decode(asn1berdecodebuffer, true, intholder.value);
        if(!asn1berdecodecontext.expired())
        {
            Asn1Tag asn1tag = asn1berdecodebuffer.peekTag();
            if(asn1tag.equals((short)0, (short)0, 6) || asn1tag.equals((short)0, (short)32, 17))
                throw new Asn1SeqOrderException();
        }
        checkTC(true);
    }

    public int encode(Asn1BerEncodeBuffer asn1berencodebuffer, boolean explicit)
        throws Asn1Exception
    {
        checkTC(false);
        int totalLen = 0;
        // values is written first because the buffer fills from the end, so type comes before it
        // in the output.
        int sublen = values.encode(asn1berencodebuffer, true);
        totalLen += sublen;
        sublen = type.encode(asn1berencodebuffer, true);
        totalLen += sublen;
        if(explicit)
            totalLen += asn1berencodebuffer.encodeTagAndLength(Asn1Tag.SEQUENCE, totalLen);
        return totalLen;
    }

    public Attribute(Asn1ObjectIdentifier _type, Attribute_values _values)
    {
        type = _type;
        values = _values;
    }

    public Attribute(int _type[], Attribute_values _values)
    {
        type = new Asn1ObjectIdentifier(_type);
        values = _values;
    }

    public void init()
    {
        type = null;
        values = null;
    }

    public Asn1ObjectIdentifier type;
    public Attribute_values values;
}
