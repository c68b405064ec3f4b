/*
 * Models a choice between a full certificate and an attribute certificate, carried under the
 * constructed context tags [0] and [1]. decode picks the alternative from the tag it reads, stores
 * a new object of the matching class through setElement and lets that object decode its content.
 * encode switches on the stored choice id to add the same tag back, and getElemName maps that id
 * to a readable name.
 */
package ru.ZalteVio.JCP.ASN.PKIXOCSP;

import com.solnero.asn1j.runtime.Asn1BerDecodeBuffer;
import com.solnero.asn1j.runtime.Asn1BerEncodeBuffer;
import com.solnero.asn1j.runtime.Asn1Choice;
import com.solnero.asn1j.runtime.Asn1Exception;
import com.solnero.asn1j.runtime.Asn1InvalidChoiceOptionException;
import com.solnero.asn1j.runtime.Asn1Tag;
import com.solnero.asn1j.runtime.Asn1Type;

import java.io.IOException;

import ru.ZalteVio.JCP.ASN.CryptographicMessageSyntax.AttributeCertificate;
import ru.ZalteVio.JCP.ASN.PKIX1Explicit88.Certificate;

public class FullCertificate  extends Asn1Choice   {


    /**
     * Choice ids are 1 and 2 while the wire tags are [0] and [1]; for example, a [1] tag is
     * decoded into choice id 2, _ATTRIBUTECERT.
     */
    public final static byte _ATTRIBUTECERT = 2;

    public final static byte _CERTIFICATE = 1;


    public FullCertificate() { }

    public void decode(Asn1BerDecodeBuffer b, boolean explicit, int tlen) throws Asn1Exception, IOException {
        Asn1Tag implTag = new Asn1Tag();
        int implLen;

        // Marks the buffer before the header is read, then reads one tag and length; the length is
        // the size of the tagged content that the chosen element then decodes.
        b.mark(8);
        implLen = b.decodeTagAndLength(implTag);
        if ( implTag.equals((short) 128,
                            (short) 32,
                            0) ) {
            setElement( _CERTIFICATE, new Certificate());
            element.decode(b, true, implLen);
        } else if ( implTag.equals((short) 128,
                                   (short) 32,
                                   1) ) {
            setElement( _ATTRIBUTECERT, new AttributeCertificate());
            element.decode(b, true, implLen);
        } else {
            // Any tag other than [0] or [1] is reported as an invalid choice, and no element is
            // set.
            throw new Asn1InvalidChoiceOptionException(b, implTag);
        }

    }
    /**
     * The element is cast to the class that belongs to choiceID, so the stored object must match
     * its id; a choice that was never set reaches the default branch and throws.
     */
    public int encode(Asn1BerEncodeBuffer b, boolean explicit) throws Asn1Exception {
        int _tlen = 0;

        switch (choiceID) {
            case _CERTIFICATE:
                _tlen = ((Certificate)element).encode(b, true);
                _tlen += b.encodeTagAndLength((short) 128,
                                              (short) 32,
                                              0, _tlen);
                break;
            case _ATTRIBUTECERT:
                _tlen = ((AttributeCertificate)element).encode(b, true);
                _tlen += b.encodeTagAndLength((short) 128,
                                              (short) 32,
                                              1, _tlen);
                break;
            default:
                throw new Asn1InvalidChoiceOptionException();
        }

        return _tlen;

    }
    /**
     * Returns "UNDEFINED" when choiceID is neither of the two known ids, for instance before any
     * element has been set.
     */
    public String getElemName() {
        String str = "UNDEFINED";

        switch (choiceID) {
            case _CERTIFICATE:
                str = "certificate";
                break;
            case _ATTRIBUTECERT:
                str = "attributeCert";
                break;
            }

        return str;
    }
    /**
     * Sets the field of choice to _ATTRIBUTECERT
     *
     * @param p the value to set for _ATTRIBUTECERT.
     */
    public void set_attributeCert(AttributeCertificate p) {
        setElement( _ATTRIBUTECERT, p );
    }

    /**
     * Sets the field of choice to _CERTIFICATE
     *
     * @param p the value to set for _CERTIFICATE.
     */
    public void set_certificate(Certificate p) {
        setElement( _CERTIFICATE, p );
    }

    /**
     * The choice byte and the object are stored as given, with no check that they agree; encode
     * relies on them agreeing.
     */
    public FullCertificate(byte choice, Asn1Type p) {
        setElement(choice, p);
    }

}
