/*
 * Pairs an XER element name with an optional flag, checked by name through an equals overload.
 */
package com.solnero.asn1j.runtime;

/**
 * Name of an element in an XER encoding and whether it may be left out.
 */
public class Asn1XerElemInfo {
    private final String mName;
    private final boolean mOptional;

    public Asn1XerElemInfo(String name, boolean optional) {
        mName = name;
        mOptional = optional;
    }

    /**
     * An overload on a String, not Object.equals; a null mName would throw here.
     */
    public boolean equals(String name) {
        return mName.equals(name);
    }

    public boolean isOptional() {
        return mOptional;
    }
}
