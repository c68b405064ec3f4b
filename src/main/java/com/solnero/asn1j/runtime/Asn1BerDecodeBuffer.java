/*
 * Byte source for BER decoding, with three layers over plain reading: a replay buffer of
 * look-ahead bytes and bytes given back by reset(), a one-level mark record for rewinding, and a
 * capture stream that collects the raw bytes of whole elements. Consuming and peeking tag and
 * length parsers feed the content readers, which handle definite, indefinite and segmented
 * constructed encodings. A tag must be read through decodeTagAndLength before decodePrimitive,
 * which relies on mLastTag.
 */
package com.solnero.asn1j.runtime;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a BER encoding from a byte array or a stream. Indefinite lengths are returned as -9999.
 * After mark(), the bytes read are kept so that reset() can give them back again.
 */
public class Asn1BerDecodeBuffer {
    /** Length value that stands for an indefinite length. */
    static final int INDEFINITE = -9999;

    private final InputStream mInput;
    /**
     * Counts consumed bytes only; peeked bytes are counted once they are read.
     */
    private int mByteCount;

    // bytes given back by reset() or looked at ahead, read before the stream
    private byte[] mReplay = new byte[16];
    private int mReplayPos;
    private int mReplayLen;

    // bytes read since mark()
    private ByteArrayOutputStream mMarkRecord;
    /**
     * Byte count at mark(), restored by reset().
     */
    private int mMarkCount;

    // bytes collected for an open type
    private ByteArrayOutputStream mCapture;

    // the tag read last by decodeTagAndLength
    final Asn1Tag mLastTag = new Asn1Tag();

    public Asn1BerDecodeBuffer(byte[] data) {
        this(new ByteArrayInputStream(data));
    }

    Asn1BerDecodeBuffer(InputStream in) {
        mInput = in;
    }

    /** Number of bytes consumed so far. */
    int getByteCount() {
        return mByteCount;
    }

    private int read() throws IOException {
        int b;
        // Replay bytes come before new stream bytes. Each consumed byte is also appended to the
        // mark record and to the capture when they are active.
        if (mReplayPos < mReplayLen) b = mReplay[mReplayPos++] & 0xFF;
        else b = mInput.read();
        if (b < 0) return -1;
        if (mMarkRecord != null) mMarkRecord.write(b);
        if (mCapture != null) mCapture.write(b);
        mByteCount++;
        return b;
    }

    /** Looks at the byte i places ahead without consuming it; -1 past the end. */
    private int peek(int i) throws IOException {
        // Pulls stream bytes into the replay buffer until i+1 unread bytes are there. A full array
        // is compacted and resized to max(16, unread*2+1): 16 unread bytes from position 0 grow it
        // to 33, while 6 unread bytes from position 10 keep it at 16.
        while (mReplayLen - mReplayPos <= i) {
            int b = mInput.read();
            if (b < 0) return -1;
            if (mReplayLen == mReplay.length) {
                byte[] n = new byte[Math.max(16, (mReplayLen - mReplayPos) * 2 + 1)];
                System.arraycopy(mReplay, mReplayPos, n, 0, mReplayLen - mReplayPos);
                mReplayLen -= mReplayPos;
                mReplayPos = 0;
                mReplay = n;
            }
            mReplay[mReplayLen++] = (byte) b;
        }
        return mReplay[mReplayPos + i] & 0xFF;
    }

    /** Reads one byte; the end of the data is an error. */
    public int readByte() throws Asn1Exception, IOException {
        int b = read();
        if (b < 0) throw new Asn1Exception("end of data at offset " + mByteCount);
        return b;
    }

    byte[] readBytes(int len) throws Asn1Exception, IOException {
        byte[] out = new byte[len];
        // On short input, readByte throws after the earlier bytes have already been consumed.
        for (int i = 0; i < len; i++) out[i] = (byte) readByte();
        return out;
    }

    public void mark(int readLimit) {
        // readLimit is ignored, and recording is unbounded. A new mark discards the old record.
        mMarkRecord = new ByteArrayOutputStream();
        mMarkCount = mByteCount;
    }

