/*
 * Converts a BER-encoded SEQUENCE of six context-tagged fields, [0] to [5], to public fields and
 * back, with an optional outer application tag. decode first clears every field with init, then
 * reads the fields in tag order into new objects. Tags [0] and [4] are required, and a leftover
 * known tag counts as out of order. encode writes the fields last to first and each header after
 * its contents, so the output is built from the end backward, and the summed lengths let the
 * SEQUENCE and outer headers wrap the total. The constructors set fields directly or build them
 * from raw bytes, time text and longs.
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

public class EncKrbPrivPart extends Asn1Type {
    /**
     * BER class bits 64 (application) and 32 (constructed) with tag number 28; this header is read
     * or written only when explicit is true.
     */
    public static final Asn1Tag TAG = new Asn1Tag((short)64, (short)32, 28);
    /**
     * user_data and s_address are required: decode throws if either is absent, and encode reads
     * both without a null check, so they must be set before encoding.
     */
    public Asn1OctetString user_data;
    public KerberosTime timestamp;
    public Asn1Integer usec;
    public Asn1Integer seq_number;
    public HostAddress s_address;
    public HostAddress r_address;

    public EncKrbPrivPart() {
    }

    public void decode(Asn1BerDecodeBuffer decodeBuffer, boolean explicit, int len) throws Asn1Exception, IOException {
        if (explicit) {
            this.matchTag(decodeBuffer, TAG);
        }

        // l1 is the SEQUENCE content length, and the decode context uses it to tell when the
        // fields end.
        int l1 = this.matchTag(decodeBuffer, Asn1Tag.SEQUENCE);
        // Clears optional values left by an earlier decode, so a field missing from this input
        // stays null instead of keeping stale data.
        this.init();
        Asn1BerDecodeContext decodeCtxt = new Asn1BerDecodeContext(decodeBuffer, l1);
        IntHolder lenHolder = new IntHolder();
        // 128 and 32 mean context-specific constructed [0], and true means explicit tagging, so
        // the inner decode is told to read its own universal tag within lenHolder.value bytes.
        if (decodeCtxt.matchElemTag((short)128, (short)32, 0, lenHolder, true)) {
            this.user_data = new Asn1OctetString();
            this.user_data.decode(decodeBuffer, true, lenHolder.value);
        } else {
            throw new Asn1MissingRequiredException(decodeBuffer);
        }

        if (decodeCtxt.matchElemTag((short)128, (short)32, 1, lenHolder, true)) {
            this.timestamp = new KerberosTime();
            this.timestamp.decode(decodeBuffer, true, lenHolder.value);
        }

        if (decodeCtxt.matchElemTag((short)128, (short)32, 2, lenHolder, true)) {
            this.usec = new Asn1Integer();
            this.usec.decode(decodeBuffer, true, lenHolder.value);
        }

        if (decodeCtxt.matchElemTag((short)128, (short)32, 3, lenHolder, true)) {
            this.seq_number = new Asn1Integer();
            this.seq_number.decode(decodeBuffer, true, lenHolder.value);
        }

        if (decodeCtxt.matchElemTag((short)128, (short)32, 4, lenHolder, true)) {
            this.s_address = new HostAddress();
            this.s_address.decode(decodeBuffer, true, lenHolder.value);
        } else {
            throw new Asn1MissingRequiredException(decodeBuffer);
        }

        if (decodeCtxt.matchElemTag((short)128, (short)32, 5, lenHolder, true)) {
            this.r_address = new HostAddress();
            this.r_address.decode(decodeBuffer, true, lenHolder.value);
        }

        // Catches a known tag that appears after its slot. For [0],[4],[2], tags 1 to 3 miss, [4]
        // matches, [5] misses, and the leftover [2] is thrown as a sequence-order error; unknown
        // tags are not checked here.
        if (!decodeCtxt.expired()) {
            Asn1Tag lastTag = decodeBuffer.peekTag();
            if (lastTag.equals((short)128, (short)32, 0) || lastTag.equals((short)128, (short)32, 1) || lastTag.equals((short)128, (short)32, 2) || lastTag.equals((short)128, (short)32, 3) || lastTag.equals((short)128, (short)32, 4) || lastTag.equals((short)128, (short)32, 5)) {
                throw new Asn1SeqOrderException();
            }
        }

    }

    /**
     * Returns the total bytes written, including the SEQUENCE header and the outer TAG header when
     * explicit is true.
     */
    public int encode(Asn1BerEncodeBuffer encodeBuffer, boolean explicit) throws Asn1Exception {
        int bytecount = 0;
        // each context tag wraps only the length of its own element
        int len;
        if (this.r_address != null) {
            len = this.r_address.encode(encodeBuffer, true);
            // For example, a 10-byte r_address gains a 2-byte [5] header (one tag byte, one
            // short-form length byte), giving 12.
            len += encodeBuffer.encodeTagAndLength((short)128, (short)32, 5, len);
            bytecount += len;
        }

        len = this.s_address.encode(encodeBuffer, true);
        len += encodeBuffer.encodeTagAndLength((short)128, (short)32, 4, len);
        bytecount += len;
        if (this.seq_number != null) {
            len = this.seq_number.encode(encodeBuffer, true);
            len += encodeBuffer.encodeTagAndLength((short)128, (short)32, 3, len);
            bytecount += len;
        }

        if (this.usec != null) {
            len = this.usec.encode(encodeBuffer, true);
            len += encodeBuffer.encodeTagAndLength((short)128, (short)32, 2, len);
            bytecount += len;
        }

        if (this.timestamp != null) {
            len = this.timestamp.encode(encodeBuffer, true);
            len += encodeBuffer.encodeTagAndLength((short)128, (short)32, 1, len);
            bytecount += len;
        }

        len = this.user_data.encode(encodeBuffer, true);
        len += encodeBuffer.encodeTagAndLength((short)128, (short)32, 0, len);
        bytecount += len;
        // The SEQUENCE header wraps the summed field lengths; the outer TAG then wraps the
        // sequence and its header.
        bytecount += encodeBuffer.encodeTagAndLength(Asn1Tag.SEQUENCE, bytecount);
        if (explicit) {
            bytecount += encodeBuffer.encodeTagAndLength(TAG, bytecount);
        }

        return bytecount;
    }

    /**
     * Nulls every field, so decode can rebuild the object from scratch.
     */
    public void init() {
        this.user_data = null;
        this.timestamp = null;
        this.usec = null;
        this.seq_number = null;
        this.s_address = null;
        this.r_address = null;
    }

    public EncKrbPrivPart(Asn1OctetString user_data, KerberosTime timestamp, Asn1Integer usec, Asn1Integer seq_number, HostAddress s_address, HostAddress r_address) {
        this.user_data = user_data;
        this.timestamp = timestamp;
        this.usec = usec;
        this.seq_number = seq_number;
        this.s_address = s_address;
        this.r_address = r_address;
    }

    /**
     * Sets only the required fields; the optional ones stay null, so encode omits them.
     */
    public EncKrbPrivPart(Asn1OctetString user_data, HostAddress s_address) {
        this.user_data = user_data;
        this.s_address = s_address;
    }

    /**
     * Wraps the raw values, so timestamp, usec and seq_number are always encoded with this
     * constructor.
     */
    public EncKrbPrivPart(byte[] user_data, String timestamp, long usec, long seq_number, HostAddress s_address, HostAddress r_address) {
        this.user_data = new Asn1OctetString(user_data);
        this.timestamp = new KerberosTime(timestamp);
        this.usec = new Asn1Integer(usec);
        this.seq_number = new Asn1Integer(seq_number);
        this.s_address = s_address;
        this.r_address = r_address;
    }

    public EncKrbPrivPart(byte[] user_data, HostAddress s_address) {
        this.user_data = new Asn1OctetString(user_data);
        this.s_address = s_address;
    }
}
