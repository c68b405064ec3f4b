/*
 * Converts the response information SEQUENCE to and from this object: optional [0] version,
 * required GeneralizedTime, required NSStatusInfo sequence, and optional [1] extensions. decode
 * reads them in that order, rejecting missing required fields and repeated or reordered ones.
 * encode writes from extensions back to version, skipping null optional fields.
 */
package ru.ZalteVio.JCP.ASN.Name_Service;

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

import ru.ZalteVio.JCP.ASN.PKIX1Explicit88.Extensions;

public class NSRespInfo extends Asn1Type {

    public NSRespInfo() {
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

        // Clearing all fields means an absent version or extensions decodes as null instead of a
        // leftover value.
        init();
        Asn1BerDecodeContext __c = new Asn1BerDecodeContext(__b, __l);
        IntHolder l = new IntHolder();

        // The version is context [0], primitive and implicitly tagged, so it is decoded with
        // explicit false over the length from the tag.
        if (__c.matchElemTag((short)0x80, (short)0x00, 0, l, true))
        {
            version = new NSVersion();
            version.decode(__b, false, l.value);
        }

        // The response time is required and must come right after any version.
        if (__c.matchElemTag((short)0x00, (short)0x00, 24, l, false))
        {
            responseTime = new Asn1GeneralizedTime(true);
            responseTime.decode(__b, true, l.value);
        }
        else {
            throw new Asn1MissingRequiredException(__b);
        }

        // The status is the universal SEQUENCE; its own class decodes the header.
        if (__c.matchElemTag((short)0x00, (short)0x20, 16, l, false))
        {
            nsStatus = new NSStatusInfo();
            nsStatus.decode(__b, true, l.value);
        }
        else {
            throw new Asn1MissingRequiredException(__b);
        }

        // Extensions are context [1], constructed and implicitly tagged, so they are decoded
        // without their own SEQUENCE tag.
        if (__c.matchElemTag((short)0x80, (short)0x20, 1, l, true))
        {
            extensions = new Extensions();
            extensions.decode(__b, false, l.value);
        }

        // A remaining tag that matches any field, such as a second GeneralizedTime, means a repeat
        // or misorder and raises an error; unrelated tags pass.
        if (!__c.expired()) {
            Asn1Tag t = __b.peekTag();
            if (t.equals((short)0x80, (short)0x00, 0)) {
                throw new Asn1SeqOrderException();
            }
            else if (t.equals((short)0x00, (short)0x00, 24)) {
                throw new Asn1SeqOrderException();
            }
            else if (t.equals((short)0x00, (short)0x20, 16)) {
                throw new Asn1SeqOrderException();
            }
            else if (t.equals((short)0x80, (short)0x20, 1)) {
                throw new Asn1SeqOrderException();
            }
        }
    }

    public int encode(Asn1BerEncodeBuffer __b, boolean __explicit)
            throws Asn1Exception
    {
        int	__val = 0;


        // The extensions content is encoded first, then its [1] header using that content's byte
        // count.
        if (extensions!= null) {
            {
                {
                    int	__size = 0;
                    int	__cpl;

                    __val += (__cpl = extensions.encode(__b, false));
                    __size += __cpl;
                    __val += __b.encodeTagAndLength((short)0x80, (short)0x20, 1, __size);
                }
            }
        }


        {
            {
                {
                    // nsStatus and responseTime are written unconditionally and must be non-null.
                    __val += nsStatus.encode(__b, /*explicit*/true);
                }
            }
        }


        {
            {
                {
                    __val += responseTime.encode(__b, /*explicit*/true);
                }
            }
        }

        // The version is written last, so it appears first in the output, under a [0] header.
        if (version!= null) {
            {
                {
                    int	__size = 0;
                    int	__cpl;

                    __val += (__cpl = version.encode(__b, false));
                    __size += __cpl;
                    __val += __b.encodeTagAndLength((short)0x80, (short)0x00, 0, __size);
                }
            }
        }

        // __val is the total of all field bytes, so it is the SEQUENCE content length.
        if (__explicit) {
            __val += __b.encodeTagAndLength(Asn1Tag.SEQUENCE, __val);
        }

        return  __val;
    }

    public void init() {
        version = null;
        responseTime = null;
        nsStatus = null;
        extensions = null;
    }

    public NSVersion	version;
    public Asn1GeneralizedTime	responseTime;
    public NSStatusInfo	nsStatus;
    public Extensions extensions;

    public NSRespInfo(NSVersion _version,
                      Asn1GeneralizedTime _responseTime,
                      NSStatusInfo _nsStatus,
                      Extensions _extensions){

        version = _version;
        responseTime = _responseTime;
        nsStatus = _nsStatus;
        extensions = _extensions;
    }

    /**
     * Version and extensions stay null, so encode omits both.
     */
    public NSRespInfo(Asn1GeneralizedTime _responseTime,
                      NSStatusInfo _nsStatus){

        responseTime = _responseTime;
        nsStatus = _nsStatus;
    }

    /**
     * Builds NSVersion from the number and parses the time string; nsStatus is stored as given.
     */
    public NSRespInfo(long _version,
                      String _responseTime,
                      NSStatusInfo _nsStatus,
                      Extensions _extensions){

        version = new NSVersion(_version);
        responseTime = new Asn1GeneralizedTime(_responseTime);
        nsStatus = _nsStatus;
        extensions = _extensions;
    }

    public NSRespInfo(String _responseTime,
                      NSStatusInfo _nsStatus){

        responseTime = new Asn1GeneralizedTime(_responseTime);
        nsStatus = _nsStatus;
    }


}
