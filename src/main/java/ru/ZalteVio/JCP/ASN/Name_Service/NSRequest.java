/*
 * Converts a request SEQUENCE to and from this object: a required NSRequestInformation, a required
 * NSData and an optional [0] GeneralName. decode delegates each nested sequence to its own class.
 * encode writes them in reverse, so the output keeps declaration order. The two required fields
 * must be non-null before encode.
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

public class NSRequest extends Asn1Type {

    public NSRequest() {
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

        // Clearing the fields makes a missing optional identifier decode as null rather than as a
        // stale value.
        init();
        Asn1BerDecodeContext __c = new Asn1BerDecodeContext(__b, __l);
        IntHolder l = new IntHolder();

        // Both required elements carry the same universal SEQUENCE tag, so only their position
        // tells them apart: the first always goes to requestInformation and the second to nsData.
        if (__c.matchElemTag((short)0x00, (short)0x20, 16, l, false))
        {
            requestInformation = new NSRequestInformation();
            requestInformation.decode(__b, true, l.value);
        }
        else {
            throw new Asn1MissingRequiredException(__b);
        }

        // If only one SEQUENCE is present, this second match fails and decoding stops here.
        if (__c.matchElemTag((short)0x00, (short)0x20, 16, l, false))
        {
            nsData = new NSData();
            nsData.decode(__b, true, l.value);
        }
        else {
            throw new Asn1MissingRequiredException(__b);
        }

        // The identifier is optional, context [0], constructed and implicitly tagged, so it is
        // decoded with explicit false and the tag's length.
        if (__c.matchElemTag((short)0x80, (short)0x20, 0, l, true))
        {
            transactionIdentifier = new GeneralName();
            transactionIdentifier.decode(__b, false, l.value);
        }

        // Any further SEQUENCE or [0] would be a third sequence or a repeated identifier, and is
        // rejected as out of order.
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


        // The identifier is emitted first and wrapped in its [0] header only after its content
        // size is known.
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
                    // nsData comes before requestInformation because the content is written back
                    // to front.
                    __val += nsData.encode(__b, /*explicit*/true);
                }
            }
        }


        {
            {
                {
                    __val += requestInformation.encode(__b, /*explicit*/true);
                }
            }
        }

        if (__explicit) {
            __val += __b.encodeTagAndLength(Asn1Tag.SEQUENCE, __val);
        }

        return  __val;
    }

    public void init() {
        requestInformation = null;
        nsData = null;
        transactionIdentifier = null;
    }

    public NSRequestInformation	requestInformation;
    public NSData	nsData;
    public GeneralName transactionIdentifier;

    public NSRequest(NSRequestInformation _requestInformation,
                     NSData _nsData,
                     GeneralName _transactionIdentifier){

        requestInformation = _requestInformation;
        nsData = _nsData;
        transactionIdentifier = _transactionIdentifier;
    }

    /**
     * With no identifier given, the field stays null and encode omits it.
     */
    public NSRequest(NSRequestInformation _requestInformation,
                     NSData _nsData){

        requestInformation = _requestInformation;
        nsData = _nsData;
    }


}
