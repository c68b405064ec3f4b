/*
 * Models a SEQUENCE holding a required sequence of OtherCertID entries and an optional sequence of
 * policy information. Both parts are SEQUENCEs, so decode tells them apart only by position: the
 * first SEQUENCE always becomes certs, and a second one becomes policies. encode writes policies
 * first, when present, and then certs, so the backward-filling buffer puts certs first.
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

public class OtherSigningCertificate extends Asn1Type {
    public OtherSigningCertificate() {
    }

    public void decode(Asn1BerDecodeBuffer buffer, boolean explicit, int implicitLength) throws Asn1Exception, IOException {
        IntHolder elemLength = new IntHolder();
        if (explicit) {
            implicitLength = this.matchTag(buffer, Asn1Tag.SEQUENCE);
        }

        this.init();
        Asn1BerDecodeContext context = new Asn1BerDecodeContext(buffer, implicitLength);
        // If there is no leading SEQUENCE, the required certs list is absent.
        if (!context.matchElemTag((short)0, (short)32, 16, elemLength, false)) {
            throw new Asn1MissingRequiredException(buffer);
        } else {
            this.certs = new _SeqOfOtherCertID();
            this.certs.decode(buffer, true, elemLength.value);
            // policies shares the SEQUENCE tag with certs, so any SEQUENCE that follows certs is
            // decoded as policies.
            if (context.matchElemTag((short)0, (short)32, 16, elemLength, false)) {
                this.policies = new _SeqOfPolicyInformation();
                this.policies.decode(buffer, true, elemLength.value);
            }

            // A third SEQUENCE cannot belong to either field, so it is reported as out of order.
            if (!context.expired()) {
                Asn1Tag tag = buffer.peekTag();
                if (tag.equals((short)0, (short)32, 16)) {
                    throw new Asn1SeqOrderException();
                }
            }

        }
    }

    public int encode(Asn1BerEncodeBuffer buffer, boolean explicit) throws Asn1Exception {
        int length = 0;
        if (this.policies != null) {
            length += this.policies.encode(buffer, true);
        }

        length += this.certs.encode(buffer, true);
        if (explicit) {
            length += buffer.encodeTagAndLength(Asn1Tag.SEQUENCE, length);
        }

        return length;
    }

    public void init() {
        this.certs = null;
        this.policies = null;
    }

    public OtherSigningCertificate(_SeqOfOtherCertID certs, _SeqOfPolicyInformation policies) {
        this.certs = certs;
        this.policies = policies;
    }

    /**
     * policies stays null here, and encode treats a null as absent and skips it.
     */
    public OtherSigningCertificate(_SeqOfOtherCertID certs) {
        this.certs = certs;
    }

    public _SeqOfOtherCertID certs;
    public _SeqOfPolicyInformation policies;
}
