/*
 * Holds a SEQUENCE OF one to six PostalAddress_element choices, each of which is one of several
 * string types. decode collects elements until the enclosing length is used up, then turns them
 * into an array and checks the count. encode checks the same bound before writing anything. It
 * emits the elements from last to first, so they appear in array order in the output.
 */
package ru.ZalteVio.JCP.ASN.ETS_ElectronicSignatureFormats_97Syntax;

import com.solnero.asn1j.runtime.Asn1BerDecodeBuffer;
import com.solnero.asn1j.runtime.Asn1BerDecodeContext;
import com.solnero.asn1j.runtime.Asn1BerEncodeBuffer;
import com.solnero.asn1j.runtime.Asn1ConsVioException;
import com.solnero.asn1j.runtime.Asn1Exception;
import com.solnero.asn1j.runtime.Asn1Tag;
import com.solnero.asn1j.runtime.Asn1Type;

import java.io.IOException;
import java.util.LinkedList;

public class PostalAddress extends Asn1Type {
    public PostalAddress_element elements[];

    public PostalAddress() {
        elements = null;
    }

    public void decode(Asn1BerDecodeBuffer buffer, boolean explicit, int implicitLength) throws Asn1Exception, IOException {
        int length = explicit ? matchTag(buffer, Asn1Tag.SEQUENCE) : implicitLength;
        // Elements are gathered in a list because their count is not known until the context
        // expires.
        LinkedList list = new LinkedList();
        Asn1BerDecodeContext context = new Asn1BerDecodeContext(buffer, length);
        while (!context.expired())  {
            PostalAddress_element element = new PostalAddress_element();
            element.decode(buffer, true, 0);
            list.add(element);
        }
        elements = new PostalAddress_element[list.size()];
        list.toArray(elements);
        // The size rule is checked only after every element is decoded: an empty SEQUENCE gives 0
        // and seven elements give 7, and both are rejected.
        if (elements.length < 1 || elements.length > 6)
            throw new Asn1ConsVioException("elements.length", elements.length);
    }

    public int encode(Asn1BerEncodeBuffer buffer, boolean explicit) throws Asn1Exception {
        int i = 0;
        // The bound is checked before the loop, so an invalid count writes nothing; elements must
        // be non-null here.
        if (elements.length < 1 || elements.length > 6)
            throw new Asn1ConsVioException("elements.length", elements.length);
        for (int j = elements.length - 1; j >= 0; j--)
            i += elements[j].encode(buffer, true);
        if (explicit)
            i += buffer.encodeTagAndLength(com.solnero.asn1j.runtime.Asn1Tag.SEQUENCE, i);
        return i;
    }

    /**
     * Creates an array of null slots; each one must be filled before encode is called.
     */
    public PostalAddress(int size) {
        elements = new PostalAddress_element[size];
    }

    public PostalAddress(PostalAddress_element elements[]) {
        this.elements = elements;
    }
}
