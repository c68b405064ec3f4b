/*
 * Decodes and encodes a two-part SEQUENCE: an algorithm identifier followed by a BIT STRING value
 * held as ENCRYPTED_HASH. decode requires both components in that order and rejects a repeat of
 * either tag after them. encode writes the value first, then the algorithm identifier, then the
 * optional SEQUENCE header, so both fields must be non-null before encoding.
 */
package ru.ZalteVio.JCP.ASN.CryptographicMessageSyntax;

import com.solnero.asn1j.runtime.Asn1BerDecodeBuffer;
import com.solnero.asn1j.runtime.Asn1BerDecodeContext;
import com.solnero.asn1j.runtime.Asn1BerEncodeBuffer;
import com.solnero.asn1j.runtime.Asn1Exception;
import com.solnero.asn1j.runtime.Asn1MissingRequiredException;
import com.solnero.asn1j.runtime.Asn1SeqOrderException;
import com.solnero.asn1j.runtime.Asn1Tag;
import com.solnero.asn1j.runtime.Asn1Type;
import com.solnero.asn1j.runtime.IntHolder;

import java.io.IOException;

import ru.ZalteVio.JCP.ASN.PKIX1Explicit88.AlgorithmIdentifier;

public class SIGNATURE_1 extends Asn1Type {

    public SIGNATURE_1() {
    }

    public void decode(Asn1BerDecodeBuffer debuf, boolean explicit, int implTag) throws Asn1Exception, IOException {
	int implLen;
	Asn1BerDecodeContext context;

	if (explicit) {
	    implLen = matchTag(debuf, Asn1Tag.SEQUENCE);
	}
	else
    	    implLen = implTag;
		
	init();
	context = new Asn1BerDecodeContext(debuf, implLen);
		
	IntHolder implTagHolder = new IntHolder();
	
	// The algorithm identifier is itself a SEQUENCE, which is why the constructed universal tag 16
	// is used. If it is missing, decoding throws.
	if(context.matchElemTag((short)0,(short)32,16,implTagHolder,false) == false) {
	    throw new Asn1MissingRequiredException(debuf);
	}
	    
	algorithmIdentifier = new AlgorithmIdentifier();
	
	algorithmIdentifier.decode(debuf, true, implTagHolder.value);
		
	// Universal tag 3 is BIT STRING, the form from which the encrypted hash is read.
	if(context.matchElemTag((short)0,(short)0,3,implTagHolder,false) == false) {
	    throw new Asn1MissingRequiredException(debuf);
	}
	
	encrypted = new ENCRYPTED_HASH();
	
	encrypted.decode(debuf, true, implTagHolder.value);
	
	// If the remaining content starts with either component tag, a component is out of order or
	// repeated.
	if(context.expired() == false) {
	    Asn1Tag tagafter =  debuf.peekTag();
	    
	    if (tagafter.equals((short)0,(short)32,16)
	    || tagafter.equals((short)0,(short)0,3))
		throw new Asn1SeqOrderException();
	}
    }

    
    public int encode(Asn1BerEncodeBuffer binbuf, boolean explicit) throws Asn1Exception {
	   int size=0;
        int sizeSeq=0;

        // Encoding goes from the last component to the first. When explicit is false, only the
        // content octets are counted, for callers that apply their own implicit tag.
        size += sizeSeq +=  encrypted.encode(binbuf, true);

        size =  sizeSeq +=algorithmIdentifier.encode(binbuf, true);

		if (explicit) {
			size = sizeSeq;
			size += binbuf.encodeTagAndLength(Asn1Tag.SEQUENCE, size);
		}

	return size;
    }



	public void init(){
		this.algorithmIdentifier = null;
		this.encrypted = null;
	}

	public AlgorithmIdentifier algorithmIdentifier;
	public ENCRYPTED_HASH encrypted;




    public SIGNATURE_1(AlgorithmIdentifier algorithmIdentifier, ENCRYPTED_HASH encrypted) {
	this.algorithmIdentifier = algorithmIdentifier;
	this.encrypted = encrypted;
    }


}
