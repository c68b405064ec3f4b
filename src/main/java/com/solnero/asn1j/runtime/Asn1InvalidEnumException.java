/*
 * Exception whose message carries the rejected ENUMERATED value.
 */
package com.solnero.asn1j.runtime;

/**
 * Thrown when an ENUMERATED value is not one of the type's named values.
 */
public class Asn1InvalidEnumException extends Asn1Exception {
    public Asn1InvalidEnumException(int value) {
        super("invalid enumerated value: " + value);
    }
}
