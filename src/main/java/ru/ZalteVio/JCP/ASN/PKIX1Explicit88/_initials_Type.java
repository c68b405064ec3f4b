/*
 * Decodes and encodes a seven-way ASN.1 CHOICE of character string types. On decode the universal
 * tag picks the alternative, and on encode the stored choiceID does. Both directions enforce one
 * rule: getLength() must lie between 0 and 32768 inclusive, or else Asn1ConsVioException is
 * thrown. decode peeks at the tag and length, rewinds, and lets the chosen string read its
 * complete encoding. encode validates first, then writes and returns the byte count. The current
 * alternative lives in the inherited choiceID and element, which decode, the setters or the
 * two-argument constructor fill.
 */
package ru.ZalteVio.JCP.ASN.PKIX1Explicit88;

import com.solnero.asn1j.runtime.Asn1BMPString;
import com.solnero.asn1j.runtime.Asn1BerDecodeBuffer;
import com.solnero.asn1j.runtime.Asn1BerEncodeBuffer;
import com.solnero.asn1j.runtime.Asn1Choice;
import com.solnero.asn1j.runtime.Asn1ConsVioException;
import com.solnero.asn1j.runtime.Asn1Exception;
import com.solnero.asn1j.runtime.Asn1IA5String;
import com.solnero.asn1j.runtime.Asn1InvalidChoiceOptionException;
import com.solnero.asn1j.runtime.Asn1NumericString;
import com.solnero.asn1j.runtime.Asn1PrintableString;
import com.solnero.asn1j.runtime.Asn1T61String;
import com.solnero.asn1j.runtime.Asn1Tag;
import com.solnero.asn1j.runtime.Asn1Type;
import com.solnero.asn1j.runtime.Asn1UTF8String;
import com.solnero.asn1j.runtime.Asn1UniversalString;

import java.io.IOException;

public class _initials_Type extends Asn1Choice {
    
    /**
     * These choice ids are stored in choiceID: decode assigns them from the tag, and encode and
     * getElemName switch on them.
     */
    public static final byte _UTF8STRING = 1;
    public static final byte _NUMERICSTRING = 2;
    public static final byte _PRINTABLESTRING = 3;
    public static final byte _TELETEXSTRING = 4;
    public static final byte _IA5STRING = 5;
    public static final byte _UNIVERSALSTRING = 6;
    public static final byte _BMPSTRING = 7;
    
    public _initials_Type() {
        super();
    }
    
    /**
     * id must be one of the seven constants and val must be of the string class that encode casts
     * to for it; neither is checked here.
     */
    public _initials_Type(byte id, Asn1Type val) {  
        super();
        
        setElement(id, val);
    }
        
