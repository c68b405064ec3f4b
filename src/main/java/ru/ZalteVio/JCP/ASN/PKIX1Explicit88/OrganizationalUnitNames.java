/*
 * Holds a SEQUENCE OF OrganizationalUnitName that must have between one and four entries. decode
 * reads names until the sequence's content length is used up, copies them into the elements array
 * and then checks the count. encode checks the same bound before writing, so an out-of-range array
 * fails in both directions.
 */
package ru.ZalteVio.JCP.ASN.PKIX1Explicit88;

import com.solnero.asn1j.runtime.Asn1BerDecodeBuffer;
import com.solnero.asn1j.runtime.Asn1BerDecodeContext;
import com.solnero.asn1j.runtime.Asn1BerEncodeBuffer;
import com.solnero.asn1j.runtime.Asn1ConsVioException;
import com.solnero.asn1j.runtime.Asn1Exception;
import com.solnero.asn1j.runtime.Asn1Tag;
import com.solnero.asn1j.runtime.Asn1Type;

import java.io.IOException;
import java.util.LinkedList;

public class OrganizationalUnitNames extends Asn1Type {
    public OrganizationalUnitNames() {
        this.elements = null;
    }

    public void decode(Asn1BerDecodeBuffer buffer, boolean explicit, int implicitLength) throws Asn1Exception, IOException {
        if (explicit) {
            implicitLength = this.matchTag(buffer, Asn1Tag.SEQUENCE);
        }

        LinkedList list = new LinkedList();
        Asn1BerDecodeContext context = new Asn1BerDecodeContext(buffer, implicitLength);

        while(!context.expired()) {
            OrganizationalUnitName name = new OrganizationalUnitName();
            // Each name reads its own tag and length because explicit is true, so 0 is passed as
            // the implicit length.
            name.decode(buffer, true, 0);
            list.add(name);
        }

        this.elements = new OrganizationalUnitName[list.size()];
        list.toArray(this.elements);
        // The size rule runs only after the whole list is read. An empty sequence gives a length
        // of 0 and five names give 5; both throw, and elements still holds the decoded array.
        if (this.elements.length < 1 || this.elements.length > 4) {
            throw new Asn1ConsVioException("elements.length", this.elements.length);
        }
    }

    public int encode(Asn1BerEncodeBuffer buffer, boolean explicit) throws Asn1Exception {
        int initial = 0;
        if (this.elements.length < 1 || this.elements.length > 4) {
            throw new Asn1ConsVioException("elements.length", this.elements.length);
        }

        int length = initial;

        // BER encoding writes backwards, so elements go in reverse order
        for(int index = this.elements.length - 1; index >= 0; --index) {
            // Elements with a null entry cannot be encoded, so every slot must be filled first.
            length += this.elements[index].encode(buffer, true);
        }

        if (explicit) {
            length += buffer.encodeTagAndLength(Asn1Tag.SEQUENCE, length);
        }

        return length;
    }

    /**
     * All slots start out null and must be filled before encode is called.
     */
    public OrganizationalUnitNames(int size) {
        this.elements = new OrganizationalUnitName[size];
    }

    public OrganizationalUnitNames(OrganizationalUnitName[] elements) {
        this.elements = elements;
    }

    public OrganizationalUnitName[] elements;
}
