/*
 * Tests generated CMS and PKIX ASN.1 classes against hand-written hex. It covers DER encoding of
 * ContentInfo and AlgorithmIdentifier, decoding of open types through the content-type and
 * parameter tables, BER indefinite lengths, and refusal of malformed input. The der() and hex()
 * helpers let each expectation be written as concatenated hex fragments, so each test compares
 * exact bytes rather than field by field.
 */
package ru.ZalteVio.JCP.ASN.CryptographicMessageSyntax;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.solnero.asn1j.runtime.Asn1BerDecodeBuffer;
import com.solnero.asn1j.runtime.Asn1BerEncodeBuffer;
import com.solnero.asn1j.runtime.Asn1Choice;
import com.solnero.asn1j.runtime.Asn1DerEncodeBuffer;
import com.solnero.asn1j.runtime.Asn1Exception;
import com.solnero.asn1j.runtime.Asn1MissingRequiredException;
import com.solnero.asn1j.runtime.Asn1ObjectIdentifier;
import com.solnero.asn1j.runtime.Asn1OctetString;
import com.solnero.asn1j.runtime.Asn1OpenType;
import com.solnero.asn1j.runtime.Asn1SeqOrderException;
import com.solnero.asn1j.runtime.Asn1Type;

import org.junit.Test;

import ru.ZalteVio.JCP.ASN.GostR3410_2001_PKISyntax.GostR3410_2001_PublicKeyParameters;
import ru.ZalteVio.JCP.ASN.PKIX1Explicit88.AlgorithmIdentifier;
import ru.ZalteVio.JCP.ASN.PKIX1Explicit88._gost94WithGostR34102001Sign_Type;
import ru.ZalteVio.JCP.ASN.PKIXCMP.PKIStatusInfo;

public class ContentInfoTest {

    /**
     * The id-data object identifier from CMS.
     */
    private static final int[] ID_DATA = {1, 2, 840, 113549, 1, 7, 1};
    /**
     * Its DER form: tag 06, length 09, then the nine content octets.
     */
    private static final String ID_DATA_DER = "06092A864886F70D010701";

    private static byte[] der(Asn1Type value) throws Asn1Exception {
        // The DER buffer subclass is used so the bytes come out in the single canonical form the
        // hex expectations assume.
        Asn1BerEncodeBuffer buffer = new Asn1DerEncodeBuffer();
        value.encode(buffer, true);
        return buffer.getMsgCopy();
    }

    private static byte[] hex(String s) {
        byte[] b = new byte[s.length() / 2];
        // Each pair of hex digits becomes one byte, and an odd trailing digit is ignored, so "0A1"
        // gives the single byte 0x0A.
        for (int i = 0; i < b.length; i++) b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        return b;
    }

    @Test
    public void contentInfoEncodesToDerAndDecodesThroughContentTypeTable() throws Exception {
        ContentInfo info = new ContentInfo(ID_DATA, new Asn1OctetString("hi".getBytes("US-ASCII")));
        byte[] encoded = der(info);
        // 30 11 is a SEQUENCE of 17 bytes: 11 for the identifier, plus A0 04, an explicit [0] of 4
        // bytes wrapping 04 02 68 69, the OCTET STRING holding "hi".
        assertArrayEquals(hex("3011" + ID_DATA_DER + "A004" + "04026869"), encoded);

        ContentInfo decoded = new ContentInfo();
        decoded.decode(new Asn1BerDecodeBuffer(encoded));
        assertEquals(new Asn1ObjectIdentifier(ID_DATA), decoded.contentType);
        // id-data is in the table, so the open type is decoded as an OCTET STRING
        assertEquals("hi", new String(((Asn1OctetString) decoded.content).value, "US-ASCII"));
        assertArrayEquals(encoded, der(decoded));

        // an unlisted content type stays an open type and is written back unchanged
        byte[] other = hex("3010" + "06082A85030202030405" + "A004" + "02020102");
        ContentInfo kept = new ContentInfo();
        // other is a 16-byte SEQUENCE: a 10-byte identifier TLV missing from the table, plus a
        // 6-byte [0] around an INTEGER.
        kept.decode(new Asn1BerDecodeBuffer(other));
        assertTrue(kept.content instanceof Asn1OpenType);
        // The open type keeps its raw bytes, so re-encoding reproduces the input exactly.
        assertArrayEquals(other, der(kept));
    }

