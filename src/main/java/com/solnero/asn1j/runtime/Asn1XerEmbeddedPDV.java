package com.solnero.asn1j.runtime;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * This Java class implements the EMBEDDED PDV ASN.1 type.
 *
 * @see Asn1OctetString
 */
public class Asn1XerEmbeddedPDV extends Asn1Type {
    /**
     * Tag value for ASN.1 EMBEDDED PDV type.
     */
    public static final Asn1Tag TAG = new Asn1Tag((short) 0, (short) 32, 11);
    /**
     * Private SAX2 handler for processing XML encodings.
     */
    private transient Asn1XerSaxHandler mSaxHandler = null;
    /**
     * The identification field of the EMBEDDED PDV.
     */
    public Asn1XmlEmbeddedPDV_identification identification;
    /**
     * The optional data-value-descriptor field of the EMBEDDED PDV.
     */
    public Asn1ObjectDescriptor data_value_descriptor;
    /**
     * The data-value field of the EMBEDDED PDV.
     */
    public Asn1OctetString data_value;

    /**
     * Default constructor for EMBEDDED PDV.
     */
    public Asn1XerEmbeddedPDV() {
    }

    /**
     * Constructor for EMBEDDED PDV.
     */

    public Asn1XerEmbeddedPDV(Asn1XmlEmbeddedPDV_identification identification, Asn1ObjectDescriptor data_value_descriptor, Asn1OctetString data_value) {
        this.identification = identification;
        this.data_value_descriptor = data_value_descriptor;
        this.data_value = data_value;
    }


    public Asn1XerEmbeddedPDV(Asn1XmlEmbeddedPDV_identification identification, Asn1OctetString data_value) {
        this.identification = identification;
        this.data_value = data_value;
    }


    public Asn1XerEmbeddedPDV(Asn1XmlEmbeddedPDV_identification identification, String data_value_descriptor, byte[] data_value) {
        this.identification = identification;
        // A null descriptor string is still wrapped, so the field is non-null here, unlike in the
        // two-argument constructors.
        this.data_value_descriptor = new Asn1ObjectDescriptor(data_value_descriptor);
        this.data_value = new Asn1OctetString(data_value);
    }


    public Asn1XerEmbeddedPDV(Asn1XmlEmbeddedPDV_identification identification, byte[] data_value) {
        this.identification = identification;
        this.data_value = new Asn1OctetString(data_value);
    }

    public void decode(Asn1BerDecodeBuffer decodeBuffer, boolean explicit, int len)
            throws Asn1Exception, IOException {
        if (explicit) len = matchTag(decodeBuffer, TAG);
        init();

        Asn1BerDecodeContext lcontext = new Asn1BerDecodeContext(decodeBuffer, len);

        IntHolder lvllen = new IntHolder();
        // BER decoding expects the fields in declared order, as context tags [0], [1] and [2].
        // Identification is constructed (0x20); the other two are primitive.
        if (lcontext.matchElemTag((short) 0x80, (short) 0x20, 0, lvllen, true)) {

            identification = new Asn1XmlEmbeddedPDV_identification();
            identification.decode(decodeBuffer, false, lvllen.value);

            // -9999 marks an indefinite length
            if (lvllen.value == -9999) {
                // An indefinite-length identification is closed by its own end-of-contents octets,
                // and those must be consumed before the next field is read.
                matchTag(decodeBuffer, Asn1Tag.EOC);
            }
        } else {
            throw new Asn1MissingRequiredException(decodeBuffer);
        }

        if (lcontext.matchElemTag((short) 0x80, (short) 0x0, 1, lvllen, true)) {

            data_value_descriptor = new Asn1ObjectDescriptor();
            data_value_descriptor.decode(decodeBuffer, false, lvllen.value);

        } else {
            data_value_descriptor = null;
        }

        if (lcontext.matchElemTag((short) 0x80, (short) 0x0, 2, lvllen, true)) {

            data_value = new Asn1OctetString();
            data_value.decode(decodeBuffer, false, lvllen.value);

        } else {
            throw new Asn1MissingRequiredException(decodeBuffer);
        }

        // Leftover content is tolerated unless it repeats one of the known field tags. A repeated
        // tag means the fields are duplicated or out of order.
        if (!lcontext.expired()) {
            Asn1Tag tlv = decodeBuffer.peekTag();

            if (
                    tlv.equals((short) 0x80, (short) 0x20, 0) // identification
                            || tlv.equals((short) 0x80, (short) 0x0, 1) // data_value_descriptor
                            || tlv.equals((short) 0x80, (short) 0x0, 2))  // data_value
                throw new Asn1SeqOrderException();
        }
        // With an explicit outer tag and an indefinite length, the outer end-of-contents octets
        // follow the last field and are consumed here.
        if (explicit && len == -9999)
            matchTag(decodeBuffer, Asn1Tag.EOC);

    } // decode

