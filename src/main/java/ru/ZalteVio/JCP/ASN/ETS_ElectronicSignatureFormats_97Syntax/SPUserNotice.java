/*
 * Decodes and encodes a SEQUENCE of two optional parts: a notice reference, which is itself a
 * SEQUENCE, and display text given as one of several string types. decode sets both fields to null
 * and then fills each one only when its tag appears, in order. encode writes whichever parts are
 * non-null, text before reference because the buffer is filled backwards. A notice with neither
 * part therefore encodes as an empty SEQUENCE.
 */
package ru.ZalteVio.JCP.ASN.ETS_ElectronicSignatureFormats_97Syntax;

import com.solnero.asn1j.runtime.Asn1BerDecodeBuffer;
import com.solnero.asn1j.runtime.Asn1BerDecodeContext;
import com.solnero.asn1j.runtime.Asn1BerEncodeBuffer;
import com.solnero.asn1j.runtime.Asn1Exception;
import com.solnero.asn1j.runtime.Asn1SeqOrderException;
import com.solnero.asn1j.runtime.Asn1Tag;
import com.solnero.asn1j.runtime.Asn1Type;
import com.solnero.asn1j.runtime.IntHolder;

import java.io.IOException;

public class SPUserNotice extends Asn1Type {
    public NoticeReference noticeRef;
    public DisplayText explicitText;

    public SPUserNotice() {}

    public void decode(Asn1BerDecodeBuffer buffer, boolean explicit, int implicitLength) throws Asn1Exception, IOException {
        int length = explicit ? matchTag(buffer, Asn1Tag.SEQUENCE) : implicitLength;
        init();
        Asn1BerDecodeContext context = new Asn1BerDecodeContext(buffer, length);
        IntHolder holder = new IntHolder();
        // An absent reference is not an error: noticeRef stays null and decoding goes on to the
        // text.
        if (context.matchElemTag((short)0, (short)32, 16, holder, false)) {
            noticeRef = new NoticeReference();
            noticeRef.decode(buffer, true, holder.value);
        }
        if (!context.expired()) {
            Asn1Tag tag = buffer.peekTag();
            // Only tags 12 (UTF8String), 26 (VisibleString) and 30 (BMPString) start the text; any
            // other tag leaves explicitText null.
            if (tag.equals((short)0, (short)0, 12) || tag.equals((short)0, (short)0, 26) || tag.equals((short)0, (short)0, 30)) {
                explicitText = new DisplayText();
                explicitText.decode(buffer, true, holder.value);
            }
        }
        // A SEQUENCE after the text means the reference was repeated or placed after the text,
        // which breaks the required order.
        if (!context.expired() && buffer.peekTag().equals((short)0, (short)32, 16)) {
            throw new Asn1SeqOrderException();
        }
    }

    public int encode(Asn1BerEncodeBuffer buffer, boolean explicit) throws Asn1Exception {
        int i = 0;
        if (explicitText != null)
            i += explicitText.encode(buffer, true);
        // Both parts are optional, so with both null only the SEQUENCE header is written, and only
        // when explicit is true.
        if (noticeRef != null)
            i += noticeRef.encode(buffer, true);
        if (explicit)
            i += buffer.encodeTagAndLength(com.solnero.asn1j.runtime.Asn1Tag.SEQUENCE, i);
        return i;
    }

    public void init() {
        noticeRef = null;
        explicitText = null;
    }

    public SPUserNotice(NoticeReference noticeRef, DisplayText explicitText) {
        this.noticeRef = noticeRef;
        this.explicitText = explicitText;
    }
}
