/*
 * Pairs an object identifier with an open-type value whose syntax that identifier selects, as a
 * two-element BER SEQUENCE. decode requires both elements in order: the OBJECT IDENTIFIER first,
 * then any single element captured as raw open-type content. encode writes the open type before
 * the identifier because the buffer is filled back to front. It then puts the SEQUENCE header in
 * front when explicit is set.
 */
package ru.ZalteVio.JCP.ASN.ETS_ElectronicSignatureFormats_97Syntax;

import com.solnero.asn1j.runtime.Asn1BerDecodeBuffer;
import com.solnero.asn1j.runtime.Asn1BerDecodeContext;
import com.solnero.asn1j.runtime.Asn1BerEncodeBuffer;
import com.solnero.asn1j.runtime.Asn1Exception;
import com.solnero.asn1j.runtime.Asn1MissingRequiredException;
import com.solnero.asn1j.runtime.Asn1ObjectIdentifier;
import com.solnero.asn1j.runtime.Asn1OpenType;
import com.solnero.asn1j.runtime.Asn1SeqOrderException;
import com.solnero.asn1j.runtime.Asn1Tag;
import com.solnero.asn1j.runtime.Asn1Type;
import com.solnero.asn1j.runtime.IntHolder;

import java.io.IOException;

public class OtherRevRefs extends Asn1Type {
    public Asn1ObjectIdentifier otherRevRefType;
    public Asn1OpenType otherRevRefs;

    public OtherRevRefs() {}

    public void decode(Asn1BerDecodeBuffer buffer, boolean explicit, int implicitLength) throws Asn1Exception, IOException {
        int length = explicit ? matchTag(buffer, Asn1Tag.SEQUENCE) : implicitLength;
        init();
        Asn1BerDecodeContext context = new Asn1BerDecodeContext(buffer, length);
        IntHolder holder = new IntHolder();
        // Universal tag 6 is OBJECT IDENTIFIER; its absence throws because the type component is
        // required.
        if (!context.matchElemTag((short)0, (short)0, 6, holder, false)) {
            throw new Asn1MissingRequiredException(buffer);
        }
        otherRevRefType = new Asn1ObjectIdentifier();
        otherRevRefType.decode(buffer, true, holder.value);
        // If the SEQUENCE ends right after the identifier, the open-type value is missing, which
        // is also a required-element error.
        if (context.expired()) {
            throw new Asn1MissingRequiredException(buffer);
        }
        otherRevRefs = new Asn1OpenType();
        // An open type carries its own tag, so no length is passed in and the next complete
        // element is taken as it is.
        otherRevRefs.decode(buffer, true, 0);
        // Another OBJECT IDENTIFIER after the value means a repeated or misordered component.
        if (!context.expired() && buffer.peekTag().equals((short)0, (short)0, 6)) {
            throw new Asn1SeqOrderException();
        }
    }

    public int encode(Asn1BerEncodeBuffer buffer, boolean explicit) throws Asn1Exception {
        int i = 0;
        i += otherRevRefs.encode(buffer, true);
        i += otherRevRefType.encode(buffer, true);
        if (explicit)
            i += buffer.encodeTagAndLength(com.solnero.asn1j.runtime.Asn1Tag.SEQUENCE, i);
        return i;
    }

    public void init() {
        otherRevRefType = null;
        otherRevRefs = null;
    }

    public OtherRevRefs(Asn1ObjectIdentifier otherRevRefType, Asn1OpenType otherRevRefs) {
        this.otherRevRefType = otherRevRefType;
        this.otherRevRefs = otherRevRefs;
    }

    /**
     * Convenience form that builds the identifier from its arc values, for example {1, 2, 3}.
     */
    public OtherRevRefs(int oid[], Asn1OpenType otherRevRefs) {
        otherRevRefType = new Asn1ObjectIdentifier(oid);
        this.otherRevRefs = otherRevRefs;
    }
}
