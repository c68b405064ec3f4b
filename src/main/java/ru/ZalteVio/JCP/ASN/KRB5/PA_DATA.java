/*
 * Maps a BER SEQUENCE whose two required fields are numbered from [1], not [0]: an INTEGER
 * padata_type under [1] and an OCTET STRING pa_data under [2]. decode clears both fields, reads
 * them in tag order and then rejects a repeated tag. encode writes pa_data first so the buffer,
 * which fills back to front, puts [1] before [2].
 */
package ru.ZalteVio.JCP.ASN.KRB5;

import com.solnero.asn1j.runtime.Asn1BerDecodeBuffer;
import com.solnero.asn1j.runtime.Asn1BerDecodeContext;
import com.solnero.asn1j.runtime.Asn1BerEncodeBuffer;
import com.solnero.asn1j.runtime.Asn1Exception;
import com.solnero.asn1j.runtime.Asn1Integer;
import com.solnero.asn1j.runtime.Asn1MissingRequiredException;
import com.solnero.asn1j.runtime.Asn1OctetString;
import com.solnero.asn1j.runtime.Asn1SeqOrderException;
import com.solnero.asn1j.runtime.Asn1Tag;
import com.solnero.asn1j.runtime.Asn1Type;
import com.solnero.asn1j.runtime.IntHolder;

import java.io.IOException;

public class PA_DATA extends Asn1Type {
    public Asn1Integer padata_type;
    public Asn1OctetString pa_data;

    public PA_DATA() {
    }

    public PA_DATA(Asn1Integer padata_type, Asn1OctetString pa_data) {
        this.padata_type = padata_type;
        this.pa_data = pa_data;
    }

    public PA_DATA(long padata_type, byte[] pa_data) {
        this.padata_type = new Asn1Integer(padata_type);
        this.pa_data = new Asn1OctetString(pa_data);
    }

    public void decode(
            Asn1BerDecodeBuffer buffer, boolean explicit, int implicitLength)
            throws Asn1Exception, IOException {
        if (explicit) {
            implicitLength = this.matchTag(buffer, Asn1Tag.SEQUENCE);
        }

        this.init();
        Asn1BerDecodeContext context = new Asn1BerDecodeContext(buffer, implicitLength);
        IntHolder elemLength = new IntHolder();
        // Content that opens with [0], or that lacks [1], throws Asn1MissingRequiredException
        // before anything is read.
        if (!context.matchElemTag((short) 128, (short) 32, 1, elemLength, true)) {
            throw new Asn1MissingRequiredException(buffer);
        } else {
            this.padata_type = new Asn1Integer();
            this.padata_type.decode(buffer, true, elemLength.value);
            // pa_data is required too, so even an empty value must appear under [2]; leaving it
            // out is an error, not a null.
            if (!context.matchElemTag((short) 128, (short) 32, 2, elemLength, true)) {
                throw new Asn1MissingRequiredException(buffer);
            } else {
                this.pa_data = new Asn1OctetString();
                this.pa_data.decode(buffer, true, elemLength.value);
                // Only a repeated [1] or [2] is rejected among leftover bytes; a trailing [0] or
                // any other tag passes unread.
                if (!context.expired()) {
                    Asn1Tag tag = buffer.peekTag();
                    if (tag.equals((short) 128, (short) 32, 1) || tag.equals((short) 128, (short) 32, 2)) {
                        throw new Asn1SeqOrderException();
                    }
                }

            }
        }
    }


    public int encode(Asn1BerEncodeBuffer buffer, boolean explicit)
            throws Asn1Exception {
        int length = 0;
        // Both fields must be set, since each is encoded unconditionally. An empty pa_data takes 2
        // bytes (tag and zero length) and its [2] header 2 more, adding 4 to length.
        int elemLength = this.pa_data.encode(buffer, true);
        length += elemLength;
        length += buffer.encodeTagAndLength((short) 128, (short) 32,
                2, elemLength);
        elemLength = this.padata_type.encode(buffer, true);
        length += elemLength;
        length += buffer.encodeTagAndLength((short) 128, (short) 32, 1, elemLength);
        if (explicit) {
            length += buffer.encodeTagAndLength(Asn1Tag.SEQUENCE, length);
        }

        return length;
    }

    public void init() {
        this.padata_type = null;
        this.pa_data = null;
    }
}
