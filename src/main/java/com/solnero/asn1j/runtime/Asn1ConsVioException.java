/*
 * Exception whose message carries the offending name and value, for example "constraint violation:
 * size = 9".
 */
package com.solnero.asn1j.runtime;

/**
 * Thrown when a value violates a constraint of its type (size or value range).
 */
public class Asn1ConsVioException extends Asn1Exception {
    public Asn1ConsVioException(String name, int value) {
        super("constraint violation: " + name + " = " + value);
    }
}