    /**
     * Tags are compared in order against seven universal primitive string tags, and the first
     * match wins. The explicit and implLen arguments are not read.
     */
    public void decode(Asn1BerDecodeBuffer buffer, boolean explicit,
    int implLen) throws Asn1Exception, IOException {
        // The mark set before the tag is read lets each branch reset and pass the whole encoding,
        // tag included, to the chosen string.
        Asn1Tag tag = new Asn1Tag();

        // Mark start position
        buffer.mark(8);

        // Decode length for implicit encoding
        int elemLen = buffer.decodeTagAndLength(tag);

        // Tag 12 is UTF8String. The remaining branches match 18 NumericString, 19 PrintableString,
        // 20 TeletexString, 22 IA5String, 28 UniversalString and 30 BMPString.
        if (tag.equals((short)0,(short)0,12)) {
            buffer.reset();
            setElement(_UTF8STRING, new Asn1UTF8String());
            // The string decodes from the rewound position with explicit set, so it reads the same
            // tag and length that the peek just consumed.
            element.decode(buffer, true, elemLen);
            // The bound is checked only after the whole value has been read, so an oversize string
            // is already consumed from the buffer when the exception is thrown. A length of 32768
            // passes and 32769 throws.
            if ((((Asn1UTF8String )element).getLength() < 0) ||
            (((Asn1UTF8String )element).getLength() > 32768)) {
                // The exception carries the field name and the actual length; element already
                // holds the rejected value here, because setElement ran first.
                throw new Asn1ConsVioException("utf8String.getLength()",
                ((Asn1UTF8String )element).getLength());
            }
            

        } else if (tag.equals((short)0,(short)0,18)) {
            buffer.reset();
            setElement(_NUMERICSTRING, new Asn1NumericString());
            element.decode(buffer, true, elemLen);
            if ((((Asn1NumericString )element).getLength() < 0) ||
            (((Asn1NumericString )element).getLength() > 32768)) {
                throw new Asn1ConsVioException("numericString.getLength()",
                ((Asn1NumericString )element).getLength());
            }
            

        } else if (tag.equals((short)0,(short)0,19)) {
            buffer.reset();
            setElement(_PRINTABLESTRING, new Asn1PrintableString());
            element.decode(buffer, true, elemLen);
            if ((((Asn1PrintableString )element).getLength() < 0) ||
            (((Asn1PrintableString )element).getLength() > 32768)) {
                throw new Asn1ConsVioException("printableString.getLength()",
                ((Asn1PrintableString )element).getLength());
            }
            

        } else if (tag.equals((short)0,(short)0,20)) {
            // T61String is the runtime class used for this option, which is why the id is
            // _TELETEXSTRING and the name is teletexString.
            buffer.reset();
            setElement(_TELETEXSTRING, new Asn1T61String());
            element.decode(buffer, true, elemLen);
            if ((((Asn1T61String )element).getLength() < 0) ||
            (((Asn1T61String )element).getLength() > 32768)) {
                throw new Asn1ConsVioException("teletexString.getLength()",
                ((Asn1T61String )element).getLength());
            }
            

        } else if (tag.equals((short)0,(short)0,22)) {
            buffer.reset();
            setElement(_IA5STRING, new Asn1IA5String());
            element.decode(buffer, true, elemLen);
            if ((((Asn1IA5String )element).getLength() < 0) ||
            (((Asn1IA5String )element).getLength() > 32768)) {
                throw new Asn1ConsVioException("ia5String.getLength()",
                ((Asn1IA5String )element).getLength());
            }
            

        } else if (tag.equals((short)0,(short)0,28)) {
            buffer.reset();
            setElement(_UNIVERSALSTRING, new Asn1UniversalString());
            element.decode(buffer, true, elemLen);
            if ((((Asn1UniversalString )element).getLength() < 0) ||
            (((Asn1UniversalString )element).getLength() > 32768)) {
                throw new Asn1ConsVioException("universalString.getLength()",
                ((Asn1UniversalString )element).getLength());
            }
            

        } else if (tag.equals((short)0,(short)0,30)) {
            buffer.reset();
            setElement(_BMPSTRING, new Asn1BMPString());
            element.decode(buffer, true, elemLen);
            if ((((Asn1BMPString )element).getLength() < 0) ||
            (((Asn1BMPString )element).getLength() > 32768)) {
                throw new Asn1ConsVioException("bmpString.getLength()",
                ((Asn1BMPString )element).getLength());
            }
            

        } else {
            // An unlisted tag throws before setElement runs, leaving any earlier choice in place.
            throw new Asn1InvalidChoiceOptionException(buffer, tag);
        }
    }
    
