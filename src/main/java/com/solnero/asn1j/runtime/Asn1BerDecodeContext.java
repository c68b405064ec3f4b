/*
 * Lets a constructed type's decoder walk its elements: the buffer's byte count is recorded when
 * the context is made, then expired() compares the bytes read since against the declared length,
 * or asks the buffer for end-of-contents when the length is indefinite. matchElemTag() tests the
 * next tag only while contents remain, so the context must be created right after the outer tag
 * and length are read.
 */
package com.solnero.asn1j.runtime;

import java.io.IOException;

/**
 * Tracks the contents of a constructed element while its elements are decoded: a definite
 * length is used up when that many bytes have been read, an indefinite one (-9999) when the
 * end-of-contents octets come next.
 */
public class Asn1BerDecodeContext {
    private final Asn1BerDecodeBuffer mBuffer;
    private final int mStart;
    private final int mLength;

    public Asn1BerDecodeContext(Asn1BerDecodeBuffer buffer, int length) {
        mBuffer = buffer;
        mLength = length;
        mStart = buffer.getByteCount();
    }

    public boolean expired() throws Asn1Exception, IOException {
        if (mLength == Asn1BerDecodeBuffer.INDEFINITE) return mBuffer.atEOC();
        int used = mBuffer.getByteCount() - mStart;
        // Reading past the declared length means an inner element ran over its parent's end, so
        // this is an error rather than a finished state.
        if (used > mLength) throw new Asn1InvalidLengthException();
        return used == mLength;
    }

    /**
     * Checks whether the next element has the given tag. If it has and advance is true, its tag
     * and length are consumed; otherwise the buffer is left as it was.
     *
     * @param lenHolder receives the element's length (-9999 for indefinite)
     */
    public boolean matchElemTag(short cls, short form, int id, IntHolder lenHolder, boolean advance)
            throws Asn1Exception, IOException {
        // Once the contents are used up, no further element belongs to this value, so no tag is
        // peeked.
        if (expired()) return false;
        Asn1Tag tag = new Asn1Tag();
        // Peeking leaves the buffer as it was, so a mismatch returns false with nothing consumed;
        // decodeTagAndLength then rereads the same header to move past it.
        int len = mBuffer.peekTagAndLength(tag);
        if (!tag.equals(cls, form, id)) return false;
        if (advance) len = mBuffer.decodeTagAndLength(tag);
        if (lenHolder != null) lenHolder.value = len;
        return true;
    }
}
