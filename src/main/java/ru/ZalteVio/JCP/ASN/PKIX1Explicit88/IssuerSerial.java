/*
 * Maps a BER SEQUENCE of three components: a required GeneralNames issuer, a required serial
 * number and an optional unique identifier. decode reads them in that order from a context bounded
 * by the sequence's content length. encode writes them last-first because the encode buffer fills
 * backwards, so the output still reads issuer, serial, UID. The three public fields are the shared
 * state: decode resets them through init before filling them, and encode expects issuer and
 * serialNumber to be set.
 */
package ru.ZalteVio.JCP.ASN.PKIX1Explicit88;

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

import ru.ZalteVio.JCP.ASN.CertificateExtensions.GeneralNames;

public class IssuerSerial extends Asn1Type {
    public IssuerSerial() {
    }

    public void decode(Asn1BerDecodeBuffer buffer, boolean explicit, int implicitLength) throws Asn1Exception, IOException {
        IntHolder elemLength = new IntHolder();
        if (explicit) {
            implicitLength = this.matchTag(buffer, Asn1Tag.SEQUENCE);
        }

        this.init();
        Asn1BerDecodeContext context = new Asn1BerDecodeContext(buffer, implicitLength);
        // Tag (universal, constructed, 16) is a SEQUENCE, the framing GeneralNames uses; if the
        // first element has any other tag, the required issuer counts as missing.
        if (!context.matchElemTag((short)0, (short)32, 16, elemLength, false)) {
            throw new Asn1MissingRequiredException(buffer);
        } else {
            this.issuer = new GeneralNames();
            this.issuer.decode(buffer, true, elemLength.value);
            // Universal primitive tag 2 is INTEGER, the form the serial number is read in; without
            // it decoding stops with a missing-element error.
            if (!context.matchElemTag((short)0, (short)0, 2, elemLength, false)) {
                throw new Asn1MissingRequiredException(buffer);
            } else {
                this.serialNumber = new CertificateSerialNumber();
                this.serialNumber.decode(buffer, true, elemLength.value);
                // Tag 3 is BIT STRING; when it is absent, issuerUID keeps the null that init gave
                // it and decoding carries on.
                if (context.matchElemTag((short)0, (short)0, 3, elemLength, false)) {
                    this.issuerUID = new UniqueIdentifier();
                    this.issuerUID.decode(buffer, true, elemLength.value);
                }

                // Leftover content that starts with one of the three tags already consumed means a
                // repeated or out-of-order element, so it is rejected; a trailing element with any
                // other tag passes without error and is left unread.
                if (!context.expired()) {
                    Asn1Tag tag = buffer.peekTag();
                    if (tag.equals((short)0, (short)32, 16) || tag.equals((short)0, (short)0, 2) || tag.equals((short)0, (short)0, 3)) {
                        throw new Asn1SeqOrderException();
                    }
                }

            }
        }
    }

    public int encode(Asn1BerEncodeBuffer buffer, boolean explicit) throws Asn1Exception {
        int length = 0;
        if (this.issuerUID != null) {
            length += this.issuerUID.encode(buffer, true);
        }

        // issuer and serialNumber are required and have no null check, so a null in either fails
        // when encode calls it.
        length += this.serialNumber.encode(buffer, true);
        length += this.issuer.encode(buffer, true);
        if (explicit) {
            length += buffer.encodeTagAndLength(Asn1Tag.SEQUENCE, length);
        }

        return length;
    }

    public void init() {
        this.issuer = null;
        this.serialNumber = null;
        this.issuerUID = null;
    }

    public IssuerSerial(GeneralNames issuer, CertificateSerialNumber serialNumber, UniqueIdentifier issuerUID) {
        this.issuer = issuer;
        this.serialNumber = serialNumber;
        this.issuerUID = issuerUID;
    }

    public IssuerSerial(GeneralNames issuer, CertificateSerialNumber serialNumber) {
        this.issuer = issuer;
        this.serialNumber = serialNumber;
    }

    public GeneralNames issuer;
    public CertificateSerialNumber serialNumber;
    public UniqueIdentifier issuerUID;
}
