/*
 * Decodes and encodes a BER SEQUENCE made of a required identifier and an optional hash. decode
 * first clears both fields through init and requires a universal constructed SEQUENCE tag for the
 * identifier. It then decodes the hash only if the next tag is OCTET STRING or SEQUENCE. encode
 * writes the components last to first, so the SEQUENCE header can be put in front with the summed
 * length.
 */
package ru.ZalteVio.JCP.ASN.ETS_ElectronicSignatureFormats_97Syntax;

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

import ru.ZalteVio.JCP.ASN.PKIX1Explicit88.OtherHash;

public class OcspResponsesID extends Asn1Type {
    public OcspIdentifier ocspIdentifier;
    public OtherHash ocspRepHash;

    public OcspResponsesID() {}

    public void decode(Asn1BerDecodeBuffer buffer, boolean explicit, int implicitLength) throws Asn1Exception, IOException {
        // When explicit is false, the caller has already consumed the outer tag and passes the
        // content length as implicitLength.
        int length = explicit ? matchTag(buffer, Asn1Tag.SEQUENCE) : implicitLength;
        init();
        Asn1BerDecodeContext context = new Asn1BerDecodeContext(buffer, length);
        IntHolder holder = new IntHolder();
        // The identifier is mandatory, so a missing or different tag here (universal class,
        // constructed, number 16) aborts decoding.
        if (!context.matchElemTag((short)0, (short)32, 16, holder, false)) {
            throw new Asn1MissingRequiredException(buffer);
        }
        ocspIdentifier = new OcspIdentifier();
        ocspIdentifier.decode(buffer, true, holder.value);
        if (!context.expired()) {
            Asn1Tag tag = buffer.peekTag();
            // Only universal tags 4 (OCTET STRING) and 16 (SEQUENCE) select the optional hash; any
            // other tag leaves ocspRepHash null.
            if (tag.equals((short)0, (short)0, 4) || tag.equals((short)0, (short)32, 16)) {
                ocspRepHash = new OtherHash();
                ocspRepHash.decode(buffer, true, holder.value);
            }
        }
        // A further SEQUENCE still left in the context means a component is repeated or out of
        // order, so decoding fails.
        if (!context.expired() && buffer.peekTag().equals((short)0, (short)32, 16)) {
            throw new Asn1SeqOrderException();
        }
    }

    public int encode(Asn1BerEncodeBuffer buffer, boolean explicit) throws Asn1Exception {
        int i = 0;
        // Components are written last first; a null hash is simply left out, but ocspIdentifier
        // must be set before encode is called.
        if (ocspRepHash != null)
            i += ocspRepHash.encode(buffer, true);
        i += ocspIdentifier.encode(buffer, true);
        // By this point i counts both components, so the SEQUENCE length covers exactly their
        // bytes.
        if (explicit)
            i += buffer.encodeTagAndLength(com.solnero.asn1j.runtime.Asn1Tag.SEQUENCE, i);
        return i;
    }

    public void init() {
        ocspIdentifier = null;
        ocspRepHash = null;
    }

    public OcspResponsesID(OcspIdentifier ocspIdentifier, OtherHash ocspRepHash) {
        this.ocspIdentifier = ocspIdentifier;
        this.ocspRepHash = ocspRepHash;
    }

    public OcspResponsesID(OcspIdentifier ocspIdentifier) {
        this.ocspIdentifier = ocspIdentifier;
    }
}
