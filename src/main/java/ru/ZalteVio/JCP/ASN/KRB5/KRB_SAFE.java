/*
 * Maps a KRB_SAFE message to and from BER: an [APPLICATION 20] wrapper around a SEQUENCE of four
 * required fields, each held in a context-specific constructed tag from [0] to [3]. decode clears
 * the fields, then reads them strictly in tag order into new objects. encode writes them in
 * reverse so they come out in tag order. Nested types run their own decode and encode, so their
 * errors surface here unchanged.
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

public class KRB_SAFE extends Asn1Type {
    /**
     * Tag [0]. Like the other three fields it is required, so encode throws NullPointerException
     * if it is null.
     */
    public Asn1Integer pvno;
    public Asn1Integer msg_type;
    public KRB_SAFE_BODY safe_body;
    public Checksum cksum;

    // [APPLICATION 20], constructed
    public static final Asn1Tag TAG = new Asn1Tag((short) 64, (short) 32, 20);

    public KRB_SAFE() {
    }

    public KRB_SAFE(Asn1Integer pvno, Asn1Integer msg_type, KRB_SAFE_BODY safe_body, Checksum cksum) {
        this.pvno = pvno;
        this.msg_type = msg_type;
        this.safe_body = safe_body;
        this.cksum = cksum;
    }

    public KRB_SAFE(long pvno, long msg_type, KRB_SAFE_BODY safe_body, Checksum cksum) {
        this.pvno = new Asn1Integer(pvno);
        this.msg_type = new Asn1Integer(msg_type);
        this.safe_body = safe_body;
        this.cksum = cksum;
    }

    public void decode(Asn1BerDecodeBuffer buffer, boolean explicit, int implicitLength) throws Asn1Exception, IOException {
        if (explicit) {
            this.matchTag(buffer, TAG);
        }
        // The SEQUENCE header is matched even when explicit is false, and its length replaces
        // implicitLength, so a length passed by the caller is not used.
        implicitLength = this.matchTag(buffer, Asn1Tag.SEQUENCE);
        // Clearing first means a decode that throws partway leaves the later fields null instead
        // of holding values from an earlier message.
        this.init();
        Asn1BerDecodeContext context = new Asn1BerDecodeContext(buffer, implicitLength);
        IntHolder elemLength = new IntHolder();
        // Fields must come in the order [0], [1], [2], [3]; a missing or misplaced tag throws
        // Asn1MissingRequiredException. elemLength carries each tagged element's length into that
        // field's decode.
        if (!context.matchElemTag((short) 128, (short) 32, 0, elemLength, true)) {
            throw new Asn1MissingRequiredException(buffer);
        } else {
            this.pvno = new Asn1Integer();
            this.pvno.decode(buffer, true, elemLength.value);
            if (!context.matchElemTag((short) 128, (short) 32, 1, elemLength, true)) {
                throw new Asn1MissingRequiredException(buffer);
            } else {
                this.msg_type = new Asn1Integer();
                this.msg_type.decode(buffer, true, elemLength.value);
                if (!context.matchElemTag((short) 128, (short) 32, 2, elemLength, true)) {
                    throw new Asn1MissingRequiredException(buffer);
                } else {
                    this.safe_body = new KRB_SAFE_BODY();
                    this.safe_body.decode(buffer, true, elemLength.value);
                    if (!context.matchElemTag((short) 128, (short) 32, 3, elemLength, true)) {
                        throw new Asn1MissingRequiredException(buffer);
                    } else {
                        this.cksum = new Checksum();
                        this.cksum.decode(buffer, true, elemLength.value);
                        // Leftover content is rejected only when it starts with a field tag again,
                        // which means a duplicated or misordered field; any other tag is left
                        // unread without error.
                        if (!context.expired()) {
                            Asn1Tag tag = buffer.peekTag();
                            if (tag.equals((short) 128, (short) 32, 0) ||
                                tag.equals((short) 128, (short) 32, 1) ||
                                tag.equals((short) 128, (short) 32, 2) ||
                                tag.equals((short) 128, (short) 32, 3)) {
                                throw new Asn1SeqOrderException();
                            }
                        }
                    }
                }
            }
        }
    }

    public int encode(Asn1BerEncodeBuffer buffer, boolean explicit) throws Asn1Exception {
        int length = 0;
        // Each content is encoded before its own tag and length, starting with cksum, so the
        // buffer fills toward its start and [0] pvno ends up first. For pvno = 5 the INTEGER takes
        // 3 bytes and its [0] header 2 more, adding 5 to length.
        int elemLength = this.cksum.encode(buffer, true);
        length += elemLength;
        length += buffer.encodeTagAndLength((short) 128, (short) 32, 3, elemLength);
        elemLength = this.safe_body.encode(buffer, true);
        length += elemLength;
        length += buffer.encodeTagAndLength((short) 128, (short) 32, 2, elemLength);
        elemLength = this.msg_type.encode(buffer, true);
        length += elemLength;
        length += buffer.encodeTagAndLength((short) 128, (short) 32, 1, elemLength);
        elemLength = this.pvno.encode(buffer, true);
        length += elemLength;
        length += buffer.encodeTagAndLength((short) 128, (short) 32, 0, elemLength);
        // The SEQUENCE header is always written; only the outer application tag depends on
        // explicit. The returned count includes every header.
        length += buffer.encodeTagAndLength(Asn1Tag.SEQUENCE, length);
        if (explicit) {
            length += buffer.encodeTagAndLength(TAG, length);
        }

        return length;
    }

    public void init() {
        this.pvno = null;
        this.msg_type = null;
        this.safe_body = null;
        this.cksum = null;
    }
}