    /**
     * Encodes the contents of this EMBEDDED PDV type.
     *
     * @param encodeBuffer Encode buffer which receives the encoded message.
     * @param explicit     Flag indicating if the implicit or explicit
     *                     form of encoding should be used. If {@code true}, explicit form is used.
     * @return Returns the length of encoded data.
     * @throws Asn1Exception
     */

    public int encode(Asn1BerEncodeBuffer encodeBuffer, boolean explicit) throws Asn1Exception {
        // The BER buffer is filled from the end backwards, so the fields are encoded in reverse
        // order: data_value, then the descriptor, then identification. Each field's content is
        // written before its tag and length.
        int totalLen = 0;


        if (true) {
            int vallen = 0;

            vallen = data_value.encode(encodeBuffer, false);
            totalLen += vallen;

            totalLen += encodeBuffer.encodeTagAndLength((short) 0x80, (short) 0x0, 2, vallen); // data_value

        }

        if (data_value_descriptor != null) {
            int vallen = 0;

            vallen = data_value_descriptor.encode(encodeBuffer, false);
            totalLen += vallen;

            totalLen += encodeBuffer.encodeTagAndLength((short) 0x80, (short) 0x0, 1, vallen); // data_value_descriptor

        }

        if (true) {
            int vallen = 0;

            vallen = identification.encode(encodeBuffer, false);
            totalLen += vallen;

            // The value returned is the content length plus the header bytes. For example, 5
            // content bytes with a 2-byte tag and length give 7.
            totalLen += encodeBuffer.encodeTagAndLength((short) 0x80, (short) 0x20, 0, vallen); // identification

        }
        // The outer tag wraps everything written so far, so it is written last and lands first in
        // the output.
        if (explicit) totalLen += encodeBuffer.encodeTagAndLength(TAG, totalLen);
        return totalLen;


    } // encode

    /*
     * Get the sax handler for EMBEDDED PDV type.
     *
     * @return Reference to the SaxHandler instance used to process XER encodings.
     */

    public Asn1XerSaxHandler getSaxHandler() {
        // One handler is kept per object and created lazily. It is reset on every request, so
        // repeated decodes do not carry over the earlier state.
        if (null == mSaxHandler) {
            mSaxHandler = new SaxHandler(this);
        }
        mSaxHandler.init(0);

        return mSaxHandler;
    }

    /**
     * Resets this Asn1Type and all of its contents for reuse.
     *
     * @see Asn1Type
     */
    public void init() {

        identification = null;
        data_value_descriptor = null;
        data_value = null;
    }

    /**
     * {@code true} if the given name is the ASN.1 type name of this type,
     * {@code false} otherwise
     *
     * @see Asn1Type
     */
    public boolean matchTypeName(String tagName) {
        return (tagName.equals("EmbeddedPDV"));
    }

    /**
     * Prints the contents of this Asn1EmbeddedPdv to the given PrintStream.
     *
     * @param tagName The value of the tagName parameter will be printed
     *                out at the beginning of the output to identify the stream.
     * @param indent  The number of spaces to indent.
     * @param strm    The PrintStream to send output to.
     */
    public void print(PrintStream strm, String tagName, int indent) {


        com.solnero.asn1j.runtime.Asn1Type.indent(strm, indent);
        strm.println(tagName + " {");
        if (identification != null) {
            identification.print(strm, "identification", indent + 1);
        }
        if (data_value_descriptor != null) {
            data_value_descriptor.print(strm, "data_value_descriptor", indent + 1);
        }
        if (data_value != null) {
            data_value.print(strm, "data_value", indent + 1);
        }
        com.solnero.asn1j.runtime.Asn1Type.indent(strm, indent);
        strm.println("}");
    }

