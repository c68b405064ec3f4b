/*
 * Exception for an unusable CHOICE alternative; when a decode buffer is given, the message places
 * it by BER byte offset or PER bit offset.
 */
package com.solnero.asn1j.runtime;

/**
 * Thrown when a CHOICE has no valid alternative set, or when the encoding names none of its
 * alternatives.
 */
public class Asn1InvalidChoiceOptionException extends Asn1Exception {
    public Asn1InvalidChoiceOptionException() {
        super("invalid choice option");
    }

    public Asn1InvalidChoiceOptionException(Asn1BerDecodeBuffer buffer, Asn1Tag tag) {
        super("invalid choice option: tag " + tag + " at offset " + buffer.getByteCount());
    }

    public Asn1InvalidChoiceOptionException(Asn1PerDecodeBuffer buffer, int index) {
        super("invalid choice option: index " + index + " at bit " + buffer.getBitOffset());
    }
}
