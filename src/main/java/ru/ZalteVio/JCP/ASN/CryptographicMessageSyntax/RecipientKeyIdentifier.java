/*
 * Decodes and encodes the RecipientKeyIdentifier SEQUENCE in BER and keeps its three components as
 * public fields. decode first clears the fields with init. It then reads the required OCTET STRING
 * key identifier, followed by the optional GeneralizedTime and the SEQUENCE-tagged attribute in
 * that order, and leaves any absent option null. encode writes the components from last to first
 * and the SEQUENCE header last, so subjectKeyIdentifier must be set before encoding while date and
 * other may stay null.
 */
package ru.ZalteVio.JCP.ASN.CryptographicMessageSyntax;

import com.solnero.asn1j.runtime.Asn1BerDecodeBuffer;
import com.solnero.asn1j.runtime.Asn1BerDecodeContext;
import com.solnero.asn1j.runtime.Asn1BerEncodeBuffer;
import com.solnero.asn1j.runtime.Asn1Exception;
import com.solnero.asn1j.runtime.Asn1GeneralizedTime;
import com.solnero.asn1j.runtime.Asn1MissingRequiredException;
import com.solnero.asn1j.runtime.Asn1SeqOrderException;
import com.solnero.asn1j.runtime.Asn1Tag;
import com.solnero.asn1j.runtime.Asn1Type;
import com.solnero.asn1j.runtime.IntHolder;

import java.io.IOException;

import ru.ZalteVio.JCP.ASN.CertificateExtensions.SubjectKeyIdentifier;

/**
 * RecipientKeyIdentifier ::= SEQUENCE {
 *      subjectKeyIdentifier SubjectKeyIdentifier,
 *      date GeneralizedTime OPTIONAL,
 *      other OtherKeyAttribute OPTIONAL }
 */
public class RecipientKeyIdentifier extends Asn1Type {

    public RecipientKeyIdentifier() {
    }

    /**
     * When explicit is false, implTag is used as the content length that is already known, not as
     * a tag, and no SEQUENCE header is read.
     */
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
	
	// Universal primitive tag 4 is OCTET STRING. The key identifier is mandatory, so a mismatch
	// stops decoding with an exception.
	if(context.matchElemTag((short)0,(short)0,4,implTagHolder,false) == false) {
	    throw new Asn1MissingRequiredException(debuf);
	}
	    
	subjectKeyIdentifier = new SubjectKeyIdentifier();

	subjectKeyIdentifier.decode(debuf, true, implTagHolder.value);
		
	// Optional components are checked in schema order: tag 24 for GeneralizedTime, then
	// constructed tag 16 for the attribute SEQUENCE. If a tag does not match, the field stays null
	// from init.
	if (context.matchElemTag((short)0,(short)0,24,implTagHolder,false)) {
    	    date = new Asn1GeneralizedTime(true);
	    date.decode(debuf, true, implTagHolder.value);
	}
		
	if(context.matchElemTag((short)0,(short)32,16,implTagHolder,false)) {
	    other = new OtherKeyAttribute();
	    other.decode(debuf, true, implTagHolder.value);
	}
		
	// If content is left over and its tag matches a component that was already passed, the
	// elements were out of order.
	if(context.expired() == false) {

	    Asn1Tag tagafter = debuf.peekTag();
	    if (tagafter.equals((short)0,(short)0,4)
	    || tagafter.equals((short)0,(short)0,24)
	    || tagafter.equals((short)0,(short)32,16))
		throw new Asn1SeqOrderException();
	}
    }
    

    
    public int encode(Asn1BerEncodeBuffer binbuf, boolean explicit) throws Asn1Exception {
	int size = 0;
        int sizeSeq = 0;
	
	// The calls run from the last component to the first, and the header comes after them, which
	// fits a buffer that is filled from the back toward the front.
	if (other != null)
	    size += sizeSeq += other.encode(binbuf, true);
	
	if (date != null)
	    size = sizeSeq += date.encode(binbuf, true);
	
	size = sizeSeq += subjectKeyIdentifier.encode(binbuf, true);
	
	// sizeSeq holds the content length. The length of the header itself is added only when
	// explicit is true.
	if (explicit) {
	    size = sizeSeq;
	    size += binbuf.encodeTagAndLength(Asn1Tag.SEQUENCE, size);
	}
	return size;
    }

	public void init(){
		this.subjectKeyIdentifier = null;
		this.date = null;
		this.other = null;
	}

	public SubjectKeyIdentifier subjectKeyIdentifier;
	public Asn1GeneralizedTime date;
	public OtherKeyAttribute other;


    public RecipientKeyIdentifier(SubjectKeyIdentifier subjectKeyIdentifier, Asn1GeneralizedTime date, OtherKeyAttribute other) {
	this.subjectKeyIdentifier = subjectKeyIdentifier;
	this.date = date;
	this.other = other;
    }

    public RecipientKeyIdentifier(SubjectKeyIdentifier subjectKeyIdentifier) {
	this.subjectKeyIdentifier = subjectKeyIdentifier;
    }

    public RecipientKeyIdentifier(byte[] subjectKeyIdentifier, String time, OtherKeyAttribute other) {
	this.subjectKeyIdentifier = new SubjectKeyIdentifier(subjectKeyIdentifier);
	this.date = new Asn1GeneralizedTime(time);
	this.other = other;
    }

    public RecipientKeyIdentifier(byte[] subjectKeyIdentifier) {
        this.subjectKeyIdentifier = new SubjectKeyIdentifier(subjectKeyIdentifier);
    }
}
