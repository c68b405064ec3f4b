/*
 * Reads and writes a two-way ASN.1 CHOICE that holds either NULLParams or a
 * GostR3410_2001_PublicKeyParameters SEQUENCE. decode inspects the first tag, rewinds the buffer,
 * installs the matching alternative in the inherited element and lets it decode in full. encode
 * switches on choiceID and returns the number of bytes the selected alternative wrote, and the
 * setters or the two-argument constructor fill the same state.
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

import ru.ZalteVio.JCP.ASN.GostR3410_2001_PKISyntax.GostR3410_2001_PublicKeyParameters;

public class _gost94WithGostR34102001Sign_Type extends Asn1Choice {
    
    public static final byte _NULL_ = 1;
    public static final byte _PARAMS = 2;
    
    public _gost94WithGostR34102001Sign_Type() {
        super();
    }
    
    /**
     * Pairs the id with its value without checking them: encode later casts the element by id, so
     * a class that does not match the id fails there.
     */
    public _gost94WithGostR34102001Sign_Type(byte id, Asn1Type val) {  
        super();
        
        setElement(id, val);
    }
        
    public void decode(Asn1BerDecodeBuffer buffer, boolean explicit,
    int implLen) throws Asn1Exception, IOException {
        // Neither explicit nor implLen is consulted; the tag peeked below is the only thing that
        // decides the branch.
        Asn1Tag tag = new Asn1Tag();

        // Mark start position
        buffer.mark(8);

        // Decode length for implicit encoding
        int elemLen = buffer.decodeTagAndLength(tag);

        // A universal, primitive tag numbered 5 (ASN.1 NULL) selects NULLParams, and the reset
        // lets that value decode starting from its own tag.
        if (tag.equals((short)0,(short)0,5)) {
            buffer.reset();
            setElement(_NULL_, new NULLParams());
            element.decode(buffer, true, elemLen);

        } else if (tag.equals((short)0,(short)32,16)) {
            // A constructed universal tag 16, a SEQUENCE, selects the 2001 public key parameters.
            buffer.reset();
            setElement(_PARAMS,
                    new ru.ZalteVio.JCP.ASN.GostR3410_2001_PKISyntax.
                    GostR3410_2001_PublicKeyParameters());
            element.decode(buffer, true, elemLen);

        } else {
            // An unmatched tag throws without changing choiceID or element.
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
                        ((GostR3410_2001_PublicKeyParameters)getElement()).
                        encode(buffer, true);
                break;

            default:
                // Thrown when choiceID is neither _NULL_ nor _PARAMS, as for an object that was
                // never set or decoded.
                throw new Asn1InvalidChoiceOptionException();
        }      
        
        return size;
    }
    
    public void set_null_(NULLParams val) {
        setElement(_NULL_, val);
    }
    
    public void set_params(GostR3410_2001_PublicKeyParameters val) {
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
