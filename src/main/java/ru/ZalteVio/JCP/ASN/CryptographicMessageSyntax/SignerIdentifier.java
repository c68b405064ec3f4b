/*
 * Decodes and encodes a CHOICE between an issuer-and-serial-number SEQUENCE and a key identifier
 * under context tag [0] IMPLICIT. decode reads the next tag to pick the alternative and stores it
 * through setElement. encode dispatches on choiceID, and getElemName reports the name of the
 * chosen alternative.
 */
package ru.ZalteVio.JCP.ASN.CryptographicMessageSyntax;

import com.solnero.asn1j.runtime.Asn1BerDecodeBuffer;
import com.solnero.asn1j.runtime.Asn1BerEncodeBuffer;
import com.solnero.asn1j.runtime.Asn1Choice;
import com.solnero.asn1j.runtime.Asn1Exception;
import com.solnero.asn1j.runtime.Asn1InvalidChoiceOptionException;
import com.solnero.asn1j.runtime.Asn1Tag;
import com.solnero.asn1j.runtime.Asn1Type;

import java.io.IOException;

import ru.ZalteVio.JCP.ASN.CertificateExtensions.SubjectKeyIdentifier;

/**
 * SignerIdentifier ::= CHOICE {
 *      issuerAndSerialNumber IssuerAndSerialNumber,
 *      subjectKeyIdentifier [0] IMPLICIT SubjectKeyIdentifier }
 */

public class SignerIdentifier extends Asn1Choice
{

    public SignerIdentifier() {
    }

    public void decode(Asn1BerDecodeBuffer debuf, boolean explicit, int implTag) throws Asn1Exception, IOException
    {
	Asn1Tag tag = new Asn1Tag();
	
	// The mark lets the SEQUENCE branch rewind so the chosen type can read its own tag. The [0]
	// branch leaves the header consumed and decodes the content with len as its implicit length.
	debuf.mark(8);
	int len = debuf.decodeTagAndLength(tag);
	
	if (tag.equals((short)0,(short)32,16)) {
	    debuf.reset();
	    setElement(_ISSUERANDSERIALNUMBER, new IssuerAndSerialNumber());
	    element.decode(debuf, true, len);
	}
	else if (tag.equals((short)128,(short)0,0)) {
	    setElement(_SUBJECTKEYIDENTIFIER, new SubjectKeyIdentifier());
	    element.decode(debuf, false, len);
	}
	else
	    throw new Asn1InvalidChoiceOptionException(debuf, tag);
    }

    /**
     * A CHOICE has no tag of its own, so the explicit flag is not checked.
     */
    public int encode(Asn1BerEncodeBuffer binbuf, boolean explicit) throws Asn1Exception {
	int totalLen = 0;
	
	int sizeElem = 0;
	switch (choiceID) {
	
	case _ISSUERANDSERIALNUMBER :
	    sizeElem = ((IssuerAndSerialNumber)getElement()).encode(binbuf, true);
	    break;
			
	case _SUBJECTKEYIDENTIFIER :
	    // The key identifier is written without its own universal tag, and the [0] header,
	    // computed from that length, is added on top of it.
	    sizeElem = ((SubjectKeyIdentifier)getElement()).
		encode(binbuf, false);
		
	    sizeElem += binbuf.encodeTagAndLength(
		(short)128, (short)0, 0, sizeElem);
	    break;
	    
	default :
	    throw new Asn1InvalidChoiceOptionException();
        }
	
	totalLen += sizeElem;
	
	return totalLen;
    }

    public String getElemName() {
	switch (choiceID) {

	case _ISSUERANDSERIALNUMBER :
	    return "issuerAndSerialNumber";

	case _SUBJECTKEYIDENTIFIER :
	    return "subjectKeyIdentifier";

        }
	// Returned when no alternative is set.
	return "UNDEFINED";
    }

    public void set_issuerAndSerialNumber(IssuerAndSerialNumber elem) {
	setElement(_ISSUERANDSERIALNUMBER, elem);
    }

    public void set_subjectKeyIdentifier(SubjectKeyIdentifier elem) {
	setElement(_SUBJECTKEYIDENTIFIER, elem);
    }


    public static final byte _ISSUERANDSERIALNUMBER = 1;
    public static final byte _SUBJECTKEYIDENTIFIER = 2;

    /**
     * type should be _ISSUERANDSERIALNUMBER or _SUBJECTKEYIDENTIFIER, because encode throws
     * Asn1InvalidChoiceOptionException for any other value.
     */
    public SignerIdentifier(byte type, Asn1Type value)
    {
	setElement(type, value);
    }
}
