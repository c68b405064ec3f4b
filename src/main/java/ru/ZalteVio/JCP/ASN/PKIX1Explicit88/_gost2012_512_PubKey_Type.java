/*
 * Decodes and encodes a two-way ASN.1 CHOICE whose value is either NULLParams or a
 * GostR3410_2012_PublicKeyParameters SEQUENCE. On decode the leading BER tag picks the
 * alternative; on encode the stored choiceID does. decode peeks at the tag, rewinds, stores a
 * fresh alternative through setElement and lets it read its own encoding, while encode returns the
 * byte count the alternative wrote.
 */
package ru.ZalteVio.JCP.ASN.PKIX1Explicit88;

import com.solnero.asn1j.runtime.Asn1BerDecodeBuffer;
import com.solnero.asn1j.runtime.Asn1BerEncodeBuffer;
import com.solnero.asn1j.runtime.Asn1Choice;
import com.solnero.asn1j.runtime.Asn1Exception;
import com.solnero.asn1j.runtime.Asn1InvalidChoiceOptionException;
import com.solnero.asn1j.runtime.Asn1Tag;
import com.solnero.asn1j.runtime.Asn1Type;

import java.io.IOException;

import ru.ZalteVio.JCP.ASN.GostR3410_2012_PKISyntax.GostR3410_2012_PublicKeyParameters;

public class _gost2012_512_PubKey_Type extends Asn1Choice {
    
    public static final byte _NULL_ = 1;
    public static final byte _PARAMS = 2;
    
    public _gost2012_512_PubKey_Type() {
        super();
    }
    
    /**
     * The id must be _NULL_ or _PARAMS, and val must be of the class that encode casts to for that
     * id; neither is checked here.
     */
    public _gost2012_512_PubKey_Type(byte id, Asn1Type val) {  
        super();
        
        setElement(id, val);
    }
        
    public void decode(Asn1BerDecodeBuffer buffer, boolean explicit,
    int implLen) throws Asn1Exception, IOException {
        // The explicit and implLen arguments are not read, because the choice has no tag of its
        // own and only the alternative's tag selects the branch.
        Asn1Tag tag = new Asn1Tag();

        // Mark start position
        buffer.mark(8);

        // Decode length for implicit encoding
        int elemLen = buffer.decodeTagAndLength(tag);

        // Universal class, primitive form, number 5 is the ASN.1 NULL tag; reset rewinds to the
        // mark so the alternative reads the same tag and length again itself.
        if (tag.equals((short)0,(short)0,5)) {
            buffer.reset();
            setElement(_NULL_, new NULLParams());
            element.decode(buffer, true, elemLen);

        } else if (tag.equals((short)0,(short)32,16)) {
            // Form 32 with number 16 is the constructed SEQUENCE tag, the only other accepted
            // option.
            buffer.reset();
            setElement(_PARAMS,
                    new ru.ZalteVio.JCP.ASN.GostR3410_2012_PKISyntax.
                    GostR3410_2012_PublicKeyParameters());
            element.decode(buffer, true, elemLen);

        } else {
            // Any other tag throws before setElement runs, so a reused object keeps its earlier
            // choice.
            throw new Asn1InvalidChoiceOptionException(buffer, tag);
        }
    }
    
    public int encode(Asn1BerEncodeBuffer buffer, boolean explicit)
    throws Asn1Exception {
        int size = 0;
        switch (choiceID) {
            case _NULL_:
                size += ((NULLParams)getElement()).encode(buffer, true);
                break;

            case _PARAMS:
                size +=
                        ((GostR3410_2012_PublicKeyParameters)getElement()).
                        encode(buffer, true);
                break;

            default:
                // Reached when choiceID matches neither constant, for example when no alternative
                // was ever set.
                throw new Asn1InvalidChoiceOptionException();
        }      
        
        return size;
    }
    
    public void set_null_(NULLParams val) {
        setElement(_NULL_, val);
    }
    
    public void set_params(GostR3410_2012_PublicKeyParameters val) {
        setElement(_PARAMS, val);
    }  
    
    public String getElemName() {
        String name;
        switch (choiceID) {
            case _NULL_:
                name = "null_";
                break;

            case _PARAMS:
                name = "params";
                break;

            default:
                name = "UNDEFINED";
        }
        return name;
    }
}
