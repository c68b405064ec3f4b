/*
 * Converts an OBJECT IDENTIFIER between its arc array and the contents octets that BER and PER
 * share, and between the array and dotted text for XER and toString. In the octet form the first
 * two arcs are packed into one number, 40 times the first plus the second, and every number is
 * written in base 128 with a continuation bit. equals and hashCode compare arcs by content, so
 * equal identifiers hash alike.
 */
package com.solnero.asn1j.runtime;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;

/**
 * The ASN.1 OBJECT IDENTIFIER type; value holds the arcs.
 */
public class Asn1ObjectIdentifier extends Asn1Type {
    public static final Asn1Tag TAG = new Asn1Tag((short) 0, (short) 0, 6);

    public int[] value;

    public Asn1ObjectIdentifier() {
    }

    public Asn1ObjectIdentifier(int[] value) {
        this.value = value;
    }

    public void decode(Asn1BerDecodeBuffer buffer, boolean explicit, int len)
            throws Asn1Exception, IOException {
        value = fromContents(buffer.decodePrimitive(this, explicit, len, TAG));
    }

    public int encode(Asn1BerEncodeBuffer buffer, boolean explicit) throws Asn1Exception {
        byte[] content = toContents();
        buffer.copy(content);
        int len = content.length;
        if (explicit) len += buffer.encodeTagAndLength(TAG, len);
        return len;
    }

    private byte[] toContents() throws Asn1Exception {
        // There must be at least two arcs, and the first must be 0, 1 or 2. Under 0 or 1 the
        // second arc must be 0 to 39 so that the packed value can be split again; under 2 it has
        // no upper bound.
        if (value == null || value.length < 2 || value[0] < 0 || value[0] > 2
                || (value[0] < 2 && (value[1] < 0 || value[1] > 39)))
            throw new Asn1Exception("invalid OBJECT IDENTIFIER " + this);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Long arithmetic keeps 80 plus a large second arc from overflowing an int; for example,
        // 1.2 packs to 42.
        writeArc(out, value[0] * 40L + value[1]);
        for (int i = 2; i < value.length; i++) {
            if (value[i] < 0) throw new Asn1Exception("invalid OBJECT IDENTIFIER " + this);
            writeArc(out, value[i]);
        }
        return out.toByteArray();
    }

    private static void writeArc(ByteArrayOutputStream out, long arc) {
        // Counts the 7-bit groups needed, at most 10 for a long; 0 still takes one byte.
        int n = 1;
        while (n < 10 && (arc >>> (7 * n)) != 0) n++;
        // Groups are written big-endian, all but the last with the high bit set; for example, 840
        // becomes 0x86 0x48.
        for (int i = n - 1; i >= 0; i--) {
            int b = (int) ((arc >>> (7 * i)) & 0x7F);
            out.write(i > 0 ? b | 0x80 : b);
        }
    }

    private static int[] fromContents(byte[] b) throws Asn1Exception {
        // A final byte with the continuation bit set means the last arc never ends.
        if (b.length == 0 || (b[b.length - 1] & 0x80) != 0)
            throw new Asn1Exception("invalid OBJECT IDENTIFIER encoding");
        // Each byte ends at most one arc and the first packed number yields two, so b.length + 1
        // slots always suffice; the array is trimmed afterwards.
        int[] arcs = new int[b.length + 1];
        int n = 0;
        long arc = 0;
        for (int i = 0; i < b.length; i++) {
            arc = (arc << 7) | (b[i] & 0x7F);
            // The first packed number may reach Integer.MAX_VALUE + 80 because up to 80 is
            // subtracted before it is stored; later arcs must fit in an int.
            if (arc > (n == 0 ? Integer.MAX_VALUE + 80L : Integer.MAX_VALUE)) throw new Asn1Exception("OBJECT IDENTIFIER arc too large");
            if ((b[i] & 0x80) != 0) continue;
            if (n == 0) {
                // Packed values below 40 belong under 0, 40 to 79 under 1, and the rest under 2;
                // for example, 42 gives 1.2 and 100 gives 2.20.
                int first = arc < 40 ? 0 : (arc < 80 ? 1 : 2);
                arcs[n++] = first;
                arcs[n++] = (int) (arc - 40L * first);
            } else {
                arcs[n++] = (int) arc;
            }
            arc = 0;
        }
        return Arrays.copyOf(arcs, n);
    }

    /** PER: a length and the same contents octets as BER. */
    public void decode(Asn1PerDecodeBuffer buffer) throws Asn1Exception, IOException {
        value = fromContents(buffer.decodeOctets(buffer.decodeLength()));
    }

    public void encode(Asn1PerEncodeBuffer buffer) throws Asn1Exception, IOException {
        byte[] b = toContents();
        buffer.encodeLength(b.length);
        buffer.encodeOctets(b);
    }

    public void encode(Asn1XerEncoder encoder, String name, String attributes)
            throws Asn1Exception, IOException {
        encoder.encodeElement(name == null ? "OBJECT_IDENTIFIER" : name, attributes, toString());
    }

    public void decodeXML(String text, String attributes) throws Asn1Exception {
        // Splits dotted text such as 1.2.840 at each period; range checks on the arcs happen only
        // later, in toContents at encode time.
        String[] parts = text.trim().split("\\.");
        int[] arcs = new int[parts.length];
        try {
            for (int i = 0; i < parts.length; i++) arcs[i] = Integer.parseInt(parts[i]);
        } catch (NumberFormatException e) {
            throw new Asn1ValueParseException("invalid OBJECT IDENTIFIER: " + text);
        }
        value = arcs;
    }

    public boolean equals(Object o) {
        return o instanceof Asn1ObjectIdentifier && Arrays.equals(value, ((Asn1ObjectIdentifier) o).value);
    }

    public int hashCode() {
        return Arrays.hashCode(value);
    }

    public String toString() {
        // A null value prints as null rather than throwing.
        if (value == null) return "null";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < value.length; i++) {
            if (i > 0) sb.append('.');
            sb.append(value[i]);
        }
        return sb.toString();
    }
}
