/*
 * Converts a response SEQUENCE holding exactly two nested sequences, NSRespInfo followed by
 * NSErrorNotice, to and from this object. Both fields are required both ways: decode fails if
 * either is missing, and encode dereferences both. encode writes the notice first because the
 * output is assembled back to front.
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

public class NSResponse extends Asn1Type {

    public NSResponse() {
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

        // Clearing both fields ensures a failed decode does not leave a mix of old and new values.
        init();
        Asn1BerDecodeContext __c = new Asn1BerDecodeContext(__b, __l);
        IntHolder l = new IntHolder();

        // Both elements use the universal SEQUENCE tag, so position decides their types: the first
        // always becomes nsRespInfo and the second nsErrorNote.
        if (__c.matchElemTag((short)0x00, (short)0x20, 16, l, false))
        {
            nsRespInfo = new NSRespInfo();
            nsRespInfo.decode(__b, true, l.value);
        }
        else {
            throw new Asn1MissingRequiredException(__b);
        }

        // A response with only one sequence fails here with a missing-field error.
        if (__c.matchElemTag((short)0x00, (short)0x20, 16, l, false))
        {
            nsErrorNote = new NSErrorNotice();
            nsErrorNote.decode(__b, true, l.value);
        }
        else {
            throw new Asn1MissingRequiredException(__b);
        }

        // A third SEQUENCE is rejected as out of order; a different tag is not checked.
        if (!__c.expired()) {
            Asn1Tag t = __b.peekTag();
            if (t.equals((short)0x00, (short)0x20, 16)) {
                throw new Asn1SeqOrderException();
            }
        }
    }

    public int encode(Asn1BerEncodeBuffer __b, boolean __explicit)
            throws Asn1Exception
    {
        int	__val = 0;


        {
            {
                {
                    // The notice comes first and the information second, since bytes are added in
                    // front of those already written, giving NSRespInfo then NSErrorNotice in the
                    // output.
                    __val += nsErrorNote.encode(__b, /*explicit*/true);
                }
            }
        }


        {
            {
                {
                    __val += nsRespInfo.encode(__b, /*explicit*/true);
                }
            }
        }

        // The returned count covers both nested sequences and, when explicit, this outer header.
        if (__explicit) {
            __val += __b.encodeTagAndLength(Asn1Tag.SEQUENCE, __val);
        }

        return  __val;
    }

    public void init() {
        nsRespInfo = null;
        nsErrorNote = null;
    }

    public NSRespInfo nsRespInfo;
    public NSErrorNotice nsErrorNote;

    public NSResponse(NSRespInfo _nsRespInfo,
                      NSErrorNotice _nsErrorNote){

        nsRespInfo = _nsRespInfo;
        nsErrorNote = _nsErrorNote;
    }


}
