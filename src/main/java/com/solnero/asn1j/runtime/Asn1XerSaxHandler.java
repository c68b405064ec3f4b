/*
 * Base for SAX handlers that fill ASN.1 values from XER. The three counters are reset by init
 * before each parse, and subclasses advance them in their callbacks.
 */
package com.solnero.asn1j.runtime;

import org.xml.sax.helpers.DefaultHandler;

/**
 * Base class of the SAX handlers that decode types from XER. mLevel counts the open elements,
 * mCurrElemID is the element being read and mCurrState how far it is read.
 */
public abstract class Asn1XerSaxHandler extends DefaultHandler {
    protected int mLevel;
    protected int mCurrState;
    protected int mCurrElemID;

    /**
     * Sets the starting depth; the subclasses here pass 0 so that their own element opens at depth
     * 0.
     */
    public void init(int level) {
        mLevel = level;
        mCurrState = 0;
        mCurrElemID = 0;
    }

    /**
     * Maps an element name to a field id; the subclasses here return -1 for an element they do not
     * expect at that point.
     */
    protected abstract int getElementID(String uri, String localName, String qName);
}
