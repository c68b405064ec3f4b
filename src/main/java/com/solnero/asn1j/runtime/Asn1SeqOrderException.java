package com.solnero.asn1j.runtime;

/**
 * Thrown when the elements of a SEQUENCE arrive out of order or repeated.
 */
public class Asn1SeqOrderException extends Asn1Exception {
    public Asn1SeqOrderException() {
        super("SEQUENCE elements out of order");
    }
}
