/*
 * Restricts an ENUMERATED value to the four service codes 1 to 4 on both decode and encode.
 */
package ru.ZalteVio.JCP.ASN.Name_Service;

import com.solnero.asn1j.runtime.Asn1BerDecodeBuffer;
import com.solnero.asn1j.runtime.Asn1BerEncodeBuffer;
import com.solnero.asn1j.runtime.Asn1Enumerated;
import com.solnero.asn1j.runtime.Asn1Exception;
import com.solnero.asn1j.runtime.Asn1InvalidEnumException;

import java.io.IOException;

public class NSServiceType extends Asn1Enumerated {

    public static final int registerName = 1;
    public static final int deleteName = 2;
    public static final int checkName = 3;
    public static final int reserveName = 4;


    public NSServiceType() {
    }

    public void decode(Asn1BerDecodeBuffer __b, boolean __explicit, int implicitLen)
            throws Asn1Exception, IOException {

        // The base class reads the enumeration into value before it is checked.
        super.decode(__b, __explicit, implicitLen);

        // Only codes 1 to 4 are accepted; for example, 0 or 5 raises Asn1InvalidEnumException
        // after the bytes were consumed.
        switch(value) {
            case registerName:
            case deleteName:
            case checkName:
            case reserveName:
                break;
            default:
                throw new Asn1InvalidEnumException(value);
        }
    }

    public int encode(Asn1BerEncodeBuffer __b, boolean __explicit)
            throws Asn1Exception  {


        // Checked before writing, so a value outside 1 to 4 set through the int constructor fails
        // here rather than being encoded.
        switch(value) {
            case registerName:
            case deleteName:
            case checkName:
            case reserveName:
                break;
            default:
                throw new Asn1InvalidEnumException(value);
        }

        return super.encode(__b, __explicit);
    }


    /**
     * No range check happens here; an invalid code is caught only by encode.
     */
    public NSServiceType (int val) {
        super (val);
    }


}
