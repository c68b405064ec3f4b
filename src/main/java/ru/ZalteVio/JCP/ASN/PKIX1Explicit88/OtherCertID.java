/*
 * Decodes and encodes a SEQUENCE holding a required OtherHash followed by an optional
 * IssuerSerial. OtherHash is a CHOICE, so decode cannot match one fixed tag for it: it peeks at
 * the next tag, accepts either an OCTET STRING or a SEQUENCE, and lets OtherHash pick the
 * alternative. encode writes issuerSerial first and the hash second, so the backward-filling
 * buffer yields the hash followed by the issuer serial.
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

public class OtherCertID extends Asn1Type {
    public OtherCertID() {
    }

    public void decode(Asn1BerDecodeBuffer buffer, boolean explicit, int implicitLength) throws Asn1Exception, IOException {
        IntHolder elemLength = new IntHolder();
        if (explicit) {
            implicitLength = this.matchTag(buffer, Asn1Tag.SEQUENCE);
        }

        this.init();
        Asn1BerDecodeContext context = new Asn1BerDecodeContext(buffer, implicitLength);
        // An empty body is rejected at once, because the hash is required.
        if (context.expired()) {
            throw new Asn1MissingRequiredException(buffer);
        } else {
            Asn1Tag tag = buffer.peekTag();
            // Tag 4 (OCTET STRING) and constructed tag 16 (SEQUENCE) are the only two forms
            // OtherHash decodes; any other tag means the required hash is absent.
            if (!tag.equals((short)0, (short)0, 4) && !tag.equals((short)0, (short)32, 16)) {
                throw new Asn1MissingRequiredException(buffer);
            } else {
                this.otherCertHash = new OtherHash();
                this.otherCertHash.decode(buffer, true, elemLength.value);
                // A SEQUENCE after the hash is taken as issuerSerial; without one, the field stays
                // null from init.
                if (context.matchElemTag((short)0, (short)32, 16, elemLength, false)) {
                    this.issuerSerial = new IssuerSerial();
                    this.issuerSerial.decode(buffer, true, elemLength.value);
                }

                // Only a further SEQUENCE after both fields counts as out of order; other trailing
                // tags are left unread.
                if (!context.expired()) {
                    tag = buffer.peekTag();
                    if (tag.equals((short)0, (short)32, 16)) {
                        throw new Asn1SeqOrderException();
                    }
                }

            }
        }
    }

    public int encode(Asn1BerEncodeBuffer buffer, boolean explicit) throws Asn1Exception {
        int length = 0;
        if (this.issuerSerial != null) {
            length += this.issuerSerial.encode(buffer, true);
        }

        length += this.otherCertHash.encode(buffer, true);
        if (explicit) {
            length += buffer.encodeTagAndLength(Asn1Tag.SEQUENCE, length);
        }

        return length;
    }

    public void init() {
        this.otherCertHash = null;
        this.issuerSerial = null;
    }

    public OtherCertID(OtherHash otherCertHash, IssuerSerial issuerSerial) {
        this.otherCertHash = otherCertHash;
        this.issuerSerial = issuerSerial;
    }

    public OtherCertID(OtherHash otherCertHash) {
        this.otherCertHash = otherCertHash;
    }

    public OtherHash otherCertHash;
    public IssuerSerial issuerSerial;
}
