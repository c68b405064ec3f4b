/*
 * Converts a BER SEQUENCE to and from this object: two integers with defaults, then a required
 * NameInfo. decode leaves the defaults from init in place when an integer is absent. encode writes
 * the fields last to first and drops any integer equal to its default.
 */
package ru.ZalteVio.JCP.ASN.Name_Service;

import com.solnero.asn1j.runtime.Asn1BerDecodeBuffer;
import com.solnero.asn1j.runtime.Asn1BerDecodeContext;
import com.solnero.asn1j.runtime.Asn1BerEncodeBuffer;
import com.solnero.asn1j.runtime.Asn1Exception;
import com.solnero.asn1j.runtime.Asn1Integer;
import com.solnero.asn1j.runtime.Asn1MissingRequiredException;
import com.solnero.asn1j.runtime.Asn1SeqOrderException;
import com.solnero.asn1j.runtime.Asn1Tag;
import com.solnero.asn1j.runtime.Asn1Type;
import com.solnero.asn1j.runtime.IntHolder;

import java.io.IOException;

public class NSData extends Asn1Type {

    /**
     * These are the same defaults that init restores and that encode treats as omittable.
     */
    public NSData() {
        reservedPeriod =  new Asn1Integer(0);
        nameType =  new Asn1Integer(1);
    }

    public void decode(Asn1BerDecodeBuffer __b, boolean __explicit, int implicitLen)
            throws Asn1Exception, IOException {

        int __l;

        // When __explicit is true, the outer SEQUENCE tag is read here and its length bounds the
        // fields; otherwise the caller has already consumed a tag and supplies the content length.
        if (__explicit) {
            __l = matchTag(__b, Asn1Tag.SEQUENCE);
        }
        else {
            __l = implicitLen;
        }

        // Resetting first means an absent integer decodes as 0 or 1 instead of keeping the value
        // from an earlier decode of the same object.
        init();
        Asn1BerDecodeContext __c = new Asn1BerDecodeContext(__b, __l);
        IntHolder l = new IntHolder();

        // The field is context [0], primitive and implicitly tagged, so the integer is decoded
        // with explicit false over the length taken from the matched tag.
        if (__c.matchElemTag((short)0x80, (short)0x00, 0, l, true))
        {
            reservedPeriod = new Asn1Integer();
            reservedPeriod.decode(__b, false, l.value);
        }

        if (__c.matchElemTag((short)0x80, (short)0x00, 1, l, true))
        {
            nameType = new Asn1Integer();
            nameType.decode(__b, false, l.value);
        }

        // This nested SEQUENCE is the only required element; if it is missing, decoding stops with
        // an exception.
        if (__c.matchElemTag((short)0x00, (short)0x20, 16, l, false))
        {
            nsName = new NameInfo();
            nsName.decode(__b, true, l.value);
        }
        else {
            throw new Asn1MissingRequiredException(__b);
        }

        // A leftover [0] or [1] means an integer was repeated or came after nsName, which is a
        // sequence-order error; other leftover tags raise nothing here.
        if (!__c.expired()) {
            Asn1Tag t = __b.peekTag();
            if (t.equals((short)0x80, (short)0x00, 0)) {
                throw new Asn1SeqOrderException();
            }
            else if (t.equals((short)0x80, (short)0x00, 1)) {
                throw new Asn1SeqOrderException();
            }
        }
    }

    public int encode(Asn1BerEncodeBuffer __b, boolean __explicit)
            throws Asn1Exception  {

        int	__val = 0;
        int	__esize = 0;
        int	__size = 0;

        // nsName has to be set before this call. Each content is written before its tag and
        // length, so writing nsName first and reservedPeriod last yields bytes in declaration
        // order.
        __esize = nsName.encode(__b, /*explicit*/true);
        __val += __esize;

        // A default is omitted: nameType 1 writes nothing, while nameType 3 writes the integer
        // content and then a [1] tag whose length is that content's size.
        if (!nameType.equals( (long)1 )) {
            __size = 0;
            __esize = nameType.encode(__b, false);
            __val += __esize;
            __size += __esize;
            __esize = __b.encodeTagAndLength((short)0x80, (short)0x00, 1, __size);
            __val += __esize;
        }

        if (!reservedPeriod.equals( (long)0 )) {
            __size = 0;
            __esize = reservedPeriod.encode(__b, false);
            __val += __esize;
            __size += __esize;
            __esize = __b.encodeTagAndLength((short)0x80, (short)0x00, 0, __size);
            __val += __esize;
        }

        if (__explicit) {
            __val += __b.encodeTagAndLength(Asn1Tag.SEQUENCE, __val);
        }

        return  __val;
    }

    /**
     * decode depends on this reset to restore the defaults and clear nsName.
     */
    public void init() {
        reservedPeriod = new Asn1Integer(0);
        nameType = new Asn1Integer( (long)1 );
        nsName = null;
    }

    public Asn1Integer	reservedPeriod;
    public Asn1Integer	nameType;
    public NameInfo	nsName;

    public NSData(Asn1Integer _reservedPeriod,
                  Asn1Integer _nameType,
                  NameInfo _nsName){

        reservedPeriod = _reservedPeriod;
        nameType = _nameType;
        nsName = _nsName;
    }

    public NSData(NameInfo _nsName){

        reservedPeriod = new Asn1Integer(0);
        nameType = new Asn1Integer( (long)1 );
        nsName = _nsName;
    }

    public NSData(long _reservedPeriod,
                  long _nameType,
                  NameInfo _nsName){

        reservedPeriod = new Asn1Integer(_reservedPeriod);
        nameType = new Asn1Integer(_nameType);
        nsName = _nsName;
    }


}
