/*
 * Exception with a fixed message, thrown wherever the runtime finds a length it cannot accept.
 */
package com.solnero.asn1j.runtime;

/**
 * Thrown when a length field is invalid, for example when an indefinite length is not closed by
 * end-of-contents octets.
 */
public class Asn1InvalidLengthException extends Asn1Exception {
    public Asn1InvalidLengthException() {
        super("invalid length");
    }
}
