/*
 * Maps one entry, a BER SEQUENCE holding a required [0] INTEGER lr_type and a required [1]
 * KerberosTime lr_value. decode clears both fields and reads them strictly in tag order. encode
 * writes lr_value before lr_type so that the buffer, which fills back to front, ends up in tag
 * order. LastReq decodes and encodes its list through these same two methods.
 */
package ru.ZalteVio.JCP.ASN.KRB5;

import com.solnero.asn1j.runtime.Asn1BerDecodeBuffer;
import com.solnero.asn1j.runtime.Asn1BerDecodeContext;
import com.solnero.asn1j.runtime.Asn1BerEncodeBuffer;
import com.solnero.asn1j.runtime.Asn1Exception;
import com.solnero.asn1j.runtime.Asn1Integer;
import com.solnero.asn1j.runtime.Asn1MissingRequiredException;
import com.solnero.asn1j.runtime.Asn1SeqOrderException;
import com.solnero.asn1j.runtime.Asn1Tag;
import com.solnero.asn1j.runtime.Asn1Type;
import com.solnero.asn1j.runtime.IntHolder;

import java.io.IOException;

public class LastReq_element extends Asn1Type {
    public Asn1Integer lr_type;
    public KerberosTime lr_value;

    public LastReq_element() {
    }

    public LastReq_element(Asn1Integer lr_type, KerberosTime lr_value) {
        this.lr_type = lr_type;
        this.lr_value = lr_value;
    }

    /**
     * The string goes unchanged to the KerberosTime constructor.
     */
    public LastReq_element(long lr_type, String lr_value) {
        this.lr_type = new Asn1Integer(lr_type);
        this.lr_value = new KerberosTime(lr_value);
    }

    public void decode(Asn1BerDecodeBuffer buffer, boolean explicit, int implicitLength) throws Asn1Exception, IOException {
        if (explicit) {
            implicitLength = this.matchTag(buffer, Asn1Tag.SEQUENCE);
        }
        // Both fields are nulled first. If tag [1] is missing, lr_value stays null while lr_type
        // keeps the value just read.
        this.init();
        Asn1BerDecodeContext context = new Asn1BerDecodeContext(buffer, implicitLength);
        IntHolder elemLength = new IntHolder();
        if (!context.matchElemTag((short) 128, (short) 32, 0, elemLength, true)) {
            throw new Asn1MissingRequiredException(buffer);
        } else {
            this.lr_type = new Asn1Integer();
            this.lr_type.decode(buffer, true, elemLength.value);
            if (!context.matchElemTag((short) 128, (short) 32, 1, elemLength, true)) {
                throw new Asn1MissingRequiredException(buffer);
            } else {
                this.lr_value = new KerberosTime();
                this.lr_value.decode(buffer, true, elemLength.value);
                // Leftover bytes are rejected only when they start with [0] or [1], meaning a
                // repeated field; other trailing tags pass unread.
                if (!context.expired()) {
                    Asn1Tag tag = buffer.peekTag();
                    if (tag.equals((short) 128, (short) 32, 0) || tag.equals((short) 128, (short) 32, 1)) {
                        throw new Asn1SeqOrderException();
                    }
                }

            }
        }
    }

    public int encode(Asn1BerEncodeBuffer buffer, boolean explicit) throws Asn1Exception {
        int length = 0;
        // Both fields must be non-null here. For lr_type = 1 the INTEGER takes 3 bytes and its [0]
        // header 2 more, so 5 is added to length.
        int elemLength = this.lr_value.encode(buffer, true);
        length += elemLength;
        length += buffer.encodeTagAndLength((short) 128, (short) 32, 1, elemLength);
        elemLength = this.lr_type.encode(buffer, true);
        length += elemLength;
        length += buffer.encodeTagAndLength((short) 128, (short) 32, 0, elemLength);
        if (explicit) {
            length += buffer.encodeTagAndLength(Asn1Tag.SEQUENCE, length);
        }

        return length;
    }

    public void init() {
        this.lr_type = null;
        this.lr_value = null;
    }
}
