/*
 * Exception for an absent required element, reported either at the decode buffer's byte offset or
 * by element name.
 */
package com.solnero.asn1j.runtime;

/**
 * Thrown when a required element of a SEQUENCE or SET is absent.
 */
public class Asn1MissingRequiredException extends Asn1Exception {
    public Asn1MissingRequiredException(Asn1BerDecodeBuffer buffer) {
        super("missing required element at offset " + buffer.getByteCount());
    }

    public Asn1MissingRequiredException(String name) {
        super("missing required element: " + name);
    }
}
