/*
 * Represents an OCSP response as a SEQUENCE made of a required status and optional response bytes
 * tagged [0]. decode expects the status first as a universal ENUMERATED, tag 10, then reads the
 * [0] part if present. It rejects out-of-order copies of either tag. encode writes the parts in
 * reverse onto the buffer and can wrap them in a SEQUENCE header. Extra constructors build the
 * status from a plain int.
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

public class OCSPResponse extends Asn1Type {

    public OCSPResponseStatus responseStatus;
    /**
     * Null means no response bytes; this is also what the status-only constructors leave.
     */
    public ResponseBytes responseBytes; // optional


    public OCSPResponse() { }

    /**
     * When explicit is false, the caller has already consumed the outer SEQUENCE header and
     * tlvByteCount gives the content length to parse.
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

        // Resets both fields, so a reused object keeps no response bytes from an earlier decode
        // when the new input has no [0] element.
        init();

        Asn1BerDecodeContext context =
            new Asn1BerDecodeContext(decodeBuffer, trueLen);

        /* decode responseStatus */
        if (context.matchElemTag((short) 0,
                                 (short) 0,
                                 10,
                                 implLen, false)) {
            responseStatus = new OCSPResponseStatus();
            responseStatus.decode(decodeBuffer, true, implLen.value);
        }
        else
        {
            // The status is required, so a first element that is not a primitive universal tag 10
            // aborts decoding.
            throw new Asn1MissingRequiredException(decodeBuffer);
        }

        /* decode responseBytes header if it exists */
        if ( context.matchElemTag((short) 128,
                                  (short) 32,
                                  0,
                                  implLen, true) ) {
            responseBytes = new ResponseBytes();
            responseBytes.decode(decodeBuffer, true, implLen.value);
        }

        /* check for unordered optional elements */
        if (!context.expired()) {
            tmpTag = decodeBuffer.peekTag();
            if (tmpTag.equals((short) 0,
                    (short) 0,
                    10)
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

        // Content is written before headers, so the buffer fills from the end; the optional [0]
        // bytes are written before the status so they follow it in the output.
        if ( responseBytes != null ) {
            _len = responseBytes.encode(b, true);
            size += _len;
            size += b.encodeTagAndLength(
                (short) 128,
                (short) 32, 0, _len);
        }

        // responseStatus must be non-null here, since it is encoded without a check.
        size += responseStatus.encode(b, true);

        if ( explicit )  {
            size += b.encodeTagAndLength(Asn1Tag.SEQUENCE, size);
        }

        return size;

    }
    public void init() {
        responseStatus = null; 
        responseBytes = null; 
    }

    public OCSPResponse(OCSPResponseStatus responseStatus,
                        ResponseBytes responseBytes)
    {
        this.responseStatus = responseStatus;
        this.responseBytes = responseBytes;
    }
    
    public OCSPResponse(OCSPResponseStatus responseStatus)
    {
        this.responseStatus = responseStatus;
    }
    
	/**
	 * Wraps the int in an OCSPResponseStatus, so callers can pass a status code directly together
	 * with the response bytes.
	 */
	public OCSPResponse(int respStatus, ResponseBytes responseBytes) {
		this.responseStatus = new OCSPResponseStatus(respStatus);
		this.responseBytes = responseBytes;
	}

	public OCSPResponse(int respStatus) {
		this.responseStatus = new OCSPResponseStatus(respStatus);
	}

}
