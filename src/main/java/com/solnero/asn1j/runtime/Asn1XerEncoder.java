/*
 * Writes XER to a byte stream in UTF-8. Nesting depth is kept in mLevel, which callers raise after
 * a start tag and lower before the matching end tag. The last thing written (START, DATA or END)
 * decides whether the next tag starts a new indented line or follows on the same line.
 */
package com.solnero.asn1j.runtime;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes an XER (XML) encoding in UTF-8, one element a line, nested elements indented.
 */
public class Asn1XerEncoder {
    /**
     * The state after the last write: a start tag, element text, or an end tag or empty element.
     */
    private static final int START = 1;
    private static final int DATA = 2;
    private static final int END = 3;

    private final OutputStream mOut;
    private int mLevel;
    /**
     * Starts as END, so the first start tag is indented without a leading newline.
     */
    private int mState = END;

    public Asn1XerEncoder(OutputStream out) {
        mOut = out;
    }

    private void write(String s) throws IOException {
        mOut.write(s.getBytes("UTF-8"));
    }

    private void indent() throws IOException {
        // A newline is added only right after a start tag, so a nested element begins on its own
        // line.
        if (mState == START) write("\n");
        for (int i = 0; i < mLevel; i++) write("  ");
    }

    public void incrLevel() {
        mLevel++;
    }

    public void decrLevel() {
        mLevel--;
    }

    public void encodeStartElement(String name) throws IOException {
        encodeStartElement(name, null);
    }

    /** @param attributes text put into the start tag as it is (namespace or other attributes) */
    public void encodeStartElement(String name, String attributes) throws IOException {
        indent();
        write("<" + name + (attributes != null ? " " + attributes : "") + ">");
        mState = START;
    }

    public void encodeEndElement(String name) throws IOException {
        // After a start tag or text the end tag follows on the same line; after another end tag it
        // goes on its own indented line.
        if (mState == END) indent();
        write("</" + name + ">\n");
        mState = END;
    }

    void encodeEmptyElement(String name, String attributes) throws IOException {
        indent();
        write("<" + name + (attributes != null ? " " + attributes : "") + "/>\n");
        mState = END;
    }

    /** An element holding text. */
    void encodeElement(String name, String attributes, String text) throws IOException {
        encodeStartElement(name, attributes);
        if (text != null) write(escape(text));
        // Setting DATA keeps the end tag on the text's line, e.g. <a>0A</a>. An element with no
        // text gets the same one-line shape.
        mState = DATA;
        encodeEndElement(name);
    }

    /**
     * Replaces only &, < and >; every other character passes through unchanged.
     */
    private static String escape(String s) {
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }
}
