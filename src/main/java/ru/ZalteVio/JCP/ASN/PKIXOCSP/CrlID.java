/*
 * Holds a CRL identifier made of three optional parts: a URL text, a CRL number and a CRL time. It
 * reads and writes them as a BER SEQUENCE, with each part wrapped in its own constructed context
 * tag, [0], [1] or [2]. decode fills the public fields in tag order and leaves absent parts null.
 * encode writes only the non-null fields, and the constructors let callers set any mix of them.
 */
package ru.ZalteVio.JCP.ASN.PKIXOCSP;

import com.solnero.asn1j.runtime.Asn1BerDecodeBuffer;
import com.solnero.asn1j.runtime.Asn1BerDecodeContext;
import com.solnero.asn1j.runtime.Asn1BerEncodeBuffer;
import com.solnero.asn1j.runtime.Asn1Exception;
import com.solnero.asn1j.runtime.Asn1GeneralizedTime;
import com.solnero.asn1j.runtime.Asn1IA5String;
import com.solnero.asn1j.runtime.Asn1Integer;
import com.solnero.asn1j.runtime.Asn1SeqOrderException;
import com.solnero.asn1j.runtime.Asn1Tag;
import com.solnero.asn1j.runtime.Asn1Type;
import com.solnero.asn1j.runtime.IntHolder;

import java.io.IOException;

public class CrlID extends Asn1Type {

    public Asn1IA5String crlUrl;
    public Asn1Integer crlNum;
    public Asn1GeneralizedTime crlTime;


    public CrlID() { }

    /**
     * When explicit is true, the outer SEQUENCE header is read here and its content length bounds
     * the parse; otherwise the caller has already consumed the header and passes the content
     * length in tlvByteCount.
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

        // Clears all three fields first, so a reused object cannot keep a part from an earlier
        // decode when that part is absent from the new input.
        init();

        // The context limits every following match to trueLen content bytes, so a part is only
        // found if it lies inside this SEQUENCE.
        Asn1BerDecodeContext context =
            new Asn1BerDecodeContext(decodeBuffer, trueLen);

        /* decode crlUrl header if it exists */
        if ( context.matchElemTag((short) 128,
                                  (short) 32,
                                  0,
                                  implLen, true) ) {
            crlUrl = new Asn1IA5String();
            crlUrl.decode(decodeBuffer, true, implLen.value);
        }

        /* decode crlNum header if it exists */
        if ( context.matchElemTag((short) 128,
                                  (short) 32,
                                  1,
                                  implLen, true) ) {
            crlNum = new Asn1Integer();
            crlNum.decode(decodeBuffer, true, implLen.value);
        }

        /* decode crlTime header if it exists */
        if ( context.matchElemTag((short) 128,
                                  (short) 32,
                                  2,
                                  implLen, true) ) {
            crlTime = new Asn1GeneralizedTime(true);
            crlTime.decode(decodeBuffer, true, implLen.value);
        }

        /* check for unordered optional elements */
        if (!context.expired()) {
            tmpTag = decodeBuffer.peekTag();
            if (tmpTag.equals((short) 128,
                    (short) 32,
                    0)
            || tmpTag.equals((short) 128,
                    (short) 32,
                    1)
            || tmpTag.equals((short) 128,
                    (short) 32,
                    2) )
                throw new Asn1SeqOrderException();
        }

    }
    /**
     * The content of each part is written before its tag and length, so the buffer is filled from
     * the end; that is why crlTime goes in first and crlUrl last, giving [0], [1], [2] order in
     * the output. The return value is the total number of bytes written.
     */
    public int encode(Asn1BerEncodeBuffer b, boolean explicit) throws Asn1Exception
    {

        int         size=0;
        int _len;

        if ( crlTime != null ) {
            _len = crlTime.encode(b, true);
            size += _len;
            size += b.encodeTagAndLength(
                (short) 128,
                (short) 32, 2, _len);
        }

        if ( crlNum != null ) {
            _len = crlNum.encode(b, true);
            size += _len;
            size += b.encodeTagAndLength(
                (short) 128,
                (short) 32, 1, _len);
        }

        if ( crlUrl != null ) {
            _len = crlUrl.encode(b, true);
            size += _len;
            size += b.encodeTagAndLength(
                (short) 128,
                (short) 32, 0, _len);
        }

        // The SEQUENCE header covers everything written so far; with all three fields null and
        // explicit true, this writes tag and zero length and returns 2.
        if ( explicit )  {
            size += b.encodeTagAndLength(Asn1Tag.SEQUENCE, size);
        }

        return size;

    }
    public void init() {
        crlUrl = null; 
        crlNum = null; 
        crlTime = null; 
    }

    public CrlID(Asn1IA5String crlUrl,
                 Asn1Integer crlNum,
                 Asn1GeneralizedTime crlTime)
    {
        this.crlUrl = crlUrl;
        this.crlNum = crlNum;
        this.crlTime = crlTime;
    }
    
    /**
     * crlTime is handed to the library as a time string and parsed there, so a badly formed string
     * fails at construction rather than at encode time.
     */
    public CrlID(String crlUrl,
                 long crlNum,
                 String crlTime)
    {
        this.crlUrl = new Asn1IA5String(crlUrl);
        this.crlNum = new Asn1Integer(crlNum);
        this.crlTime = new Asn1GeneralizedTime(crlTime);
    }


}
