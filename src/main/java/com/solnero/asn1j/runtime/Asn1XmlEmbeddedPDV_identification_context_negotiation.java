/*
 * Reads and writes the two-field context-negotiation SEQUENCE (an INTEGER and an OBJECT
 * IDENTIFIER) in BER, aligned PER and XER, and prints it. BER carries the fields under context
 * tags [0] and [1]. PER has them back to back with no presence bits, since both are required. XER
 * reading runs through a SaxHandler that writes into this object's fields as each child element
 * closes. Every encoder throws Asn1MissingRequiredException when a field is null, and every BER or
 * PER decode starts with init, so no field survives from an earlier value.
 */
package com.solnero.asn1j.runtime;

import java.io.IOException;
import java.io.PrintStream;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * This class supports the embeddedPDV-identification-context-negotiation ASN.1 SEQUENCE type:
 * SEQUENCE { presentation_context_id [0] IMPLICIT INTEGER, transfer_syntax [1] IMPLICIT OBJECT IDENTIFIER }
 * (the tags come from the AUTOMATIC TAGS of EMBEDDED PDV).
 */
public class Asn1XmlEmbeddedPDV_identification_context_negotiation extends Asn1Type {
  /**
   * Both fields are required; they are null only before decoding or after init.
   */
  public Asn1Integer presentation_context_id;
  public Asn1ObjectIdentifier transfer_syntax;

  public Asn1XmlEmbeddedPDV_identification_context_negotiation () {
  }

  public void init () {
    presentation_context_id = null;
    transfer_syntax = null;
  }

  public void decode (Asn1BerDecodeBuffer buf, boolean explicitTag, int len)
    throws Asn1Exception, IOException {
    // When the caller has already read the tag, len is its contents length, which may be -9999 for
    // an indefinite length.
    if (explicitTag) len = matchTag (buf, Asn1Tag.SEQUENCE);
    init ();
    // Element matching runs against a context built from len, so reading stays within this
    // SEQUENCE's contents.
    Asn1BerDecodeContext context = new Asn1BerDecodeContext (buf, len);
    IntHolder elemLen = new IntHolder ();

    // [0] must come first and [1] second; a missing or out-of-order element throws.
    if (context.matchElemTag ((short) 0x80, (short) 0, 0, elemLen, true)) {
      presentation_context_id = new Asn1Integer ();
      presentation_context_id.decode (buf, false, elemLen.value);
    }
    else throw new Asn1MissingRequiredException (buf);

    if (context.matchElemTag ((short) 0x80, (short) 0, 1, elemLen, true)) {
      transfer_syntax = new Asn1ObjectIdentifier ();
      transfer_syntax.decode (buf, false, elemLen.value);
    }
    else throw new Asn1MissingRequiredException (buf);

    // If bytes remain and the next tag is [0] or [1] again, the element is repeated. Any other tag
    // is left unread.
    if (!context.expired ()) {
      Asn1Tag tag = buf.peekTag ();
      if (tag.equals ((short) 0x80, (short) 0, 0) || tag.equals ((short) 0x80, (short) 0, 1))
        throw new Asn1SeqOrderException ();
    }
    // The end-of-contents marker of an indefinite length is consumed only when this method read
    // the SEQUENCE tag itself.
    if (explicitTag && len == -9999) matchTag (buf, Asn1Tag.EOC);
  }

  public int encode (Asn1BerEncodeBuffer buf, boolean explicitTag)
    throws Asn1Exception {
    if (presentation_context_id == null) throw new Asn1MissingRequiredException ("presentation_context_id");
    if (transfer_syntax == null) throw new Asn1MissingRequiredException ("transfer_syntax");
    int len = 0;
    // The buffer fills backwards, so transfer_syntax goes in first to end up after
    // presentation_context_id.
    int elemLen = transfer_syntax.encode (buf, false);
    len += elemLen + buf.encodeTagAndLength ((short) 0x80, (short) 0, 1, elemLen);
    elemLen = presentation_context_id.encode (buf, false);
    len += elemLen + buf.encodeTagAndLength ((short) 0x80, (short) 0, 0, elemLen);
    // len already counts both elements with their headers, e.g. (1 + 2) + (3 + 2) = 8, which the
    // SEQUENCE length then covers.
    if (explicitTag) len += buf.encodeTagAndLength (Asn1Tag.SEQUENCE, len);
    return len;
  }

