/*
 * Holds a BER SEQUENCE OF LastReq_element as an array. decode collects elements until the
 * enclosing length is used up, and encode writes them from last to first so they come out in array
 * order.
 */
package ru.ZalteVio.JCP.ASN.KRB5;

import com.solnero.asn1j.runtime.Asn1BerDecodeBuffer;
import com.solnero.asn1j.runtime.Asn1BerDecodeContext;
import com.solnero.asn1j.runtime.Asn1BerEncodeBuffer;
import com.solnero.asn1j.runtime.Asn1Exception;
import com.solnero.asn1j.runtime.Asn1Tag;
import com.solnero.asn1j.runtime.Asn1Type;

import java.io.IOException;
import java.util.LinkedList;

public class LastReq extends Asn1Type {
    public LastReq_element[] elements = null;

    public LastReq() {
    }

    public LastReq(LastReq_element[] elements) {
        this.elements = elements;
    }

    /**
     * Slots start out null and must all be filled before encode, which calls encode on each one.
     */
    public LastReq(int size) {
        this.elements = new LastReq_element[size];
    }

    public void decode(Asn1BerDecodeBuffer buffer, boolean explicit, int implicitLength) throws Asn1Exception, IOException {
        if (explicit) {
            // When explicit is false, the caller's implicitLength bounds the list instead of a
            // SEQUENCE header.
            implicitLength = this.matchTag(buffer, Asn1Tag.SEQUENCE);
        }

        LinkedList list = new LinkedList();
        Asn1BerDecodeContext context = new Asn1BerDecodeContext(buffer, implicitLength);
        while(!context.expired()) {
            LastReq_element element = new LastReq_element();
            // Each element matches its own SEQUENCE header, so the 0 is overwritten there. An
            // empty SEQUENCE yields a zero-length array, not null.
            element.decode(buffer, true, 0);
            list.add(element);
        }
        this.elements = new LastReq_element[list.size()];
        list.toArray(this.elements);
    }

    public int encode(Asn1BerEncodeBuffer buffer, boolean explicit) throws Asn1Exception {
        int length = 0;

        for(int index = this.elements.length - 1; index >= 0; --index) {
            length += this.elements[index].encode(buffer, true);
        }

        if (explicit) {
            length += buffer.encodeTagAndLength(Asn1Tag.SEQUENCE, length);
        }

        return length;
    }
}
