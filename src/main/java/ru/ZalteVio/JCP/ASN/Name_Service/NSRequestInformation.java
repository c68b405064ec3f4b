/*
 * Converts the request header SEQUENCE to and from this object: optional [0] version, required
 * service enumeration, required GeneralizedTime, and optional [1] requester names. decode checks
 * the four elements strictly in that order. encode walks them from last to first, skipping null
 * optional fields. Convenience constructors build the version, service and time values from plain
 * numbers and strings.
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

import ru.ZalteVio.JCP.ASN.CertificateExtensions.GeneralNames;

public class NSRequestInformation extends Asn1Type {

    public NSRequestInformation() {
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

        // The reset makes any absent optional element decode as null.
        init();
        Asn1BerDecodeContext __c = new Asn1BerDecodeContext(__b, __l);
        IntHolder l = new IntHolder();

        // The version is context [0], primitive and implicitly tagged, so NSVersion is decoded
        // with explicit false over the matched length.
        if (__c.matchElemTag((short)0x80, (short)0x00, 0, l, true))
        {
            version = new NSVersion();
            version.decode(__b, false, l.value);
        }

        // Service carries the universal ENUMERATED tag and is required; NSServiceType.decode also
        // rejects values outside its four codes.
        if (__c.matchElemTag((short)0x00, (short)0x00, 10, l, false))
        {
            service = new NSServiceType();
            service.decode(__b, true, l.value);
        }
        else {
            throw new Asn1MissingRequiredException(__b);
        }

        // The time carries the universal GeneralizedTime tag and is required; it must follow the
        // service.
        if (__c.matchElemTag((short)0x00, (short)0x00, 24, l, false))
        {
            requestTime = new Asn1GeneralizedTime(true);
            requestTime.decode(__b, true, l.value);
        }
        else {
            throw new Asn1MissingRequiredException(__b);
        }

        // The requester is context [1], constructed and implicitly tagged, so GeneralNames is
        // decoded without its own tag.
        if (__c.matchElemTag((short)0x80, (short)0x20, 1, l, true))
        {
            requester = new GeneralNames();
            requester.decode(__b, false, l.value);
        }

        // Any of the four field tags still pending after the requester means a repeat or wrong
        // order, for example a second ENUMERATED, and fails; other tags are not checked.
        if (!__c.expired()) {
            Asn1Tag t = __b.peekTag();
            if (t.equals((short)0x80, (short)0x00, 0)) {
                throw new Asn1SeqOrderException();
            }
            else if (t.equals((short)0x00, (short)0x00, 10)) {
                throw new Asn1SeqOrderException();
            }
            else if (t.equals((short)0x00, (short)0x00, 24)) {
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


        // The requester is written first, then its [1] header, whose length is the byte count just
        // returned.
        if (requester!= null) {
            {
                {
                    int	__size = 0;
                    int	__cpl;

                    __val += (__cpl = requester.encode(__b, false));
                    __size += __cpl;
                    __val += __b.encodeTagAndLength((short)0x80, (short)0x20, 1, __size);
                }
            }
        }


        {
            {
                {
                    // requestTime and service must be non-null here, since both are encoded
                    // unconditionally.
                    __val += requestTime.encode(__b, /*explicit*/true);
                }
            }
        }


        {
            {
                {
                    __val += service.encode(__b, /*explicit*/true);
                }
            }
        }

        // The version is written last, which places it first in the output, with a [0] header
        // sized from its content.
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

        if (__explicit) {
            __val += __b.encodeTagAndLength(Asn1Tag.SEQUENCE, __val);
        }

        return  __val;
    }

    public void init() {
        version = null;
        service = null;
        requestTime = null;
        requester = null;
    }

    public NSVersion	version;
    public NSServiceType	service;
    public Asn1GeneralizedTime	requestTime;
    public GeneralNames requester;

    public NSRequestInformation(NSVersion _version,
                                NSServiceType _service,
                                Asn1GeneralizedTime _requestTime,
                                GeneralNames _requester){

        version = _version;
        service = _service;
        requestTime = _requestTime;
        requester = _requester;
    }

    /**
     * Version and requester stay null, so encode emits only service and time.
     */
    public NSRequestInformation(NSServiceType _service,
                                Asn1GeneralizedTime _requestTime){

        service = _service;
        requestTime = _requestTime;
    }

    /**
     * Wraps raw values: _service must be one of the NSServiceType codes, or encode will throw.
     * _requestTime is a string that the time type parses.
     */
    public NSRequestInformation(long _version,
                                int _service,
                                String _requestTime,
                                GeneralNames _requester){

        version = new NSVersion(_version);
        service = new NSServiceType(_service);
        requestTime = new Asn1GeneralizedTime(_requestTime);
        requester = _requester;
    }

    public NSRequestInformation(int _service,
                                String _requestTime){

        service = new NSServiceType(_service);
        requestTime = new Asn1GeneralizedTime(_requestTime);
    }


}