    @Test
    public void algorithmParametersAreDecodedAsTheTableType() throws Exception {
        GostR3410_2001_PublicKeyParameters params = new GostR3410_2001_PublicKeyParameters();
        params.publicKeyParamSet = new Asn1ObjectIdentifier(new int[] {1, 2, 643, 2, 2, 35, 1});
        params.digestParamSet = new Asn1ObjectIdentifier(new int[] {1, 2, 643, 2, 2, 30, 1});
        // The parameters sit in a CHOICE wrapper whose _PARAMS alternative carries the key
        // parameters.
        AlgorithmIdentifier alg = new AlgorithmIdentifier(new int[] {1, 2, 643, 2, 2, 3},
                new _gost94WithGostR34102001Sign_Type(_gost94WithGostR34102001Sign_Type._PARAMS, params));
        byte[] encoded = der(alg);
        // 301C is 28 bytes: an 8-byte algorithm identifier TLV and a 20-byte parameter SEQUENCE,
        // which holds two 9-byte identifier TLVs; the split "...230" + "1" still joins into one
        // hex string.
        assertArrayEquals(hex("301C" + "06062A8503020203"
                + "3012" + "06072A85030202230" + "1" + "06072A850302021E01"), encoded);

        AlgorithmIdentifier decoded = new AlgorithmIdentifier();
        decoded.decode(new Asn1BerDecodeBuffer(encoded));
        GostR3410_2001_PublicKeyParameters got = (GostR3410_2001_PublicKeyParameters)
                ((Asn1Choice) decoded.parameters).getElement();
        assertEquals(params.publicKeyParamSet, got.publicKeyParamSet);
        // The optional third field is absent from the input and stays null.
        assertEquals(null, got.encryptionParamSet);
    }

    @Test
    public void indefiniteLengthsAreReadUpToTheirEndOfContents() throws Exception {
        // outer SEQUENCE, the [0] wrapper and a segmented OCTET STRING all of indefinite length,
        // followed by one more byte that must be left in the buffer
        byte[] ber = hex("3080" + ID_DATA_DER + "A080" + "2480" + "040168" + "040169" + "0000"
                + "0000" + "0000" + "05");
        // The three 0000 pairs close, in order, the segmented OCTET STRING, the [0] and the
        // SEQUENCE; the final 05 lies outside the value.
        Asn1BerDecodeBuffer buffer = new Asn1BerDecodeBuffer(ber);
        EncapsulatedContentInfo info = new EncapsulatedContentInfo();
        info.decode(buffer, true, 0);
        // The two one-byte segments, 68 and 69, are joined into one value.
        assertEquals("hi", new String(info.eContent.value, "US-ASCII"));
        // Shows that the decoder stopped right after the last end-of-contents and consumed nothing
        // more.
        assertEquals(5, buffer.readByte());
        // Re-encoded with DER, the same content comes out in definite form, identical to the
        // ContentInfo bytes above.
        assertArrayEquals(hex("3011" + ID_DATA_DER + "A004" + "04026869"), der(info));
    }

    @Test
    public void malformedEncodingsAreRefused() throws Exception {
        // SET tag where the SEQUENCE of ContentInfo is expected
        try {
            // 0x31 is the universal SET tag, where the SEQUENCE tag 0x30 is required; the error
            // message must begin with "tag mismatch".
            new ContentInfo().decode(new Asn1BerDecodeBuffer(hex("3111" + ID_DATA_DER + "A004" + "04026869")));
            fail("tag mismatch accepted");
        } catch (Asn1Exception expected) {
            assertTrue(expected.getMessage().startsWith("tag mismatch"));
        }
        // the required [0] content is missing
        try {
            // 300B is 11 bytes, exactly the identifier TLV, so the sequence ends before [0].
            new ContentInfo().decode(new Asn1BerDecodeBuffer(hex("300B" + ID_DATA_DER)));
            fail("missing content accepted");
        } catch (Asn1MissingRequiredException expected) {
        }
        // a second status INTEGER after the first one
        try {
            // A second INTEGER after status matches no later field, so the decoder rejects it as
            // out of order.
            new PKIStatusInfo().decode(new Asn1BerDecodeBuffer(hex("3006" + "020102" + "020100")));
            fail("repeated element accepted");
        } catch (Asn1SeqOrderException expected) {
        }
    }
}