    /**
     * Encode the current object using the basic encoding rules (BER).
     *
     * @param octetStream Octet output stream to write encoded information to.
     * @param explicit    Flag indicating if the implicit or explicit
     *                    form of encoding should be used. If {@code true}, explicit form is used.
     * @exception Asn1Exception  Thrown if the encoding fails for a variety of reasons, including invalid
     * values for the type tag and length, or other type-specific reasons
     * @throws IOException Thrown if some IO exception occured while writing to stream.
     */
    public void encode(Asn1BerOutputStream octetStream, boolean explicit)
            throws Asn1Exception, java.io.IOException {

        if (explicit) octetStream.encodeTagAndIndefLen(TAG);


        // Identification is constructed, so in stream mode it is given an indefinite length. Its
        // EOC must come straight after its contents.
        octetStream.encodeTagAndIndefLen((short) 0x80, (short) 0x20, 0);
        identification.encode(octetStream, false);
        octetStream.encodeEOC();

        if (data_value_descriptor != null) {
            octetStream.encodeTag((short) 0x80, (short) 0x0, 1);
            data_value_descriptor.encode(octetStream, false);

        }

        octetStream.encodeTag((short) 0x80, (short) 0x0, 2);
        data_value.encode(octetStream, false);


        if (explicit) octetStream.encodeEOC();
    } // encode

    /**
     * Encode the current type using packed encoding rules (PER).
     *
     * @param encodeBuffer Encode buffer which receives the encoded message.
     */
    public void encode(Asn1PerEncodeBuffer encodeBuffer) throws Asn1Exception, IOException {

        // The presence bit for the one optional field comes before all field contents. PER decode
        // reads it first, in the same order.
        encodeBuffer.encodeBit((data_value_descriptor != null), null);
        if (identification != null) {
            identification.encode(encodeBuffer);
        } else {
            throw new Asn1MissingRequiredException("identification");
        }
        if (data_value_descriptor != null) {
            data_value_descriptor.encode(encodeBuffer);
        }
        if (data_value != null) {
            data_value.encode(encodeBuffer);
        } else {
            throw new Asn1MissingRequiredException("data_value");
        }


    }

    /**
     * Decode the current type using packed encoding rules (PER).
     *
     * @param decodeBuffer PER decode buffer containing encoded message.
     */
    public void decode(Asn1PerDecodeBuffer decodeBuffer) throws Asn1Exception, IOException {
        init();

        // This bit must be read before identification, matching the order used by the PER encoder.
        boolean data_value_descriptorPresent = decodeBuffer.decodeBit("data_value_descriptorPresent");


        identification = new Asn1XmlEmbeddedPDV_identification();
        identification.decode(decodeBuffer);

        if (data_value_descriptorPresent) {
            data_value_descriptor = new Asn1ObjectDescriptor();
            data_value_descriptor.decode(decodeBuffer);

        } else {
            data_value_descriptor = null;
        }
        data_value = new Asn1OctetString();
        data_value.decode(decodeBuffer);


    } // decode


    /**
     * Encode the current object using the XML encoding rules (XER).
     *
     * @param encoder Asn1XerEncoder containing the encode buffer used to write encoded
     *                information to.
     * @param alias   Optional alias parameter can be used to provide an
     *                alternative name for the XML tag that should represent this type. This can be
     *                {@code null} to use the default tag or type name.
     * @throws Asn1Exception Thrown if the encoding fails for a variety of reasons, including invalid
     *                       values for the type tag and length, or other type-specific reasons.
     * @throws IOException
     * @see Asn1XerEncoder
     */
    public void encode(Asn1XerEncoder encoder, String alias) throws Asn1Exception, IOException {

        if (null == alias) {
            alias = "EmbeddedPDV";
        }
        encoder.encodeStartElement(alias);
        encoder.incrLevel();

        identification.encode(encoder, "identification", null);
        if (data_value_descriptor != null) {
            data_value_descriptor.encode(encoder, "data_value_descriptor", null);
        }
        data_value.encode(encoder, "data_value", null);

        encoder.decrLevel();
        encoder.encodeEndElement(alias);
    } // encode

