/*
 * Reads and writes the two-OBJECT-IDENTIFIER syntaxes SEQUENCE in BER, aligned PER and XER, and
 * prints it. BER tags the fields [0] and [1] in the context class. PER writes them back to back
 * with no presence bits, since both are required. XER reading goes through a reusable SaxHandler
 * that stores each child into this object as it closes. Encoders reject a null field with
 * Asn1MissingRequiredException, and each BER or PER decode clears both fields first.
 */
package com.solnero.asn1j.runtime;

import java.io.IOException;
import java.io.PrintStream;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * This class supports the embeddedPDV-identification-syntaxes ASN.1 SEQUENCE type:
 * SEQUENCE { abstract [0] IMPLICIT OBJECT IDENTIFIER, transfer [1] IMPLICIT OBJECT IDENTIFIER }
 * (the tags come from the AUTOMATIC TAGS of EMBEDDED PDV).
 */
public class Asn1XmlEmbeddedPDV_identification_syntaxes extends Asn1Type {
  /**
   * abstract is a reserved word in Java, so the field is abstract_, while the element and error
   * names stay abstract.
   */
  public Asn1ObjectIdentifier abstract_;
  public Asn1ObjectIdentifier transfer;

  public Asn1XmlEmbeddedPDV_identification_syntaxes () {
  }

  public void init () {
    abstract_ = null;
    transfer = null;
  }

  public void decode (Asn1BerDecodeBuffer buf, boolean explicitTag, int len)
    throws Asn1Exception, IOException {
    // With an implicit tag the caller supplies len, which is -9999 for an indefinite length.
    if (explicitTag) len = matchTag (buf, Asn1Tag.SEQUENCE);
    init ();
    // The context built from len limits element matching to this SEQUENCE's contents.
    Asn1BerDecodeContext context = new Asn1BerDecodeContext (buf, len);
    IntHolder elemLen = new IntHolder ();

    // abstract_ under [0] must precede transfer under [1]; a missing one throws.
    if (context.matchElemTag ((short) 0x80, (short) 0, 0, elemLen, true)) {
      abstract_ = new Asn1ObjectIdentifier ();
      abstract_.decode (buf, false, elemLen.value);
    }
    else throw new Asn1MissingRequiredException (buf);

    if (context.matchElemTag ((short) 0x80, (short) 0, 1, elemLen, true)) {
      transfer = new Asn1ObjectIdentifier ();
      transfer.decode (buf, false, elemLen.value);
    }
    else throw new Asn1MissingRequiredException (buf);

    // Remaining bytes that start with [0] or [1] mean a repeated element. An unknown tag is left
    // in the buffer.
    if (!context.expired ()) {
      Asn1Tag tag = buf.peekTag ();
      if (tag.equals ((short) 0x80, (short) 0, 0) || tag.equals ((short) 0x80, (short) 0, 1))
        throw new Asn1SeqOrderException ();
    }
    // The end-of-contents marker is read here only when this method matched the SEQUENCE tag.
    if (explicitTag && len == -9999) matchTag (buf, Asn1Tag.EOC);
  }

  public int encode (Asn1BerEncodeBuffer buf, boolean explicitTag)
    throws Asn1Exception {
    if (abstract_ == null) throw new Asn1MissingRequiredException ("abstract");
    if (transfer == null) throw new Asn1MissingRequiredException ("transfer");
    int len = 0;
    // transfer is encoded before abstract_ because the buffer grows towards the front.
    int elemLen = transfer.encode (buf, false);
    len += elemLen + buf.encodeTagAndLength ((short) 0x80, (short) 0, 1, elemLen);
    elemLen = abstract_.encode (buf, false);
    len += elemLen + buf.encodeTagAndLength ((short) 0x80, (short) 0, 0, elemLen);
    // The SEQUENCE header is sized from both elements and their [0] and [1] headers.
    if (explicitTag) len += buf.encodeTagAndLength (Asn1Tag.SEQUENCE, len);
    return len;
  }

  /** PER: both elements in order, no presence bits. */
  public void decode (Asn1PerDecodeBuffer buf) throws Asn1Exception, IOException {
    init ();
    abstract_ = new Asn1ObjectIdentifier ();
    abstract_.decode (buf);
    transfer = new Asn1ObjectIdentifier ();
    transfer.decode (buf);
  }

