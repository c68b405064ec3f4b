/*
 * Carries a DVCS request-information SEQUENCE as raw contents octets without looking at its
 * fields. decode strips the SEQUENCE header when asked, then captures exactly len bytes. encode
 * writes those same bytes back and adds a fresh header when explicit. encode must follow a decode,
 * or an assignment to contents, or it throws a missing-required error.
 */
package ru.ZalteVio.JCP.ASN.PKIXDVCS;

import com.solnero.asn1j.runtime.Asn1BerDecodeBuffer;
import com.solnero.asn1j.runtime.Asn1BerEncodeBuffer;
import com.solnero.asn1j.runtime.Asn1Exception;
import com.solnero.asn1j.runtime.Asn1MissingRequiredException;
import com.solnero.asn1j.runtime.Asn1OpenType;
import com.solnero.asn1j.runtime.Asn1Tag;
import com.solnero.asn1j.runtime.Asn1Type;

import java.io.IOException;

/**
 * The ASN.1 type DVCSRequestInformation
 * ASN.1:
 *  SEQUENCE {
 *          version INTEGER DEFAULT 1, service ServiceType, nonce Nonce OPTIONAL,
 *          requestTime DVCSTime OPTIONAL, requester [0] GeneralNames OPTIONAL,
 *          requestPolicy [1] PolicyInformation OPTIONAL, dvcs [2] GeneralNames OPTIONAL,
 *          dataLocations [3] GeneralNames OPTIONAL, extensions [4] IMPLICIT Extensions OPTIONAL }
 * <p>
 * No caller reads its elements, so the contents are kept as they were encoded
 * and written back byte for byte.
 */
public class DVCSRequestInformation extends Asn1Type
{

    /** The contents octets, undecoded. */
    public Asn1OpenType contents;

    public DVCSRequestInformation()
    {
    }

    public void decode(Asn1BerDecodeBuffer buffer, boolean explicit, int implicitLength)
        throws Asn1Exception, IOException
    {
        // With implicit tagging, implicitLength is the length the caller already read from the tag
        // that replaces SEQUENCE.
        int len = explicit ? matchTag(buffer, Asn1Tag.SEQUENCE) : implicitLength;
        contents = new Asn1OpenType();
        // Passing false and len makes the open type take the len content bytes as they are, with
        // no tag of their own.
        contents.decode(buffer, false, len);
        // -9999 marks an indefinite length, closed by end-of-contents octets
        if (explicit && len == -9999)
            matchTag(buffer, Asn1Tag.EOC);
    }

    public int encode(Asn1BerEncodeBuffer buffer, boolean explicit)
        throws Asn1Exception
    {
        if (contents == null)
            throw new Asn1MissingRequiredException("DVCSRequestInformation");
        // The header is prepended after the contents, because the buffer fills from the end; the
        // returned total includes both.
        int len = contents.encode(buffer, false);
        if (explicit)
            len += buffer.encodeTagAndLength(Asn1Tag.SEQUENCE, len);
        return len;
    }
}
