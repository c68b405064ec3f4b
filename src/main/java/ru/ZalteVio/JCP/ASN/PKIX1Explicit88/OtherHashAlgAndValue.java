/*
 * Represents a SEQUENCE of an AlgorithmIdentifier followed by an OCTET STRING hash value, and both
 * are required. decode matches each tag in order against a context limited to the sequence's
 * content, and it fails if either one is missing. encode writes the value before the algorithm
 * because the buffer fills from the end, which gives algorithm-then-value order in the output. The
 * second constructor wraps a raw byte array in an OtherHashValue.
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

public class OtherHashAlgAndValue extends Asn1Type {
    public OtherHashAlgAndValue() {
    }

    public void decode(Asn1BerDecodeBuffer buffer, boolean explicit, int implicitLength) throws Asn1Exception, IOException {
        IntHolder elemLength = new IntHolder();
        if (explicit) {
            implicitLength = this.matchTag(buffer, Asn1Tag.SEQUENCE);
        }

        this.init();
        Asn1BerDecodeContext context = new Asn1BerDecodeContext(buffer, implicitLength);
        // The algorithm identifier is itself a SEQUENCE, so a first element with any other tag
        // makes it count as missing.
        if (!context.matchElemTag((short)0, (short)32, 16, elemLength, false)) {
            throw new Asn1MissingRequiredException(buffer);
        } else {
            this.hashAlgorithm = new AlgorithmIdentifier();
            this.hashAlgorithm.decode(buffer, true, elemLength.value);
            // Tag 4 is OCTET STRING, the form the hash value takes; if it is absent after the
            // algorithm, decoding fails.
            if (!context.matchElemTag((short)0, (short)0, 4, elemLength, false)) {
                throw new Asn1MissingRequiredException(buffer);
            } else {
                this.hashValue = new OtherHashValue();
                this.hashValue.decode(buffer, true, elemLength.value);
                // A repeated SEQUENCE or OCTET STRING after both fields signals an ordering error;
                // other leftover tags are not checked.
                if (!context.expired()) {
                    Asn1Tag tag = buffer.peekTag();
                    if (tag.equals((short)0, (short)32, 16) || tag.equals((short)0, (short)0, 4)) {
                        throw new Asn1SeqOrderException();
                    }
                }

            }
        }
    }

    public int encode(Asn1BerEncodeBuffer buffer, boolean explicit) throws Asn1Exception {
        int length = 0;
        // Neither field has a null check, so both must be set before encoding.
        length += this.hashValue.encode(buffer, true);
        length += this.hashAlgorithm.encode(buffer, true);
        if (explicit) {
            length += buffer.encodeTagAndLength(Asn1Tag.SEQUENCE, length);
        }

        return length;
    }

    public void init() {
        this.hashAlgorithm = null;
        this.hashValue = null;
    }

    public OtherHashAlgAndValue(AlgorithmIdentifier hashAlgorithm, OtherHashValue hashValue) {
        this.hashAlgorithm = hashAlgorithm;
        this.hashValue = hashValue;
    }

    public OtherHashAlgAndValue(AlgorithmIdentifier hashAlgorithm, byte[] hashValue) {
        this.hashAlgorithm = hashAlgorithm;
        this.hashValue = new OtherHashValue(hashValue);
    }

    public AlgorithmIdentifier hashAlgorithm;
    public OtherHashValue hashValue;
}
