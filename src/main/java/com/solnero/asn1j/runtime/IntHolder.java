/*
 * Holds an int written back through a call's argument; IssuerAndSerialNumber reads value after
 * matchElemTag and passes it to decode as a length.
 */
package com.solnero.asn1j.runtime;

/**
 * Holds an int that a method hands back through its argument.
 */
public class IntHolder {
    public int value;

    public IntHolder() {
    }
}