    public void reset() {
        if (mMarkRecord == null) return;
        // Puts the recorded bytes in front of the unread replay bytes, so the next reads return
        // them first and then any look-ahead. Only one reset works per mark, since the record is
        // cleared afterwards.
        byte[] rec = mMarkRecord.toByteArray();
        int rest = mReplayLen - mReplayPos;
        byte[] replay = new byte[rec.length + rest + 16];
        System.arraycopy(rec, 0, replay, 0, rec.length);
        System.arraycopy(mReplay, mReplayPos, replay, rec.length, rest);
        mReplay = replay;
        mReplayPos = 0;
        mReplayLen = rec.length + rest;
        mByteCount = mMarkCount;
        if (mCapture != null) {
            // the recorded bytes were captured once already; drop them so they are not doubled
            byte[] cap = mCapture.toByteArray();
            mCapture.reset();
            mCapture.write(cap, 0, cap.length - rec.length);
        }
        mMarkRecord = null;
    }

    /** True when no byte is left. */
    boolean atEnd() throws IOException {
        return peek(0) < 0;
    }

    /**
     * Reads a tag into the given object and the length that follows it.
     *
     * @return the content length, or -9999 for an indefinite length
     */
    public int decodeTagAndLength(Asn1Tag tag) throws Asn1Exception, IOException {
        int b = readByte();
        // In the leading octet, bits 8-7 hold the class (0x00, 0x40, 0x80 or 0xC0), 0x20 is the
        // constructed flag and bits 5-1 hold the number. 0x1F in the low bits means the number
        // follows in base-128 octets, each with bit 8 set except the last: 0x9F 0x81 0x01 is
        // context class, number (1<<7)|1 = 129.
        tag.mClass = (short) (b & 0xC0);
        tag.mForm = (short) (b & 0x20);
        int id = b & 0x1F;
        if (id == 0x1F) {
            id = 0;
            do {
                b = readByte();
                // Checked before shifting, so id << 7 cannot overflow int.
                if (id > (Integer.MAX_VALUE >> 7)) throw new Asn1Exception("tag number too large");
                id = (id << 7) | (b & 0x7F);
            } while ((b & 0x80) != 0);
        }
        tag.mIDCode = id;
        // Copies the tag into mLastTag, from which decodePrimitive reads the constructed flag.
        mLastTag.mClass = tag.mClass;
        mLastTag.mForm = tag.mForm;
        mLastTag.mIDCode = tag.mIDCode;
        return decodeLength();
    }

    private int decodeLength() throws Asn1Exception, IOException {
        int b = readByte();
        // A short-form octet below 0x80 is the length itself, and 0x80 alone means indefinite.
        // Otherwise the low bits give 1 to 4 big-endian length octets: 0x82 0x01 0x00 is 256. More
        // than 4 octets is rejected, as is a negative len from 4 octets with the top bit set.
        if (b < 0x80) return b;
        if (b == 0x80) return INDEFINITE;
        int n = b & 0x7F;
        if (n > 4) throw new Asn1InvalidLengthException();
        int len = 0;
        for (int i = 0; i < n; i++) len = (len << 8) | readByte();
        if (len < 0) throw new Asn1InvalidLengthException();
        return len;
    }

    /** Reads the next tag without consuming it. */
    public Asn1Tag peekTag() throws Asn1Exception, IOException {
        Asn1Tag tag = new Asn1Tag();
        peekTagAndLength(tag);
        return tag;
    }

    /** Reads the next tag and length without consuming them; returns the length. */
    int peekTagAndLength(Asn1Tag tag) throws Asn1Exception, IOException {
        // Same parsing as decodeTagAndLength, but through peekByte with a growing offset, so
        // nothing is consumed and mLastTag is unchanged.
        int i = 0;
        int b = peekByte(i++);
        tag.mClass = (short) (b & 0xC0);
        tag.mForm = (short) (b & 0x20);
        int id = b & 0x1F;
        if (id == 0x1F) {
            id = 0;
            do {
                b = peekByte(i++);
                if (id > (Integer.MAX_VALUE >> 7)) throw new Asn1Exception("tag number too large");
                id = (id << 7) | (b & 0x7F);
            } while ((b & 0x80) != 0);
        }
        tag.mIDCode = id;
        b = peekByte(i++);
        if (b < 0x80) return b;
        if (b == 0x80) return INDEFINITE;
        int n = b & 0x7F;
        if (n > 4) throw new Asn1InvalidLengthException();
        int len = 0;
        for (int k = 0; k < n; k++) len = (len << 8) | peekByte(i++);
        if (len < 0) throw new Asn1InvalidLengthException();
        return len;
    }

