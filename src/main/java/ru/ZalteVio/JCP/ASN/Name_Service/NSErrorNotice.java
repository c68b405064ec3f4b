/*
 * Converts a BER SEQUENCE holding a required PKIStatusInfo and an optional GeneralName to and from
 * this object. A null transactionIdentifier means the field is absent and is skipped on encode.
 * transactionStatus must be non-null for encode to work.
 */
package ru.ZalteVio.JCP.ASN.Name_Service;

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

import ru.ZalteVio.JCP.ASN.CertificateExtensions.GeneralName;
import ru.ZalteVio.JCP.ASN.PKIXCMP.PKIStatusInfo;

public class NSErrorNotice extends Asn1Type {

    public NSErrorNotice() {
    }

    public void decode(Asn1BerDecodeBuffer __b, boolean __explicit, int implicitLen)
            throws Asn1Exception, IOException {

        int __l;

        if (__explicit) {
            __l = matchTag(__b, Asn1Tag.SEQUENCE);
        }
        else {
            __l = implicitLen;
        }

        // Clearing both fields keeps an identifier from an earlier decode from surviving input
        // that lacks one.
        init();
        Asn1BerDecodeContext __c = new Asn1BerDecodeContext(__b, __l);
        IntHolder l = new IntHolder();

        // The status is the universal constructed SEQUENCE tag, and without it decoding fails.
        if (__c.matchElemTag((short)0x00, (short)0x20, 16, l, false))
        {
            transactionStatus =new PKIStatusInfo();
            transactionStatus.decode(__b, true, l.value);
        }
        else {
            throw new Asn1MissingRequiredException(__b );
        }

        // The identifier is optional, context [0], constructed and implicitly tagged, so the
        // GeneralName is decoded with explicit false over the length the tag gave.
        if (__c.matchElemTag((short)0x80, (short)0x20, 0, l, true))
        {
            transactionIdentifier = new GeneralName();
            transactionIdentifier.decode(__b, false, l.value);
        }

        // A second status SEQUENCE or [0] still in the input is a repeated or misplaced field and
        // raises a sequence-order error.
        if (!__c.expired()) {
            Asn1Tag t = __b.peekTag();
            if (t.equals((short)0x00, (short)0x20, 16)) {
                throw new Asn1SeqOrderException();
            }
            else if (t.equals((short)0x80, (short)0x20, 0)) {
                throw new Asn1SeqOrderException();
            }
        }
    }

    public int encode(Asn1BerEncodeBuffer __b, boolean __explicit)
            throws Asn1Exception
    {
        int	__val = 0;


        // The identifier goes in first because the fields are written back to front. Its [0]
        // header follows the content, since the length comes from the content's byte count.
        if (transactionIdentifier!= null) {
            {
                {
                    int	__size = 0;
                    int	__cpl;

                    __val += (__cpl = transactionIdentifier.encode(__b, false));
                    __size += __cpl;
                    __val += __b.encodeTagAndLength((short)0x80, (short)0x20, 0, __size);
                }
            }
        }


        {
            {
                {
                    __val += transactionStatus.encode(__b, /*explicit*/true);
                }
            }
        }

        // __val already totals both fields, so it serves as the SEQUENCE content length; the
        // returned size includes this header only when it is explicit.
        if (__explicit) {
            __val += __b.encodeTagAndLength(Asn1Tag.SEQUENCE, __val);
        }

        return  __val;
    }

    public void init() {
        transactionStatus = null;
        transactionIdentifier = null;
    }

    public PKIStatusInfo	transactionStatus;
    public GeneralName transactionIdentifier;

    public NSErrorNotice(PKIStatusInfo _transactionStatus,
            GeneralName _transactionIdentifier){

        transactionStatus = _transactionStatus;
        transactionIdentifier = _transactionIdentifier;
    }

    /**
     * Leaves the identifier null, so encode emits only the status.
     */
    public NSErrorNotice(PKIStatusInfo _transactionStatus){

        transactionStatus = _transactionStatus;
    }
}
