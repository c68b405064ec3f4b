/*
 * Decodes and encodes a SEQUENCE of two optional, explicitly tagged lists: CRL values under
 * context tag [0] and OCSP responses under [1]. Each list that is present is wrapped in its own
 * constructed context-specific tag placed around the list's full encoding; lists that are absent
 * stay null. decode accepts either list, both or neither, but only in the order [0] then [1].
 */
package ru.ZalteVio.JCP.ASN.ETS_ElectronicSignatureFormats_97Syntax;

import com.solnero.asn1j.runtime.Asn1BerDecodeBuffer;
import com.solnero.asn1j.runtime.Asn1BerDecodeContext;
import com.solnero.asn1j.runtime.Asn1BerEncodeBuffer;
import com.solnero.asn1j.runtime.Asn1Exception;
import com.solnero.asn1j.runtime.Asn1SeqOrderException;
import com.solnero.asn1j.runtime.Asn1Tag;
import com.solnero.asn1j.runtime.Asn1Type;
import com.solnero.asn1j.runtime.IntHolder;

import java.io.IOException;

public class RevocationValues extends Asn1Type {
    public _SeqOfCertificateList crlVals;
    public _SeqOfBasicOCSPResponse ocspVals;

    public RevocationValues() {}

    public void decode(Asn1BerDecodeBuffer buffer, boolean explicit, int implicitLength) throws Asn1Exception, IOException {
        int length = explicit ? matchTag(buffer, Asn1Tag.SEQUENCE) : implicitLength;
        init();
        Asn1BerDecodeContext context = new Asn1BerDecodeContext(buffer, length);
        IntHolder holder = new IntHolder();
        // Class 128 with form 32 is a constructed context-specific tag; the final true asks for
        // the explicit form, and the inner list is then decoded with its own tag.
        if (context.matchElemTag((short)128, (short)32, 0, holder, true)) {
            crlVals = new _SeqOfCertificateList();
            crlVals.decode(buffer, true, holder.value);
        }
        if (context.matchElemTag((short)128, (short)32, 1, holder, true)) {
            ocspVals = new _SeqOfBasicOCSPResponse();
            ocspVals.decode(buffer, true, holder.value);
        }
        // A [0] or [1] still pending after both optional slots means a repeat or a reversed order,
        // for example [1] followed by [0].
        if (!context.expired()) {
            Asn1Tag tag = buffer.peekTag();
            if (tag.equals((short)128, (short)32, 0) || tag.equals((short)128, (short)32, 1))
                throw new Asn1SeqOrderException();
        }
    }

    public int encode(Asn1BerEncodeBuffer buffer, boolean explicit) throws Asn1Exception {
        int i = 0;
        if (ocspVals != null) {
            // The list is encoded first so that its length is known for the [1] wrapper written in
            // front of it; i counts both the list and the wrapper.
            int len = ocspVals.encode(buffer, true);
            i += len;
            i += buffer.encodeTagAndLength((short)128, (short)32, 1, len);
        }
        // CRLs come after OCSP in write order because the buffer is built backwards, which puts
        // [0] first in the output.
        if (crlVals != null) {
            int len = crlVals.encode(buffer, true);
            i += len;
            i += buffer.encodeTagAndLength((short)128, (short)32, 0, len);
        }
        if (explicit)
            i += buffer.encodeTagAndLength(com.solnero.asn1j.runtime.Asn1Tag.SEQUENCE, i);
        return i;
    }

    public void init() {
        crlVals = null;
        ocspVals = null;
    }

    public RevocationValues(_SeqOfCertificateList crlVals, _SeqOfBasicOCSPResponse ocspVals) {
        this.crlVals = crlVals;
        this.ocspVals = ocspVals;
    }
}
