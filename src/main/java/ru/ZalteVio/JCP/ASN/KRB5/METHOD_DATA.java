/*
 * Maps a BER SEQUENCE with a required [0] INTEGER method_type and an optional [1] OCTET STRING
 * method_data. A null method_data stands for the absent optional part: decode leaves it null when
 * [1] is not next, and encode skips it when null. Fields are encoded last to first so the buffer,
 * which fills back to front, yields tag order.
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

public class METHOD_DATA extends Asn1Type {
    public Asn1Integer method_type;
    /**
     * Null means the [1] element is absent; the constructors that take only a type leave it null.
     */
    public Asn1OctetString method_data;

    public METHOD_DATA() {
    }

    public METHOD_DATA(Asn1Integer method_type, Asn1OctetString method_data) {
        this.method_type = method_type;
        this.method_data = method_data;
    }

    public METHOD_DATA(Asn1Integer method_type) {
        this.method_type = method_type;
    }

    public METHOD_DATA(long method_type, byte[] method_data) {
        this.method_type = new Asn1Integer(method_type);
        this.method_data = new Asn1OctetString(method_data);
    }

    public METHOD_DATA(long method_type) {
        this.method_type = new Asn1Integer(method_type);
    }

    public void decode(
            Asn1BerDecodeBuffer buffer, boolean explicit, int implicitLength)
            throws Asn1Exception, IOException {
        if (explicit) {
            implicitLength = this.matchTag(buffer, Asn1Tag.SEQUENCE);
        }

        // init resets method_data, so decoding again into the same object does not carry data over
        // from an earlier message when [1] is absent.
        this.init();
        Asn1BerDecodeContext context = new Asn1BerDecodeContext(buffer, implicitLength);
        IntHolder elemLength = new IntHolder();
        if (!context.matchElemTag((short) 128, (short) 32, 0, elemLength, true)) {
            throw new Asn1MissingRequiredException(buffer);
        } else {
            this.method_type = new Asn1Integer();
            this.method_type.decode(buffer, true, elemLength.value);
            // A non-matching tag here is not an error. The element counts as absent, and the
            // trailing check still runs.
            if (context.matchElemTag((short) 128, (short) 32, 1, elemLength, true)) {
                this.method_data = new Asn1OctetString();
                this.method_data.decode(buffer, true, elemLength.value);
            }

            // A following [0] or [1] means a duplicated or misordered field and is rejected; other
            // trailing tags are not read.
            if (!context.expired()) {
                Asn1Tag tag = buffer.peekTag();
                if (tag.equals((short) 128, (short) 32, 0) || tag.equals((short) 128, (short) 32, 1)) {
                    throw new Asn1SeqOrderException();
                }
            }

        }
    }

    public int encode(Asn1BerEncodeBuffer buffer, boolean explicit)
            throws Asn1Exception {
        int length = 0;
        int elemLength;
        // When method_data is null only [0] is written. For method_type = 2 that is a 3-byte
        // INTEGER plus a 2-byte [0] header, so encode returns 5 when explicit is false.
        if (this.method_data != null) {
            elemLength = this.method_data.encode(buffer, true);
            length += elemLength;
            length += buffer.encodeTagAndLength((short) 128, (short) 32,
                    1, elemLength);
        }

        elemLength = this.method_type.encode(buffer, true);
        length += elemLength;
        length += buffer.encodeTagAndLength((short) 128, (short) 32, 0, elemLength);
        if (explicit) {
            length += buffer.encodeTagAndLength(Asn1Tag.SEQUENCE, length);
        }

        return length;
    }

    public void init() {
        this.method_type = null;
        this.method_data = null;
    }
}