    private int peekByte(int i) throws Asn1Exception, IOException {
        int b = peek(i);
        if (b < 0) throw new Asn1Exception("end of data at offset " + (mByteCount + i));
        return b;
    }

    /** True when the next two bytes are end-of-contents octets (or no data is left). */
    boolean atEOC() throws IOException {
        int b1 = peek(0);
        // End of data counts as end-of-contents, so loops that use this stop at the end of the
        // input.
        if (b1 < 0) return true;
        return b1 == 0 && peek(1) == 0;
    }

    /**
     * Skips the contents of an element whose tag and length were just read; for an indefinite
     * length, the nested elements and the closing end-of-contents octets.
     */
    void skipContents(int len) throws Asn1Exception, IOException {
        if (len != INDEFINITE) {
            for (int i = 0; i < len; i++) readByte();
            return;
        }
        Asn1Tag tag = new Asn1Tag();
        // An indefinite body is walked element by element, recursing into nested ones. The walk
        // stops after consuming the two zero octets, which are universal tag 0 with length 0.
        while (true) {
            int l = decodeTagAndLength(tag);
            if (tag.equals((short) 0, (short) 0, 0) && l == 0) return;
            skipContents(l);
        }
    }

    /** Reads one complete element (tag, length and contents) and returns its bytes. */
    byte[] readElement() throws Asn1Exception, IOException {
        ByteArrayOutputStream outer = mCapture;
        // Each element gets a fresh capture. After the element is read, its bytes, tag and length
        // included, are appended to the enclosing capture, since read() writes only to the current
        // one. The finally block restores the outer capture even on error.
        mCapture = new ByteArrayOutputStream();
        try {
            Asn1Tag tag = new Asn1Tag();
            int len = decodeTagAndLength(tag);
            skipContents(len);
            byte[] res = mCapture.toByteArray();
            if (outer != null) outer.write(res, 0, res.length);
            return res;
        } finally {
            mCapture = outer;
        }
    }

    /**
     * Reads the contents of an element whose tag and length were already read. For an indefinite
     * length it reads the nested elements and stops before the end-of-contents octets.
     */
    byte[] readContents(int len) throws Asn1Exception, IOException {
        // Indefinite contents are the raw bytes of each nested element joined, tags included. The
        // end-of-contents octets are left for the caller.
        if (len != INDEFINITE) return readBytes(len);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        while (!atEOC()) {
            if (atEnd()) throw new Asn1InvalidLengthException();
            byte[] e = readElement();
            out.write(e, 0, e.length);
        }
        return out.toByteArray();
    }

    /**
     * Reads the contents of a primitive type: the plain bytes, or for a constructed (segmented)
     * BER encoding the joined segments. An indefinite length is closed here by its
     * end-of-contents octets.
     */
    byte[] decodePrimitive(Asn1Type type, boolean explicit, int len, Asn1Tag tag)
            throws Asn1Exception, IOException {
        // With explicit set, type.matchTag reads the tag and length here. Otherwise the caller has
        // already read them and passes len.
        if (explicit) len = type.matchTag(this, tag);
        // mLastTag must be this element's tag. Either a constructed form or an indefinite length
        // means the value is split into segments.
        boolean constructed = mLastTag.mForm == 0x20 || len == INDEFINITE;
        return decodeSegments(len, constructed);
    }

    private byte[] decodeSegments(int len, boolean constructed) throws Asn1Exception, IOException {
        // Segments may themselves be constructed, and only primitive segments yield bytes. These
        // are joined in order, so segments AA BB and CC give AA BB CC.
        if (!constructed) return readBytes(len);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The context, built from this buffer and len, decides when this level's segments end.
        Asn1BerDecodeContext context = new Asn1BerDecodeContext(this, len);
        Asn1Tag tag = new Asn1Tag();
        while (!context.expired()) {
            int l = decodeTagAndLength(tag);
            byte[] part = decodeSegments(l, tag.mForm == 0x20 || l == INDEFINITE);
            out.write(part, 0, part.length);
        }
        if (len == INDEFINITE) {
            // For an indefinite length, the two end-of-contents octets must follow the last
            // segment; any other byte throws an invalid length error.
            if (readByte() != 0 || readByte() != 0) throw new Asn1InvalidLengthException();
        }
        return out.toByteArray();
    }
}
