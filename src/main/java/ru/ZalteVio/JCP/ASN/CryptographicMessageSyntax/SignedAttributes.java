/*
 * Decodes and encodes a SET OF Attribute that must hold at least one element. decode reads
 * attributes until the enclosing length is used up and stores them in elements. encode DER-encodes
 * each attribute on its own, can sort those encodings, and then writes them out in sequence.
 */
package ru.ZalteVio.JCP.ASN.CryptographicMessageSyntax;

import com.solnero.asn1j.runtime.Asn1BerDecodeBuffer;
import com.solnero.asn1j.runtime.Asn1BerDecodeContext;
import com.solnero.asn1j.runtime.Asn1BerEncodeBuffer;
import com.solnero.asn1j.runtime.Asn1ConsVioException;
import com.solnero.asn1j.runtime.Asn1DerEncodeBuffer;
import com.solnero.asn1j.runtime.Asn1Exception;
import com.solnero.asn1j.runtime.Asn1OctetString;
import com.solnero.asn1j.runtime.Asn1Tag;
import com.solnero.asn1j.runtime.Asn1Type;

import java.io.IOException;
import java.util.Arrays;
import java.util.LinkedList;

import ru.ZalteVio.JCP.ASN.PKIX1Explicit88.Attribute;

/**
 * SignedAttributes ::= SET OF Attribute
 */
public class SignedAttributes extends Asn1Type {

    public SignedAttributes() {
    }

    public void decode(Asn1BerDecodeBuffer debuf, boolean explicit, int implTag) throws Asn1Exception, IOException {
	int implLen;
	LinkedList elemList;
	
	if (explicit) {
	    implLen = matchTag(debuf, Asn1Tag.SET);
	}
	else
    	    implLen = implTag;

	// The number of elements is not known until the length runs out, so they are collected in a
	// list and copied to an array afterwards.
	elemList = new LinkedList();

	Asn1BerDecodeContext context = new Asn1BerDecodeContext(debuf, implLen);
	Attribute listElem;
	while (context.expired() == false) {
	    listElem = new Attribute();

	    listElem.decode(debuf, true, 0);
	    elemList.add(listElem);
	}
	elements = new Attribute[elemList.size()];
	elemList.toArray(elements);


	// An empty set is refused by both decode and encode, which enforces a minimum size of one.
	if ( !(elements.length >= 1)  ) {
	    throw new Asn1ConsVioException("elements.length", elements.length);
	}
    }

    
    public int encode(Asn1BerEncodeBuffer binbuf, boolean explicit) throws Asn1Exception {
	if ( !(elements.length >= 1)  ) {
	    throw new Asn1ConsVioException("elements.length", elements.length);
	}
	int size = 0;
        int sizeSeq = 0;
	
	Asn1OctetString v[] = null;
	Asn1BerEncodeBuffer derEncBuf = new Asn1DerEncodeBuffer();
	 v = new Asn1OctetString[elements.length];
	for(int i = elements.length-1; i>=0; i--) {

	    sizeSeq += elements[i].encode(derEncBuf, true);

	    // Each element's bytes are copied out and the scratch buffer is reset, so every entry of v
	    // holds exactly one attribute encoding.
	    byte data[] = derEncBuf.getMsgCopy();
	    derEncBuf.reset();
	    v[i] = new Asn1OctetString(data);

	}
	// DER requires the elements of a SET OF to be sorted by their encodings
	if (needSortSignedAttributes)
	    Arrays.sort(v);
	// Passing explicit false writes only the raw bytes with no OCTET STRING header. Going from
	// index 2 down to 0 with three entries means v[0] is written last, matching the back-to-front
	// order used by the other encoders.
	for(int i = elements.length-1; i>=0; i--) {
	    v[i].encode(binbuf, false);
	}

	size = sizeSeq;
	if (explicit)
	{    
            size += binbuf.encodeTagAndLength(Asn1Tag.SET, size);
	}
	
	return size;
    }


	public Attribute[] elements = null;

    /**
     * Set this to false to keep the attributes in array order instead of sorting them.
     */
    public boolean needSortSignedAttributes = true;

    /**
     * The slots start out null and must all be filled before encode is called.
     */
    public SignedAttributes(int count) {
	this.elements = new Attribute[count];
    }

    public SignedAttributes(Attribute[] elements) {
	this.elements = elements;
    }
}
