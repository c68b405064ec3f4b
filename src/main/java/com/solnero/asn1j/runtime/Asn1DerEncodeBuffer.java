/*
 * A distinct type for DER encoding, with all of its behaviour inherited from Asn1BerEncodeBuffer.
 */
package com.solnero.asn1j.runtime;

/**
 * Buffer for DER encoding. The types of this runtime write definite lengths and minimal
 * contents, so DER needs no other handling than BER here; SET OF sorting is done by the types.
 */
public class Asn1DerEncodeBuffer extends Asn1BerEncodeBuffer {
    public Asn1DerEncodeBuffer() {
        super();
    }
}
