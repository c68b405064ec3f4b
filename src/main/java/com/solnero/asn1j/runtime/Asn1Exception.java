/*
 * Checked exception at the root of the runtime's error types; subclasses only build the message.
 */
package com.solnero.asn1j.runtime;

/**
 * Base class of the exceptions thrown by the ASN.1 runtime when a value cannot be encoded or
 * decoded.
 */
public class Asn1Exception extends Exception {
    public Asn1Exception(String message) {
        super(message);
    }
}
