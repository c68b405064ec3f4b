/*
 * Adds nothing to Asn1BerDecodeBuffer and only names the stream-based decode buffer used for DER
 * input.
 */
package com.solnero.asn1j.runtime;

import java.io.InputStream;

/**
 * Decode buffer that reads a DER encoding from a stream, byte by byte, so the stream is left just
 * after the decoded value.
 */
public class Asn1DerDecodeBuffer extends Asn1BerDecodeBuffer {
    public Asn1DerDecodeBuffer(InputStream in) {
        super(in);
    }
}