  public void encode (Asn1PerEncodeBuffer buf) throws Asn1Exception, IOException {
    if (abstract_ == null) throw new Asn1MissingRequiredException ("abstract");
    if (transfer == null) throw new Asn1MissingRequiredException ("transfer");
    abstract_.encode (buf);
    transfer.encode (buf);
  }

  public void encode (Asn1XerEncoder buf, String typeName, String varName)
    throws Asn1Exception, IOException {
    if (typeName == null) typeName = "syntaxes";
    // varName becomes the attribute text of the start tag.
    buf.encodeStartElement (typeName, varName);
    buf.incrLevel ();
    abstract_.encode (buf, "abstract", null);
    transfer.encode (buf, "transfer", null);
    buf.decrLevel ();
    buf.encodeEndElement (typeName);
  }

  public void print (PrintStream ps, String name, int indentLevel) {
    indent (ps, indentLevel);
    ps.println (name + " {");
    if (abstract_ != null) abstract_.print (ps, "abstract", indentLevel + 1);
    if (transfer != null) transfer.print (ps, "transfer", indentLevel + 1);
    indent (ps, indentLevel);
    ps.println ("}");
  }

  private transient Asn1XerSaxHandler mSaxHandler = null;

  public Asn1XerSaxHandler getSaxHandler () {
    // Created lazily and reset with level 0 on every call, so the same handler serves each parse
    // of this object.
    if (mSaxHandler == null) mSaxHandler = new SaxHandler (this);
    mSaxHandler.init (0);
    return mSaxHandler;
  }

  /** SAX handler that reads the two elements, in order, from an XER encoding. */
  static class SaxHandler extends Asn1XerSaxHandler {
    private final Asn1XmlEmbeddedPDV_identification_syntaxes owner;
    private final StringBuffer mCurrElemValue = new StringBuffer ();
    /**
     * Counts decoded children; the outer element must close with 2.
     */
    private int mReqElemCnt;

    SaxHandler (Asn1XmlEmbeddedPDV_identification_syntaxes owner) {
      this.owner = owner;
    }

    public void init (int level) {
      super.init (level);
      mReqElemCnt = 0;
      mCurrElemValue.setLength (0);
    }

    protected int getElementID (String uri, String localName, String qName) {
      // the elements must come in declared order
      if (mCurrElemID == 0 && "abstract".equals (localName)) return 1;
      if (mCurrElemID == 1 && "transfer".equals (localName)) return 2;
      return -1;
    }

    public void startElement (String uri, String localName, String qName, Attributes attributes)
      throws SAXException {
      // Depth 1 is a child of the outer element; the outer element itself opens at depth 0, and
      // deeper elements throw.
      if (mLevel == 1) {
        mCurrElemID = getElementID (uri, localName, qName);
        if (mCurrElemID == -1) throw new SAXException ("unexpected tag: " + localName);
        mCurrState = 1;
        mCurrElemValue.setLength (0);
      }
      else if (mLevel > 1) throw new SAXException ("unexpected tag: " + localName);
      mLevel++;
    }

    public void characters (char[] ch, int start, int length) {
      // Only text directly inside a child is kept; text between children at depth 1 is dropped.
      if (mLevel == 2 && (mCurrState == 1 || mCurrState == 2)) {
        mCurrState = 2;
        mCurrElemValue.append (ch, start, length);
      }
    }

    public void endElement (String uri, String localName, String qName) throws SAXException {
      mLevel--;
      if (mLevel == 1) {
        try {
          if (mCurrElemID == 1) {
            owner.abstract_ = new Asn1ObjectIdentifier ();
            owner.abstract_.decodeXML (mCurrElemValue.toString (), null);
          }
          else {
            owner.transfer = new Asn1ObjectIdentifier ();
            owner.transfer.decodeXML (mCurrElemValue.toString (), null);
          }
        }
        catch (Asn1Exception e) {
          // The ASN.1 error reaches the SAX parser with its message only.
          throw new SAXException (e.getMessage ());
        }
        mReqElemCnt++;
        mCurrState = 3;
      }
      else if (mLevel == 0 && mReqElemCnt != 2) {
        throw new SAXException ("missing required fields");
      }
    }
  }
}