    /**
     * Every branch validates before it writes, so a bad length throws before any bytes of this
     * choice reach the buffer.
     */
    public int encode(Asn1BerEncodeBuffer buffer, boolean explicit)
    throws Asn1Exception {
        int size = 0;
        switch (choiceID) {
            case _UTF8STRING:
                // getElement is cast according to choiceID, so an element whose class differs from
                // the one the id implies raises ClassCastException here rather than a choice
                // error.
                if ((((Asn1UTF8String)getElement()).getLength() < 0) ||
                (((Asn1UTF8String)getElement()).getLength() > 32768)) {
                    throw new Asn1ConsVioException("utf8String.getLength()",
                    ((Asn1UTF8String)getElement()).getLength());
                }
                
                // The string encodes with its own tag, and the byte count it returns becomes the
                // size of the whole choice, since the choice adds no tag.
                size += ((Asn1UTF8String)getElement()).encode(buffer, true);
                break;

            case _NUMERICSTRING:
                if ((((Asn1NumericString)getElement()).getLength() < 0) ||
                (((Asn1NumericString)getElement()).getLength() > 32768)) {
                    throw new Asn1ConsVioException("numericString.getLength()",
                    ((Asn1NumericString)getElement()).getLength());
                }
                
                size += ((Asn1NumericString)getElement()).encode(buffer, true);
                break;

            // For example, a PrintableString whose getLength() is 40000 is rejected here, while
            // one of 32768 is written.
            case _PRINTABLESTRING:
                if ((((Asn1PrintableString)getElement()).getLength() < 0) ||
                (((Asn1PrintableString)getElement()).getLength() > 32768)) {
                    throw new Asn1ConsVioException("printableString.getLength()",
                    ((Asn1PrintableString)getElement()).getLength());
                }
                
                size +=
                        ((Asn1PrintableString)getElement()).encode(buffer, true);
                break;

            case _TELETEXSTRING:
                if ((((Asn1T61String)getElement()).getLength() < 0) ||
                (((Asn1T61String)getElement()).getLength() > 32768)) {
                    throw new Asn1ConsVioException("teletexString.getLength()",
                    ((Asn1T61String)getElement()).getLength());
                }
                
                size += ((Asn1T61String)getElement()).encode(buffer, true);
                break;

            case _IA5STRING:
                if ((((Asn1IA5String)getElement()).getLength() < 0) ||
                (((Asn1IA5String)getElement()).getLength() > 32768)) {
                    throw new Asn1ConsVioException("ia5String.getLength()",
                    ((Asn1IA5String)getElement()).getLength());
                }
                
                size += ((Asn1IA5String)getElement()).encode(buffer, true);
                break;

            case _UNIVERSALSTRING:
                if ((((Asn1UniversalString)getElement()).getLength() < 0) ||
                (((Asn1UniversalString)getElement()).getLength() > 32768)) {
                    throw new Asn1ConsVioException("universalString.getLength()",
                    ((Asn1UniversalString)getElement()).getLength());
                }
                
                size +=
                        ((Asn1UniversalString)getElement()).encode(buffer, true);
                break;

            case _BMPSTRING:
                if ((((Asn1BMPString)getElement()).getLength() < 0) ||
                (((Asn1BMPString)getElement()).getLength() > 32768)) {
                    throw new Asn1ConsVioException("bmpString.getLength()",
                    ((Asn1BMPString)getElement()).getLength());
                }
                
                size += ((Asn1BMPString)getElement()).encode(buffer, true);
                break;

            // Reached when choiceID is none of the seven ids, for example when no alternative was
            // ever set.
            default:
                throw new Asn1InvalidChoiceOptionException();
        }      
        
        return size;
    }
    
    /**
     * Each setter replaces the current alternative without checking the length bound, which is
     * enforced only when encoding.
     */
    public void set_utf8String(Asn1UTF8String val) {
        setElement(_UTF8STRING, val);
    }
    
    public void set_numericString(Asn1NumericString val) {
        setElement(_NUMERICSTRING, val);
    }
    
    public void set_printableString(Asn1PrintableString val) {
        setElement(_PRINTABLESTRING, val);
    }
    
    public void set_teletexString(Asn1T61String val) {
        setElement(_TELETEXSTRING, val);
    }
    
    public void set_ia5String(Asn1IA5String val) {
        setElement(_IA5STRING, val);
    }
    
    public void set_universalString(Asn1UniversalString val) {
        setElement(_UNIVERSALSTRING, val);
    }
    
    public void set_bmpString(Asn1BMPString val) {
        setElement(_BMPSTRING, val);
    }  
    
    /**
     * Returns the field name of the current alternative, matching the names used in the constraint
     * messages, or UNDEFINED when none is set.
     */
    public String getElemName() {
        String name;
        switch (choiceID) {
            case _UTF8STRING:
                name = "utf8String";
                break;

            case _NUMERICSTRING:
                name = "numericString";
                break;

            case _PRINTABLESTRING:
                name = "printableString";
                break;

            case _TELETEXSTRING:
                name = "teletexString";
                break;

            case _IA5STRING:
                name = "ia5String";
                break;

            case _UNIVERSALSTRING:
                name = "universalString";
                break;

            case _BMPSTRING:
                name = "bmpString";
                break;

            default:
                name = "UNDEFINED";
        }
        return name;
    }
}