    /**
     * This method decodes the current type using the XML encoding rules (XER).
     *
     * @param xmlReader       XMLReader parser.
     * @param xmlInputContent System identifier (URI) of the XML encoded type.
     * @throws Asn1Exception Exception to be thrown if decoding fails for some reason.
     * @throws IOException
     */
    public void decode(Object xmlReader, String xmlInputContent)
            throws Asn1Exception, IOException {
        XMLReader reader = (XMLReader) xmlReader;
        try {
            SaxHandler handler = (SaxHandler) getSaxHandler();
            reader.setContentHandler(handler);
            reader.setErrorHandler(handler);
            reader.parse(new InputSource(xmlInputContent));
        } catch (SAXException e) {
            // The full stack trace of the SAX failure becomes the message of the Asn1Exception.
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            e.printStackTrace(new java.io.PrintStream(bos));
            throw new Asn1Exception(bos.toString());
        }
    } // decode

    /*
     * This method decodes the current type using the XML encoding rules (XER).
	 *
	 * @param xmlReader XMLReader parser.
	 * @param stream InputStream containing XML-encoded type.
	 * @exception Asn1Exception Exception to be thrown if decoding fails for some reason.
	 */
    public void decode(Object xmlReader, InputStream stream)
            throws Asn1Exception, IOException {
        XMLReader reader = (XMLReader) xmlReader;
        try {
            SaxHandler handler = (SaxHandler) getSaxHandler();
            reader.setContentHandler(handler);
            reader.setErrorHandler(handler);
            reader.parse(new InputSource(stream));
        } catch (SAXException e) {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            e.printStackTrace(new java.io.PrintStream(bos));
            throw new Asn1Exception(bos.toString());
        }
    } // decode

    public static class SaxHandler extends Asn1XerSaxHandler {


        int mReqElemCnt;

        private final Asn1XerEmbeddedPDV embeddedPdv;

        private final static byte _IDENTIFICATION = 1;
        private final static byte _DATA_VALUE_DESCRIPTOR = 2;
        private final static byte _DATA_VALUE = 3;


        Asn1XerSaxHandler mElemSaxHandler;

        StringBuffer mCurrElemValue;


        SaxHandler(Asn1XerEmbeddedPDV embeddedPdv) {
            this.embeddedPdv = embeddedPdv;
            mElemSaxHandler = null;
            mCurrElemValue = new StringBuffer();

        }

        public void characters(char[] ch, int start, int length)
                throws SAXException {
            // State 1 means a field element has just opened, and state 2 means text has been
            // collected for it. Text at the outer level is ignored, because mLevel is below 2
            // there.
            if ((mCurrState == 1 || mCurrState == 2) && mLevel >= 2) {
                if (null != mElemSaxHandler) {
                    mElemSaxHandler.characters(ch, start, length);
                } else if (mCurrElemID == _DATA_VALUE_DESCRIPTOR || mCurrElemID == _DATA_VALUE) {
                    // A SAX parser may deliver text in several chunks, so the chunks are appended
                    // here. They are decoded once, when the field element closes.
                    mCurrState = 2;
                    mCurrElemValue.append(ch, start, length);

                }
            }
        }

        public void endElement(String uri, String localName, String qName)
                throws SAXException {

            // Leaving level 0 closes the outer EmbeddedPDV element. Any required field that was
            // never seen fails the whole parse at this point.
            if (--mLevel == 0) {
                if (mReqElemCnt != 2) {
                    throw new SAXException("missing required fields");
                }
            } else if (mLevel == 1) {
                // Only fields that collected text (state 2) are decoded here. An empty data_value
                // element never reaches state 2 and becomes a zero-length octet string; an empty
                // descriptor stays null.
                if (mCurrState == 1 && mCurrElemID == _DATA_VALUE) {
                    embeddedPdv.data_value = new Asn1OctetString(new byte[0]);
                }
                if (mCurrState == 2) {
                    try {
                        switch (mCurrElemID) {

                            case _DATA_VALUE_DESCRIPTOR:
                                embeddedPdv.data_value_descriptor = new Asn1ObjectDescriptor();
                                embeddedPdv.data_value_descriptor.decodeXML(mCurrElemValue.toString(), null);
                                break;

                            case _DATA_VALUE:
                                embeddedPdv.data_value = new Asn1OctetString();
                                embeddedPdv.data_value.decodeXML(mCurrElemValue.toString(), null);
                                break;

                        }
                    } catch (Asn1Exception e) {
                        throw new SAXException(e.getMessage());
                    }
                }
                // The identification handler gets its own closing tag before being dropped. Later
                // text at level 2 then no longer goes to it.
                if (null != mElemSaxHandler) {
                    mElemSaxHandler.endElement(uri, localName, qName);
                    mElemSaxHandler = null;
                }
                // State 3 marks the field as closed, so any text between sibling elements is
                // ignored.
                mCurrState = 3;
            } else {
                // endelement at lower level, let mElemSaxHandler deal it
                if (null != mElemSaxHandler) {
                    mElemSaxHandler.endElement(uri, localName, qName);
                }
            }
        }

