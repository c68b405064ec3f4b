/*
 * Represents an OCSP request as a SEQUENCE made of a required request body and an optional
 * signature tagged [0]. decode reads the body, which must come first as a universal SEQUENCE, then
 * the signature if its tag follows. It rejects out-of-order copies of either tag. encode writes
 * the two parts back in reverse onto the buffer and can add the outer SEQUENCE header.
 */
package ru.ZalteVio.JCP.ASN.PKIXOCSP;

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

public class OCSPRequest extends Asn1Type {

    public TBSRequest tbsRequest;
    /**
     * Null means no signature: decode leaves it null when [0] is absent, and encode then writes no
     * [0] element.
     */
    public OCSPSignature optionalSignature; // optional


    public OCSPRequest() { }

    /**
     * The explicit flag decides whether the outer SEQUENCE header is read here or has already been
     * consumed by the caller, who then passes the content length.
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

        init();

        Asn1BerDecodeContext context =
            new Asn1BerDecodeContext(decodeBuffer, trueLen);

        /* decode tbsRequest */
        if (context.matchElemTag((short) 0,
                                 (short) 32,
                                 16,
                                 implLen, false)) {
            tbsRequest = new TBSRequest();
            tbsRequest.decode(decodeBuffer, true, implLen.value);
        }
        else
        {
            // The body is mandatory, so the first element inside the SEQUENCE must be a universal
            // constructed SEQUENCE, tag 16; any other first element ends decoding with an
            // exception.
            throw new Asn1MissingRequiredException(decodeBuffer);
        }

        /* decode optionalSignature header if it exists */
        if ( context.matchElemTag((short) 128,
                                  (short) 32,
                                  0,
                                  implLen, true) ) {
            optionalSignature = new OCSPSignature();
            optionalSignature.decode(decodeBuffer, true, implLen.value);
        }

        /* check for unordered optional elements */
        if (!context.expired()) {
            tmpTag = decodeBuffer.peekTag();
            if (tmpTag.equals((short) 0,
                    (short) 32,
                    16)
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

        // Because the buffer is filled from the end, the optional [0] signature is written first
        // so that it follows the body in the output.
        if ( optionalSignature != null ) {
            _len = optionalSignature.encode(b, true);
            size += _len;
            size += b.encodeTagAndLength(
                (short) 128,
                (short) 32, 0, _len);
        }

        // tbsRequest must be set before encode is called, since it is encoded unconditionally.
        size += tbsRequest.encode(b, true);

        if ( explicit )  {
            size += b.encodeTagAndLength(Asn1Tag.SEQUENCE, size);
        }

        return size;

    }
    public void init() {
        tbsRequest = null; 
        optionalSignature = null; 
    }

    public OCSPRequest(TBSRequest tbsRequest,
                       OCSPSignature optionalSignature)
    {
        this.tbsRequest = tbsRequest;
        this.optionalSignature = optionalSignature;
    }
    
    /**
     * Leaves optionalSignature null, so the request is encoded without a [0] element.
     */
    public OCSPRequest(TBSRequest tbsRequest)
    {
        this.tbsRequest = tbsRequest;
    }


}