  /** PER: both elements in order, no presence bits. */
  public void decode (Asn1PerDecodeBuffer buf) throws Asn1Exception, IOException {
    init ();
    presentation_context_id = new Asn1Integer ();
    presentation_context_id.decode (buf);
    transfer_syntax = new Asn1ObjectIdentifier ();
    transfer_syntax.decode (buf);
  }

  public void encode (Asn1PerEncodeBuffer buf) throws Asn1Exception, IOException {
    if (presentation_context_id == null) throw new Asn1MissingRequiredException ("presentation_context_id");
    if (transfer_syntax == null) throw new Asn1MissingRequiredException ("transfer_syntax");
    presentation_context_id.encode (buf);
    transfer_syntax.encode (buf);
  }

  public void encode (Asn1XerEncoder buf, String typeName, String varName)
    throws Asn1Exception, IOException {
    if (typeName == null) typeName = "context_negotiation";
    // varName is passed as the start tag's attribute text, not as the element name.
    buf.encodeStartElement (typeName, varName);
    buf.incrLevel ();
    presentation_context_id.encode (buf, "presentation_context_id", null);
    transfer_syntax.encode (buf, "transfer_syntax", null);
    buf.decrLevel ();
    buf.encodeEndElement (typeName);
  }

  public void print (PrintStream ps, String name, int indentLevel) {
    indent (ps, indentLevel);
    ps.println (name + " {");
    if (presentation_context_id != null) presentation_context_id.print (ps, "presentation_context_id", indentLevel + 1);
    if (transfer_syntax != null) transfer_syntax.print (ps, "transfer_syntax", indentLevel + 1);
    indent (ps, indentLevel);
    ps.println ("}");
  }

  private transient Asn1XerSaxHandler mSaxHandler = null;

  public Asn1XerSaxHandler getSaxHandler () {
    // One handler per object, created on first use and reset on each call. It is reused, so two
    // parses into the same object cannot overlap.
    if (mSaxHandler == null) mSaxHandler = new SaxHandler (this);
    mSaxHandler.init (0);
    return mSaxHandler;
  }

  /** SAX handler that reads the two elements, in order, from an XER encoding. */
  static class SaxHandler extends Asn1XerSaxHandler {
    private final Asn1XmlEmbeddedPDV_identification_context_negotiation owner;
    private final StringBuffer mCurrElemValue = new StringBuffer ();
    /**
     * Children decoded so far; the outer element must close with exactly 2.
     */
    private int mReqElemCnt;

    SaxHandler (Asn1XmlEmbeddedPDV_identification_context_negotiation owner) {
      this.owner = owner;
    }

    public void init (int level) {
      super.init (level);
      mReqElemCnt = 0;
      mCurrElemValue.setLength (0);
    }

    protected int getElementID (String uri, String localName, String qName) {
      // the elements must come in declared order
      if (mCurrElemID == 0 && "presentation_context_id".equals (localName)) return 1;
      if (mCurrElemID == 1 && "transfer_syntax".equals (localName)) return 2;
      return -1;
    }

    public void startElement (String uri, String localName, String qName, Attributes attributes)
      throws SAXException {
      // Depth 0 is the outer element, which passes through to depth 1; depth 1 is a child;
      // anything deeper is rejected.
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
      // Text is collected only inside a child at depth 2, so whitespace between children is
      // ignored.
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
            owner.presentation_context_id = new Asn1Integer ();
            owner.presentation_context_id.decodeXML (mCurrElemValue.toString (), null);
          }
          else {
            owner.transfer_syntax = new Asn1ObjectIdentifier ();
            owner.transfer_syntax.decodeXML (mCurrElemValue.toString (), null);
          }
        }
        catch (Asn1Exception e) {
          // Only the message is kept when the ASN.1 error is turned into a SAXException.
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
