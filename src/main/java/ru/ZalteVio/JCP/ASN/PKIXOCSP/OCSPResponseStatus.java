/*
 * Wraps the OCSP response status ENUMERATED and allows only the listed codes. decode first reads
 * the value through Asn1Enumerated and then checks it. encode checks the value before anything is
 * written. Any other value raises Asn1InvalidEnumException in either direction.
 */
package ru.ZalteVio.JCP.ASN.PKIXOCSP;

import com.solnero.asn1j.runtime.Asn1BerDecodeBuffer;
import com.solnero.asn1j.runtime.Asn1BerEncodeBuffer;
import com.solnero.asn1j.runtime.Asn1Enumerated;
import com.solnero.asn1j.runtime.Asn1Exception;
import com.solnero.asn1j.runtime.Asn1InvalidEnumException;

import java.io.IOException;

/**
 * The ASN.1 type OCSPResponseStatus
 * ASN.1:
 *  ENUMERATED {
 *      successful        (0),
 *      malformedRequest  (1),
 *      internalError     (2),
 *      tryLater          (3),
 *      sigRequired       (5),
 *      unauthorized      (6) }
 * The value is checked on both decode and encode; 4 is not used.
 */
public class OCSPResponseStatus extends Asn1Enumerated {

    /**
     * These constants are the only values that check accepts.
     */
    public static final int successful = 0;
    public static final int malformedRequest = 1;
    public static final int internalError = 2;
    public static final int tryLater = 3;
    public static final int sigRequired = 5;
    public static final int unauthorized = 6;

    public OCSPResponseStatus() {
    }

    public OCSPResponseStatus(int val) {
        super(val);
    }

    public void decode(Asn1BerDecodeBuffer buffer, boolean explicit, int implicitLen)
            throws Asn1Exception, IOException {
        super.decode(buffer, explicit, implicitLen);
        // The check runs after super.decode, so an out-of-range value is read first; for example,
        // an encoded 7 decodes and then fails here with Asn1InvalidEnumException(7).
        check();
    }

    public int encode(Asn1BerEncodeBuffer buffer, boolean explicit)
            throws Asn1Exception {
        // Checking first means no bytes reach the buffer for a rejected value.
        check();
        return super.encode(buffer, explicit);
    }

    private void check() throws Asn1Exception {
        switch (value) {
            case successful:
            case malformedRequest:
            case internalError:
            case tryLater:
            case sigRequired:
            case unauthorized:
                break;
            default:
                throw new Asn1InvalidEnumException(value);
        }
    }
}
