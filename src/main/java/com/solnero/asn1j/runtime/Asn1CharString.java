/*
 * Shared BER handling for the string types. decode turns contents octets into value through the
 * subclass's character set, and both encode paths turn value back into octets via getBytes. The
 * buffer encode returns contents plus any header bytes. The stream encode reuses it and writes the
 * length itself when the caller has already written the tag.
 */
package com.solnero.asn1j.runtime;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

/**
 * Base class of the character string types. Each subclass gives its universal tag and the
 * character set its octets are in.
 */
public abstract class Asn1CharString extends Asn1Type {
    public String value;
    private final Asn1Tag mTag;
    private final String mCharset;

    protected Asn1CharString(String value, Asn1Tag tag, String charset) {
        this.value = value;
        mTag = tag;
        mCharset = charset;
    }

    /**
     * Counts the UTF-16 chars of value, not encoded octets; null counts as 0.
     */
    public int getLength() {
        return value == null ? 0 : value.length();
    }

    public void decode(Asn1BerDecodeBuffer buffer, boolean explicit, int len)
            throws Asn1Exception, IOException {
        byte[] b = buffer.decodePrimitive(this, explicit, len, mTag);
        try {
            value = new String(b, mCharset);
        } catch (UnsupportedEncodingException e) {
            // A character set the platform lacks is reported as Asn1Exception carrying the JDK
            // message.
            throw new Asn1Exception(e.getMessage());
        }
    }

    public int encode(Asn1BerEncodeBuffer buffer, boolean explicit) throws Asn1Exception {
        byte[] b = getBytes();
        buffer.copy(b);
        int len = b.length;
        if (explicit) len += buffer.encodeTagAndLength(mTag, len);
        return len;
    }

    /** Writes the tag when explicit, then the length and the octets. */
    public void encode(Asn1BerOutputStream out, boolean explicit) throws Asn1Exception, IOException {
        Asn1BerEncodeBuffer buf = new Asn1BerEncodeBuffer();
        int len = encode(buf, explicit);
        // When implicit, encode wrote only the octets, so the length is put in front here; the
        // caller has already written the tag to the stream.
        if (!explicit) buf.encodeLength(len);
        out.write(buf.getMsgCopy());
    }

    byte[] getBytes() throws Asn1Exception {
        // A null value is reported as a missing required element rather than encoded as an empty
        // string.
        if (value == null) throw new Asn1MissingRequiredException("value");
        try {
            return value.getBytes(mCharset);
        } catch (UnsupportedEncodingException e) {
            throw new Asn1Exception(e.getMessage());
        }
    }

    public String toString() {
        return value;
    }
}
