/*
 * Maps BIT STRING's primitive encoding, a leading unused-bits count followed by the bit bytes, to
 * numbits and value in both directions; constructed or indefinite-length encodings are refused.
 */
package com.solnero.asn1j.runtime;

import java.io.IOException;

/**
 * The ASN.1 BIT STRING type: numbits bits, held from the first byte of value on, the high bit
 * first.
 */
public class Asn1BitString extends Asn1Type {
    public static final Asn1Tag TAG = new Asn1Tag((short) 0, (short) 0, 3);

    public int numbits;
    public byte[] value;

    public Asn1BitString() {
    }

    public void decode(Asn1BerDecodeBuffer buffer, boolean explicit, int len)
            throws Asn1Exception, IOException {
        if (explicit) len = matchTag(buffer, TAG);
        if (buffer.mLastTag.mForm == 0x20 || len == -9999)
            throw new Asn1Exception("constructed BIT STRING is not supported");
        // The unused-bits octet is required, so the length must be at least 1; with no bit bytes
        // that count must be zero, and it may never exceed 7.
        if (len < 1) throw new Asn1InvalidLengthException();
        int unused = buffer.readByte();
        if (unused > 7 || (len == 1 && unused != 0)) throw new Asn1InvalidLengthException();
        value = buffer.readBytes(len - 1);
        // For example, length 3 with 4 unused bits gives 2 data bytes and 12 bits.
        numbits = (len - 1) * 8 - unused;
    }

    public int encode(Asn1BerEncodeBuffer buffer, boolean explicit) throws Asn1Exception {
        // Rounds up to whole bytes: 12 bits need 2 bytes, and the 4 unused bits are recorded in
        // content[0].
        int nbytes = (numbits + 7) / 8;
        if (numbits < 0 || value == null || value.length < nbytes)
            throw new Asn1Exception("invalid BIT STRING: " + numbits + " bits");
        byte[] content = new byte[nbytes + 1];
        content[0] = (byte) (nbytes * 8 - numbits);
        System.arraycopy(value, 0, content, 1, nbytes);
        // Clears the unused low bits of the last byte so that no stray bits from value reach the
        // encoding; for 12 bits the mask is 0xF0.
        if (nbytes > 0) content[nbytes] &= (byte) (0xFF << (nbytes * 8 - numbits));
        buffer.copy(content);
        int len = content.length;
        if (explicit) len += buffer.encodeTagAndLength(TAG, len);
        return len;
    }

    public String toString() {
        return numbits + " bits: " + Asn1OctetString.toHex(value);
    }
}
