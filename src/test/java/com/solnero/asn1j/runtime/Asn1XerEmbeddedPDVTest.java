/*
 * Tests Asn1XerEmbeddedPDV by round-tripping a value through four codecs: BER buffer, BER output
 * stream, aligned PER, and XML (XER) parsed with SAX. Each decoded copy is re-encoded to BER and
 * compared with the original BER bytes, so one byte comparison stands for equality of the whole
 * value. The first test covers every identification alternative of the CHOICE; the second pins
 * down the exact PER bits of the smallest value.
 */
package com.solnero.asn1j.runtime;

import static org.junit.Assert.assertArrayEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Test;

public class Asn1XerEmbeddedPDVTest {

    private static byte[] ber(Asn1Type value) throws Asn1Exception {
        Asn1BerEncodeBuffer buffer = new Asn1BerEncodeBuffer();
        // Passing true asks for the type's own tag to be written, giving the complete TLV.
        value.encode(buffer, true);
        return buffer.getMsgCopy();
    }

    @Test
    public void everyIdentificationRoundTripsThroughBerPerAndXer() throws Exception {
        Asn1ObjectIdentifier oid = new Asn1ObjectIdentifier(new int[] {1, 3, 6, 1});
        Asn1XmlEmbeddedPDV_identification_syntaxes syntaxes = new Asn1XmlEmbeddedPDV_identification_syntaxes();
        syntaxes.abstract_ = oid;
        syntaxes.transfer = new Asn1ObjectIdentifier(new int[] {2, 1, 1});
        Asn1XmlEmbeddedPDV_identification_context_negotiation negotiation =
            new Asn1XmlEmbeddedPDV_identification_context_negotiation();
        // A negative integer checks sign handling in every codec.
        negotiation.presentation_context_id = new Asn1Integer(-5);
        negotiation.transfer_syntax = oid;
        // One value for each of the six identification alternatives, so every CHOICE branch is
        // exercised; 300 needs two content octets.
        Asn1XmlEmbeddedPDV_identification[] ids = {
            new Asn1XmlEmbeddedPDV_identification(Asn1XmlEmbeddedPDV_identification._SYNTAXES, syntaxes),
            new Asn1XmlEmbeddedPDV_identification(Asn1XmlEmbeddedPDV_identification._SYNTAX, oid),
            new Asn1XmlEmbeddedPDV_identification(Asn1XmlEmbeddedPDV_identification._PRESENTATION_CONTEXT_ID,
                new Asn1Integer(300)),
            new Asn1XmlEmbeddedPDV_identification(Asn1XmlEmbeddedPDV_identification._CONTEXT_NEGOTIATION,
                negotiation),
            new Asn1XmlEmbeddedPDV_identification(Asn1XmlEmbeddedPDV_identification._TRANSFER_SYNTAX, oid),
            new Asn1XmlEmbeddedPDV_identification(Asn1XmlEmbeddedPDV_identification._FIXED, Asn1Null.NULL_VALUE)
        };
        SAXParserFactory factory = SAXParserFactory.newInstance();
        // Namespace awareness is turned on for the SAX parser used by the XER decode.
        factory.setNamespaceAware(true);

        for (Asn1XmlEmbeddedPDV_identification id : ids) {
            // The descriptor contains '&' and '<', so the XER path has to escape and unescape
            // them.
            Asn1XerEmbeddedPDV pdv = new Asn1XerEmbeddedPDV(id, "a & <b>", new byte[] {1, 2, 3});
            byte[] expected = ber(pdv);

            Asn1XerEmbeddedPDV fromBer = new Asn1XerEmbeddedPDV();
            fromBer.decode(new Asn1BerDecodeBuffer(expected), true, 0);
            // The element name labels a failing assertion with the alternative under test.
            assertArrayEquals(id.getElemName(), expected, ber(fromBer));

            // the stream form uses indefinite lengths
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            pdv.encode(new Asn1BerOutputStream(stream), true);
            Asn1XerEmbeddedPDV fromStream = new Asn1XerEmbeddedPDV();
            // The stream output is decoded with the ordinary buffer decoder, which must read each
            // indefinite length up to its end-of-contents octets.
            fromStream.decode(new Asn1BerDecodeBuffer(stream.toByteArray()), true, 0);
            assertArrayEquals(id.getElemName(), expected, ber(fromStream));

            Asn1PerEncodeBuffer per = new Asn1PerEncodeBuffer();
            pdv.encode(per);
            Asn1XerEmbeddedPDV fromPer = new Asn1XerEmbeddedPDV();
            fromPer.decode(new Asn1PerDecodeBuffer(per.getMsgCopy()));
            assertArrayEquals(id.getElemName(), expected, ber(fromPer));

            ByteArrayOutputStream xml = new ByteArrayOutputStream();
            pdv.encode(new Asn1XerEncoder(xml), null);
            Asn1XerEmbeddedPDV fromXer = new Asn1XerEmbeddedPDV();
            fromXer.decode(factory.newSAXParser().getXMLReader(), new ByteArrayInputStream(xml.toByteArray()));
            // The failure message also carries the produced XML for diagnosis.
            assertArrayEquals(id.getElemName() + "\n" + xml.toString("UTF-8"), expected, ber(fromXer));
        }
    }

    @Test
    public void perChoiceIndexTakesThreeBitsAfterThePresenceBit() throws Exception {
        Asn1PerEncodeBuffer per = new Asn1PerEncodeBuffer();
        // The two-argument constructor leaves the descriptor out, which is what makes the first
        // bit 0.
        new Asn1XerEmbeddedPDV(new Asn1XmlEmbeddedPDV_identification(
                Asn1XmlEmbeddedPDV_identification._FIXED, Asn1Null.NULL_VALUE), new byte[] {7}).encode(per);
        // 0 (no descriptor), 101 (index 5), padding; then the aligned length and octet
        assertArrayEquals(new byte[] {0x50, 0x01, 0x07}, per.getMsgCopy());
    }
}
