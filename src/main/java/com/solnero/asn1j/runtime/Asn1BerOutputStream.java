/*
 * Streams BER front to back, the opposite order from Asn1BerEncodeBuffer. Constructed values are
 * opened with encodeTagAndIndefLen, their elements are written, and encodeEOC closes them, so no
 * length has to be known beforehand. Primitive values write their tag here and their length and
 * contents through write, as Asn1CharString does.
 */
package com.solnero.asn1j.runtime;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes a BER encoding to a stream from front to back. Constructed values get an indefinite
 * length closed by end-of-contents octets; a primitive value writes its own length after the tag
 * its caller wrote.
 */
public class Asn1BerOutputStream {
    private final OutputStream mOut;

    public Asn1BerOutputStream(OutputStream out) {
        mOut = out;
    }

    public void encodeTag(short cls, short form, int id) throws IOException {
        // The back-to-front buffer only lays out the tag bytes, which are then copied to the
        // stream.
        Asn1BerEncodeBuffer buf = new Asn1BerEncodeBuffer();
        buf.encodeTag(cls, form, id);
        buf.write(mOut);
    }

    public void encodeTagAndIndefLen(Asn1Tag tag) throws IOException {
        encodeTagAndIndefLen(tag.mClass, tag.mForm, tag.mIDCode);
    }

    public void encodeTagAndIndefLen(short cls, short form, int id) throws IOException {
        // The constructed bit 0x20 is always set here whatever form is passed, since an indefinite
        // length is used only with constructed encodings; 0x80 is the indefinite-length octet.
        encodeTag(cls, (short) 0x20, id);
        mOut.write(0x80);
    }

    public void encodeEOC() throws IOException {
        mOut.write(0);
        mOut.write(0);
    }

    /** Writes bytes as they are. */
    void write(byte[] data) throws IOException {
        mOut.write(data);
    }
}
