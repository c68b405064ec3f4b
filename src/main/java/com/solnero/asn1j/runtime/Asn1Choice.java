/*
 * Holds a CHOICE's selected alternative for subclasses, which supply its name; setElement changes
 * the id and the value together so they stay in step.
 */
package com.solnero.asn1j.runtime;

/**
 * Base class of CHOICE types: choiceID names the chosen alternative (1-based), element holds its
 * value.
 */
public abstract class Asn1Choice extends Asn1Type {
    public int choiceID;
    public Asn1Type element;

    public Asn1Choice() {
    }

    public void setElement(int id, Asn1Type value) {
        choiceID = id;
        element = value;
    }

    public Asn1Type getElement() {
        return element;
    }

    /** Name of the chosen alternative. */
    public abstract String getElemName();

    public String toString() {
        // Because getElemName is abstract, the text depends on the subclass; a null element prints
        // as null.
        return getElemName() + " : " + element;
    }
}
