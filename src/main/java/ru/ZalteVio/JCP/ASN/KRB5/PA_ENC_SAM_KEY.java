/*
 * Wraps a single EncryptionKey as a BER SEQUENCE with one required [0] element, leaving the key's
 * own content to the EncryptionKey decode and encode methods.
 */
package ru.ZalteVio.JCP.ASN.KRB5;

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

public class PA_ENC_SAM_KEY extends Asn1Type {
    public EncryptionKey sam_key;

    public PA_ENC_SAM_KEY() {}

    public PA_ENC_SAM_KEY(EncryptionKey sam_key) {
        this.sam_key = sam_key;
    }

    public void decode(
            Asn1BerDecodeBuffer buffer, boolean explicit, int implicitLength)
            throws Asn1Exception, IOException {
        if (explicit) {
            implicitLength = this.matchTag(buffer, Asn1Tag.SEQUENCE);
        }

        // Clearing first leaves sam_key null when the [0] tag is missing and
        // Asn1MissingRequiredException is thrown.
        this.init();
        Asn1BerDecodeContext context = new Asn1BerDecodeContext(buffer, implicitLength);
        IntHolder elemLength = new IntHolder();
        if (!context.matchElemTag((short) 128, (short) 32, 0, elemLength, true)) {
            throw new Asn1MissingRequiredException(buffer);
        } else {
            this.sam_key = new EncryptionKey();
            this.sam_key.decode(buffer, true, elemLength.value);
            // Extra content is tolerated unless it starts with another [0], a second key, which
            // raises Asn1SeqOrderException.
            if (!context.expired()) {
                Asn1Tag tag = buffer.peekTag();
                if (tag.equals((short) 128, (short) 32, 0)) {
                    throw new Asn1SeqOrderException();
                }
            }

        }
    }


    public int encode(Asn1BerEncodeBuffer buffer, boolean explicit)
            throws Asn1Exception {
        int length = 0;
        // sam_key must be non-null. The result is the key's encoding plus its [0] header, plus the
        // SEQUENCE header when explicit is true.
        int elemLength = this.sam_key.encode(buffer, true);
        length += elemLength;
        length += buffer.encodeTagAndLength((short) 128, (short) 32,
                0, elemLength);
        if (explicit) {
            length += buffer.encodeTagAndLength(Asn1Tag.SEQUENCE, length);
        }

        return length;
    }

    public void init() {
        this.sam_key = null;
    }
}
