/*
 * Represents the signature block of an OCSP request as a SEQUENCE of an algorithm identifier, a
 * BIT STRING signature and an optional certificate list tagged [0]. decode requires the first two
 * parts in that order, reads [0] if it follows and rejects any leftover copy of the three tags.
 * encode writes the parts in reverse onto the buffer and can add the outer SEQUENCE header.
 */
package ru.ZalteVio.JCP.ASN.PKIXOCSP;

import com.solnero.asn1j.runtime.Asn1BerDecodeBuffer;
import com.solnero.asn1j.runtime.Asn1BerDecodeContext;
import com.solnero.asn1j.runtime.Asn1BerEncodeBuffer;
import com.solnero.asn1j.runtime.Asn1BitString;
import com.solnero.asn1j.runtime.Asn1Exception;
import com.solnero.asn1j.runtime.Asn1MissingRequiredException;
import com.solnero.asn1j.runtime.Asn1SeqOrderException;
import com.solnero.asn1j.runtime.Asn1Tag;
import com.solnero.asn1j.runtime.Asn1Type;
import com.solnero.asn1j.runtime.IntHolder;

import java.io.IOException;

import ru.ZalteVio.JCP.ASN.PKIX1Explicit88.AlgorithmIdentifier;

public class OCSPSignature extends Asn1Type {

    public AlgorithmIdentifier signatureAlgorithm;
    public Asn1BitString signature;
    /**
     * Null means no certificates: decode leaves it null when [0] is absent, and encode writes no
     * [0] element for it.
     */
    public Certificates certs; // optional


    public OCSPSignature() { }

    /**
     * explicit controls whether the SEQUENCE header is read here or was already consumed by the
     * caller, who then passes the content length as tlvByteCount.
     */
    public void decode(Asn1BerDecodeBuffer decodeBuffer, boolean explicit, int tlvByteCount) throws Asn1Exception, IOException {

        int trueLen;
        IntHolder implLen = new IntHolder();
        Asn1Tag tmpTag;

        if (explicit)
        {
            trueLen = matchTag(decodeBuffer,
                               Asn1Tag.SEQUENCE);
        }
        else
            trueLen = tlvByteCount;

        // Clearing first keeps certs null when the new input has no [0] element, even if an
        // earlier decode had set it.
        init();

        Asn1BerDecodeContext context =
            new Asn1BerDecodeContext(decodeBuffer, trueLen);

        /* decode signatureAlgorithm */
        if (context.matchElemTag((short) 0,
                                 (short) 32,
                                 16,
                                 implLen, false)) {
            signatureAlgorithm = new AlgorithmIdentifier();
            signatureAlgorithm.decode(decodeBuffer, true, implLen.value);
        }
        else
        {
            // The algorithm identifier must be the first element, as a universal constructed
            // SEQUENCE, tag 16; otherwise decoding stops with a missing-required exception.
            throw new Asn1MissingRequiredException(decodeBuffer);
        }

        /* decode signature */
        if (context.matchElemTag((short) 0,
                                 (short) 0,
                                 3,
                                 implLen, false)) {
            signature = new Asn1BitString();
            signature.decode(decodeBuffer, true, implLen.value);
        }
        else
        {
            // The signature must come next as a primitive universal BIT STRING, tag 3; a missing
            // or different element at this point throws.
            throw new Asn1MissingRequiredException(decodeBuffer);
        }

        /* decode certs header if it exists */
        if ( context.matchElemTag((short) 128,
                                  (short) 32,
                                  0,
                                  implLen, true) ) {
            certs = new Certificates();
            certs.decode(decodeBuffer, true, implLen.value);
        }

        /* check for unordered optional elements */
        if (!context.expired()) {
            tmpTag = decodeBuffer.peekTag();
            if (tmpTag.equals((short) 0,
                    (short) 32,
                    16)
            || tmpTag.equals((short) 0,
                    (short) 0,
                    3)
            || tmpTag.equals((short) 128,
                    (short) 32,
                    0) )
                throw new Asn1SeqOrderException();
        }

    }
    public int encode(Asn1BerEncodeBuffer b, boolean explicit) throws Asn1Exception
    {

        int         size=0;
        int _len;

        // Parts are written in reverse, certs first, because each content is written before its
        // header and the buffer fills from the end; the output order is therefore algorithm,
        // signature, certs.
        if ( certs != null ) {
            _len = certs.encode(b, true);
            size += _len;
            size += b.encodeTagAndLength(
                (short) 128,
                (short) 32, 0, _len);
        }

        // signature and signatureAlgorithm are both required here and must be non-null, as neither
        // has a null check.
        size += signature.encode(b, true);

        size += signatureAlgorithm.encode(b, true);

        if ( explicit )  {
            size += b.encodeTagAndLength(Asn1Tag.SEQUENCE, size);
        }

        return size;

    }
    public void init() {
        signatureAlgorithm = null; 
        signature = null; 
        certs = null; 
    }

    public OCSPSignature(AlgorithmIdentifier signatureAlgorithm,
                         Asn1BitString signature,
                         Certificates certs)
    {
        this.signatureAlgorithm = signatureAlgorithm;
        this.signature = signature;
        this.certs = certs;
    }
    
    /**
     * Leaves certs null, so this signature encodes without a [0] element.
     */
    public OCSPSignature(AlgorithmIdentifier signatureAlgorithm,
                         Asn1BitString signature)
    {
        this.signatureAlgorithm = signatureAlgorithm;
        this.signature = signature;
    }


}
