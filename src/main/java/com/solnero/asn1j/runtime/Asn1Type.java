/*
 * Defines the BER contract every ASN.1 type follows: decode with or without its own tag, and
 * encode in front of what a backward-filling buffer already holds. The no-flag overloads select
 * the explicit form. matchTag is the shared tag check that constructed types call before reading
 * contents and again to take an end-of-contents marker. Stream encoding and indented printing have
 * default forms that subclasses may replace.
 */
package com.solnero.asn1j.runtime;

import java.io.IOException;
import java.io.PrintStream;

/**
 * Base class of all ASN.1 types. A type decodes itself from a BER decode buffer and encodes
 * itself into a BER encode buffer, which is filled from the end backwards.
 */
public abstract class Asn1Type {

    /**
     * Decodes a value.
     *
     * @param explicit true when the type's own tag and length come first; false when the caller
     *                 has read them already and gives the contents length in len
     * @param len      the contents length when explicit is false (-9999 for indefinite)
     */
    public abstract void decode(Asn1BerDecodeBuffer buffer, boolean explicit, int len)
            throws Asn1Exception, IOException;

    /**
     * Encodes the value in front of the data already in the buffer.
     *
     * @param explicit true to put the type's own tag and length in front of the contents
     * @return the number of bytes written
     */
    public abstract int encode(Asn1BerEncodeBuffer buffer, boolean explicit) throws Asn1Exception;

    /** Decodes a value with its tag. */
    public void decode(Asn1BerDecodeBuffer buffer) throws Asn1Exception, IOException {
        // len is passed as 0 because an explicit decode reads its own length and ignores this
        // argument.
        decode(buffer, true, 0);
    }

    /** Encodes a value with its tag. */
    public int encode(Asn1BerEncodeBuffer buffer) throws Asn1Exception {
        return encode(buffer, true);
    }

    /**
     * Encodes the value to a BER output stream. Types that hold other types write the elements
     * they encode into a buffer; primitive types write their length themselves.
     */
    public void encode(Asn1BerOutputStream out, boolean explicit) throws Asn1Exception, IOException {
        // Encodes into a fresh buffer and copies it out whole, so the stream gets the bytes only
        // once encoding has fully succeeded.
        Asn1BerEncodeBuffer buf = new Asn1BerEncodeBuffer();
        encode(buf, explicit);
        out.write(buf.getMsgCopy());
    }

    /**
     * Reads a tag and length and checks the tag against the expected one. A constructed form is
     * accepted where a primitive one is expected (BER segmented strings).
     *
     * @return the contents length, -9999 for an indefinite length
     */
    public int matchTag(Asn1BerDecodeBuffer buffer, Asn1Tag tag) throws Asn1Exception, IOException {
        Asn1Tag parsed = new Asn1Tag();
        int len = buffer.decodeTagAndLength(parsed);
        // Class and number must match exactly; the form is checked only when a constructed one is
        // expected.
        if (parsed.mClass != tag.mClass || parsed.mIDCode != tag.mIDCode
                || (tag.mForm == 0x20 && parsed.mForm != 0x20)) {
            throw new Asn1Exception("tag mismatch: expected " + tag + ", found " + parsed
                    + " at offset " + (buffer.getByteCount()));
        }
        // An end-of-contents marker (universal 0, primitive) must have length zero.
        if (tag.equals((short) 0, (short) 0, 0) && len != 0) throw new Asn1InvalidLengthException();
        return len;
    }

    /** Prints the value, one line for a simple value. */
    public void print(PrintStream out, String name, int level) {
        indent(out, level);
        out.println(name + " = " + toString());
    }

    /**
     * Three spaces for each level.
     */
    public static void indent(PrintStream out, int level) {
        for (int i = 0; i < level; i++) out.print("   ");
    }
}
