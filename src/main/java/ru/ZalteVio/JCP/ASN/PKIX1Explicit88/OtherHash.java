/*
 * A two-way CHOICE between a bare hash value, with id 1, and an algorithm-plus-value sequence,
 * with id 2. decode chooses the alternative from the outer tag alone. encode and getElemName
 * dispatch on choiceID, which setElement records together with the element. The setters and the
 * two-argument constructor are the ways to make the choice before encoding.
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

public class OtherHash extends Asn1Choice {
    public static final byte _SHA1HASH = 1;
    public static final byte _OTHERHASH = 2;

    public OtherHash() {
    }

    public void decode(Asn1BerDecodeBuffer buffer, boolean explicit, int implicitLength) throws Asn1Exception, IOException {
        Asn1Tag tag = new Asn1Tag();
        // The mark lets the tag and length be read only to choose the branch. reset then rewinds,
        // so the chosen element, decoded with explicit set, reads its own tag again.
        buffer.mark(8);
        implicitLength = buffer.decodeTagAndLength(tag);
        // An OCTET STRING selects the sha1Hash form, and a constructed SEQUENCE selects otherHash.
        if (tag.equals((short)0, (short)0, 4)) {
            buffer.reset();
            OtherHashValue sha1Hash = new OtherHashValue();
            this.setElement((byte)1, sha1Hash);
            this.element.decode(buffer, true, implicitLength);
        } else if (tag.equals((short)0, (short)32, 16)) {
            buffer.reset();
            OtherHashAlgAndValue otherHash = new OtherHashAlgAndValue();
            this.setElement((byte)2, otherHash);
            this.element.decode(buffer, true, implicitLength);
        } else {
            // Any other tag matches neither alternative, so decoding fails before any element is
            // set.
            throw new Asn1InvalidChoiceOptionException(buffer, tag);
        }
    }

    public int encode(Asn1BerEncodeBuffer buffer, boolean explicit) throws Asn1Exception {
        int length = 0;
        switch(this.choiceID) {
            case 1:
                length += ((OtherHashValue)this.getElement()).encode(buffer, true);
                break;
            case 2:
                length += ((OtherHashAlgAndValue)this.getElement()).encode(buffer, true);
                break;
            // A choiceID other than 1 or 2 has no alternative to encode, so encoding fails.
            default:
                throw new Asn1InvalidChoiceOptionException();
        }

        return length;
    }

    public String getElemName() {
        switch(this.choiceID) {
            case 1:
                return "sha1Hash";
            case 2:
                return "otherHash";
            default:
                return "UNDEFINED";
        }
    }

    public OtherHash(byte choiceId, Asn1Type element) {
        this.setElement(choiceId, element);
    }

    public void set_sha1Hash(OtherHashValue value) {
        this.setElement((byte)1, value);
    }

    public void set_otherHash(OtherHashAlgAndValue value) {
        this.setElement((byte)2, value);
    }
}
