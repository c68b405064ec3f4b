/*
 * An Asn1Exception carrying a message about text that could not be parsed, such as bad hex.
 */
package com.solnero.asn1j.runtime;

/**
 * Thrown when a value given in text form cannot be parsed.
 */
public class Asn1ValueParseException extends Asn1Exception {
    public Asn1ValueParseException(String message) {
        super(message);
    }
}