        protected int getElementID(String uri, String localName, String qName) {

            Asn1XerElemInfo[] elemInfo = new Asn1XerElemInfo[]{
                    new Asn1XerElemInfo("identification", false),
                    new Asn1XerElemInfo("data_value_descriptor", true),
                    new Asn1XerElemInfo("data_value", false)
            };

            // Scan resumes at the current element index, so fields must arrive in declared order.
            // mCurrElemID is the 1-based ID of the previous element, which is also the 0-based
            // index of the next one. Skipping is allowed only over an optional entry; hitting a
            // required one that does not match stops the search. For example, after identification
            // (ID 1) the scan starts at index 1, so "data_value" still matches by passing over the
            // optional descriptor.
            for (int idx = mCurrElemID; idx < 3; idx++) {
                if (elemInfo[idx].equals(localName)) {
                    if (!elemInfo[idx].isOptional()) {
                        // Only identification and data_value are required, so a complete value
                        // leaves this count at 2. The check when the outer element ends relies on
                        // that total.
                        mReqElemCnt++;
                    }
                    // The IDs returned here are 1 to 3 and line up with the _IDENTIFICATION,
                    // _DATA_VALUE_DESCRIPTOR and _DATA_VALUE constants.
                    return idx + 1;
                } else if (!elemInfo[idx].isOptional()) {
                    break;
                }
            }
            return -1;
        }


        public void init(int level) {
            super.init(level);

            mElemSaxHandler = null;
            mReqElemCnt = 0;

            // The target object's fields are cleared on every init. getSaxHandler calls init each
            // time, so reusing the handler starts from a blank value.
            embeddedPdv.identification = null;

            embeddedPdv.data_value_descriptor = null;

            embeddedPdv.data_value = null;
        }

        public void startElement(String uri, String localName, String qName,
                                 Attributes atts) throws SAXException {
            if (mLevel == 0) {
                if (!embeddedPdv.matchTypeName(localName)) {
                    throw new SAXException("unexpected tag: " + localName);
                }
            } else if (mLevel == 1) {
                mCurrState = 1;
                mCurrElemID = getElementID(uri, localName, qName);
                if (mCurrElemID == -1) {
                    throw new SAXException("unexpected tag: " + localName);
                }
                // The text buffer is shared by both text fields. It is cleared here so the
                // descriptor's text does not run into data_value.
                if (_DATA_VALUE_DESCRIPTOR == mCurrElemID || _DATA_VALUE == mCurrElemID) {
                    mCurrElemValue.setLength(0);
                }

                switch (mCurrElemID) {

                    case _IDENTIFICATION:
                        embeddedPdv.identification = new Asn1XmlEmbeddedPDV_identification();
                        // Nested elements under identification are forwarded to this handler. It
                        // is initialised at level 1, so its own level counting starts inside the
                        // field element.
                        mElemSaxHandler = embeddedPdv.identification.getSaxHandler();
                        ((Asn1XerSaxHandler) mElemSaxHandler).init(1);
                        break;

                }
            } else if (null != mElemSaxHandler) {
                mElemSaxHandler.startElement(uri, localName, qName, atts);
            }
            // The level is raised after dispatch, so every test above sees the depth of the parent
            // element.
            mLevel++;
        }
    }
}
