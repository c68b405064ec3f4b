package com.solnero.asn1j.runtime;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * This class supports the embeddedPDV-identification ASN.1 CHOICE type.
 */
public class Asn1XmlEmbeddedPDV_identification
   extends Asn1Choice {
  public static final byte _SYNTAXES = 1;
  public static final byte _SYNTAX = 2;
  public static final byte _PRESENTATION_CONTEXT_ID = 3;
  public static final byte _CONTEXT_NEGOTIATION = 4;
  public static final byte _TRANSFER_SYNTAX = 5;
  public static final byte _FIXED = 6;
  public String _mTypeName = "embeddedPDV_identification";

  /**
   * Constructor for this class.
   */
  public Asn1XmlEmbeddedPDV_identification() {
    super ();    
  }

  /**
   * Decodes a CHOICE value from the given BER encode input stream.
   */
  public void decode (Asn1BerDecodeBuffer buf, boolean explicitTag, int len)
    throws Asn1Exception, IOException {
    Asn1Tag tlv = new Asn1Tag();
    // Mark before reading the tag so the buffer can be reset if a later step needs to reread it.
    // The limit of 8 bytes covers one tag plus its length octets.
    buf.mark(8);
    int l0 = buf.decodeTagAndLength (tlv);
    // Context class 128 with form 32 means constructed, and that is required for the two SEQUENCE
    // alternatives (tags 0 and 3). The OID, INTEGER and NULL alternatives use primitive form 0.
    // Each tag number matches the choice constant minus one.
    if (tlv.equals ((short) 128, (short) 32, 0)) {
      // Asn1XmlEmbeddedPDV_identification_syntaxes
      setElement (_SYNTAXES, new Asn1XmlEmbeddedPDV_identification_syntaxes());
      element.decode (buf, false, l0);
      // -9999 marks an indefinite length
      if (l0 == -9999) {
        matchTag (buf, Asn1Tag.EOC);
      }
    }
    else if (tlv.equals ((short) 128, (short) 0, 1)) {
      // Asn1ObjectIdentifier
      setElement (_SYNTAX, new Asn1ObjectIdentifier());
      element.decode (buf, false, l0);
    }
    else if (tlv.equals ((short) 128, (short) 0, 2)) {
      // Asn1Integer
      setElement (_PRESENTATION_CONTEXT_ID, new Asn1Integer());
      element.decode (buf, false, l0);
    }
    else if (tlv.equals ((short) 128, (short) 32, 3)) {
      // Asn1XmlEmbeddedPDV_identification_context_negotiation
      setElement (_CONTEXT_NEGOTIATION, new Asn1XmlEmbeddedPDV_identification_context_negotiation());
      element.decode (buf, false, l0);
      if (l0 == -9999) {
        matchTag (buf, Asn1Tag.EOC);
      }
    }
    else if (tlv.equals ((short) 128, (short) 0, 4)) {
      // Asn1ObjectIdentifier
      setElement (_TRANSFER_SYNTAX, new Asn1ObjectIdentifier());
      element.decode (buf, false, l0);
    }
    else if (tlv.equals ((short) 128, (short) 0, 5)) {
      setElement (_FIXED, Asn1Null.NULL_VALUE);
      element.decode (buf, false, l0);
    }
    else {
      throw new Asn1InvalidChoiceOptionException (buf, tlv);
    }
  }

  /**
   * Encodes this CHOICE value using the given BER encode output stream.
   *
   * @return  The total number of encoded bytes.
   */
  public int encode (Asn1BerEncodeBuffer buf, boolean explicitTag)
    throws Asn1Exception {
    int l0, l1;
    switch (choiceID) {
      case _SYNTAXES:
        // Asn1XmlEmbeddedPDV_identification_syntaxes
        l0 =  ((Asn1XmlEmbeddedPDV_identification_syntaxes)getElement()).encode (buf, false);
        // BER encode buffers are filled from the end backwards, so the content is encoded first
        // and its tag and length are put in front of it. l0 then counts both, for example 3
        // content bytes plus 2 header bytes gives 5.
        l0 += buf.encodeTagAndLength
          ((short) 128, (short) 32, 0, l0);
        l1 = l0;
        break;
      case _SYNTAX:
        // Asn1ObjectIdentifier
        l0 =  ((Asn1ObjectIdentifier)getElement()).encode (buf, false);
        l0 += buf.encodeTagAndLength
          ((short) 128, (short) 0, 1, l0);
        l1 = l0;
        break;
      case _PRESENTATION_CONTEXT_ID:
        // Asn1Integer
        l0 =  ((Asn1Integer)getElement()).encode (buf, false);
        l0 += buf.encodeTagAndLength
          ((short) 128, (short) 0, 2, l0);
        l1 = l0;
        break;
      case _CONTEXT_NEGOTIATION:
        // Asn1XmlEmbeddedPDV_identification_context_negotiation
        l0 =  ((Asn1XmlEmbeddedPDV_identification_context_negotiation)getElement()).encode (buf, false);
        l0 += buf.encodeTagAndLength
          ((short) 128, (short) 32, 3, l0);
        l1 = l0;
        break;
      case _TRANSFER_SYNTAX:
        // Asn1ObjectIdentifier
        l0 =  ((Asn1ObjectIdentifier)getElement()).encode (buf, false);
        l0 += buf.encodeTagAndLength
          ((short) 128, (short) 0, 4, l0);
        l1 = l0;
        break;
      case _FIXED:
        l0 =  ((Asn1Null)getElement()).encode (buf, false);
        l0 += buf.encodeTagAndLength
          ((short) 128, (short) 0, 5, l0);
        l1 = l0;
        break;
      // The default branch is reached when no alternative has been set, or when choiceID is
      // outside 1 to 6.
      default:
        throw new Asn1InvalidChoiceOptionException();
    }
    return l1;
  }

  /**
   * Gets the element name of the set element of this CHOICE.
   *
   * @return  One of the following literal values:
   *   <ul>
   *     <li>"syntaxes" 
   *     <li>"syntax" 
   *     <li>"presentation_context_id" 
   *     <li>"context_negotiation" 
   *     <li>"transfer_syntax" 
   *     <li>"fixed" 
   *   </ul>
   */
  public String getElemName () {
    switch (choiceID) {
      case _SYNTAXES:
        return "syntaxes";
      case _SYNTAX:
        return "syntax";
      case _PRESENTATION_CONTEXT_ID:
        return "presentation_context_id";
      case _CONTEXT_NEGOTIATION:
        return "context_negotiation";
      case _TRANSFER_SYNTAX:
        return "transfer_syntax";
      case _FIXED:
        return "fixed";
    }
    // "UNDEFINED" is returned when no alternative has been set.
    return "UNDEFINED";
  }

  // SAX Handler builder
  private transient Asn1XerSaxHandler mSaxHandler = null;
  /**
   * The handler is built once and reused, but init(0) resets it on every call, so each parse
   * starts at the outer element.
   */
  public Asn1XerSaxHandler getSaxHandler () {
    if (mSaxHandler == null) mSaxHandler = new SaxHandler (this);
    mSaxHandler.init (0);
    return mSaxHandler;
  }

  /** SAX DefaultHandler class to parse this CHOICE value from an XER encoding. */
  public static class SaxHandler extends Asn1XerSaxHandler {
    Asn1XerSaxHandler mElemSaxHandler;
    private final Asn1XmlEmbeddedPDV_identification owner;
    StringBuffer mCurrElemValue;
    /**
     * A handler fills one owner and stores parsed alternatives straight into it.
     */
    SaxHandler (Asn1XmlEmbeddedPDV_identification choice) {
      owner = choice;
      mElemSaxHandler = null;
      mCurrElemValue = new StringBuffer();
    }

    public void characters (char[] ch, int start, int length)
      throws SAXException {
      // only collect text while an element (state 1 or 2) is open below the top level
      if ((mCurrState != 1) && (mCurrState != 2) || (mLevel < 2) ) return;
      if (mElemSaxHandler != null) mElemSaxHandler.characters (ch, start, length);
      else {
        // Primitive alternatives collect their text here and move to state 2. SEQUENCE
        // alternatives never reach this point, because a nested handler takes their text.
        switch (mCurrElemID) {
          case _SYNTAX:
          case _PRESENTATION_CONTEXT_ID:
          case _TRANSFER_SYNTAX:
          case _FIXED:
            // State 2 tells endElement there is collected text to decode. An empty element such as
            // <fixed/> never sends characters; endElement decodes _FIXED in state 1 as well.
            mCurrState = 2;
            mCurrElemValue.append(ch, start, length);
            break;
        }
      }
    }

    public void endElement (String uri, String localName, String qName)
      throws SAXException {
      // mLevel counts open elements. After the decrement, level 0 means the outer type element has
      // closed, and level 1 means a direct child alternative has closed.
      mLevel--;
      if (mLevel == 0) return;
      else if (mLevel == 1) {
        if (mCurrState == 2 || (mCurrState == 1 && mCurrElemID == _FIXED)) {
          try {
            switch (mCurrElemID) {
              case _SYNTAXES:
                break;
              case _SYNTAX:
                Asn1ObjectIdentifier elemObj0 = new Asn1ObjectIdentifier();
                // The element is attached to the owner before its text is decoded, so the owner's
                // choice is set even if decodeXML then throws.
                owner.set_syntax (elemObj0);
                elemObj0.decodeXML (mCurrElemValue.toString(), null);
                break;
              case _PRESENTATION_CONTEXT_ID:
                Asn1Integer elemObj1 = new Asn1Integer();
                owner.set_presentation_context_id (elemObj1);
                elemObj1.decodeXML (mCurrElemValue.toString(), null);
                break;
              case _CONTEXT_NEGOTIATION:
                break;
              case _TRANSFER_SYNTAX:
                Asn1ObjectIdentifier elemObj2 = new Asn1ObjectIdentifier();
                owner.set_transfer_syntax (elemObj2);
                elemObj2.decodeXML (mCurrElemValue.toString(), null);
                break;
              case _FIXED:
                // set_fixed stores the shared NULL value. The separate Asn1Null object only checks
                // that the element text is valid for a NULL, and it is then discarded.
                owner.set_fixed ();
                Asn1Null elemObj3 = new Asn1Null();
                elemObj3.decodeXML (mCurrElemValue.toString(), null);
                break;
            }
          }
          catch (Asn1Exception ae) {
            // Only the message is kept when the Asn1Exception is wrapped, so the original cause is
            // not part of the SAXException.
            throw new SAXException (ae.getMessage());
          }
        }

        if (mElemSaxHandler != null) {
          mElemSaxHandler.endElement (uri, localName, qName);
          mElemSaxHandler = null;
        }
        // State 3 marks that the alternative is complete. A following sibling will reset the state
        // to 1 in startElement.
        mCurrState = 3;
        return;
      }

      if (mElemSaxHandler != null)
        mElemSaxHandler.endElement (uri, localName, qName);
    }

    /**
     * The returned IDs are the array position plus one, so they line up with the _SYNTAXES to
     * _FIXED constants. The order of the array must therefore match those constants.
     */
    protected int getElementID (String uri, String localName, String qName) {
      Asn1XerElemInfo[] nameSet = {
        new Asn1XerElemInfo ("syntaxes", false),
        new Asn1XerElemInfo ("syntax", false),
        new Asn1XerElemInfo ("presentation_context_id", false),
        new Asn1XerElemInfo ("context_negotiation", false),
        new Asn1XerElemInfo ("transfer_syntax", false),
        new Asn1XerElemInfo ("fixed", false)
      };
      for (int i = 0; i < nameSet.length; i++) {
        if (nameSet[i].equals(localName))
          return (i+1);
      }
      return -1;
    }

    public void init (int level) {
      super.init (level);
      mElemSaxHandler = null;
    }

    public void startElement (String uri, String localName, String qName,
                              Attributes attributes)
      throws SAXException {
      if (mLevel == 0) {
        if (owner.matchTypeName(localName) == false)
          throw new SAXException ("unexpected tag: " + localName);
      }
      else if (mLevel == 1) {
        mCurrState = 1;
        mCurrElemID = getElementID (uri, localName, qName);
        if (mCurrElemID == -1)
          throw new SAXException ("unexpected tag: " + localName);

        // Clear the text left from any earlier alternative before collecting text for the new one.
        mCurrElemValue.setLength(0);
        switch (mCurrElemID) {
          case _SYNTAXES:
            Asn1XmlEmbeddedPDV_identification_syntaxes  dSyntaxes = new Asn1XmlEmbeddedPDV_identification_syntaxes();
            owner.set_syntaxes (dSyntaxes);
            // SEQUENCE alternatives hand their nested events to the child's own handler. It starts
            // at level 1 because its type element is already open.
            mElemSaxHandler = dSyntaxes.getSaxHandler ();
            mElemSaxHandler.init(1);
            break;
          case _CONTEXT_NEGOTIATION:
            Asn1XmlEmbeddedPDV_identification_context_negotiation  dContext_negotiation = new Asn1XmlEmbeddedPDV_identification_context_negotiation();
            owner.set_context_negotiation (dContext_negotiation);
            mElemSaxHandler = dContext_negotiation.getSaxHandler ();
            mElemSaxHandler.init(1);
            break;
        }
      }
      else {
        // Events deeper than level 1 go to the nested handler. Primitive alternatives have none,
        // so their child elements are dropped.
        if (mElemSaxHandler != null)
          mElemSaxHandler.startElement (uri, localName, qName, attributes);
      }
      mLevel++;
    }

  }

  /** Match the type name passed in to the ASN.1 type represented
      by this class instance.
      @param typeName Name to match.
      @return Returns true if the type name parameter matches the
      ASN.1 type name represented by this class instance; false
      otherwise. */
  public boolean matchTypeName (String typeName) {
    // The name must match exactly, with case counted. A null typeName throws NullPointerException.
    return typeName.equals(_mTypeName);
  }

  /** Prints the value of this ASN.1 type to the given output stream. */
  public void print (PrintStream ps, String outerName, int indentLevel) {
    indent (ps, indentLevel);
    ps.println (outerName + " {");
    if (element != null)
      element.print (ps, getElemName(), indentLevel + 1);
    indent (ps, indentLevel);
    ps.println ("}");
  }

  /** Sets the CHOICE member of the enum set to the given value.
      @param val Asn1XmlEmbeddedPDV_identification_context_negotiation (non-primitive) value to set. */
  public void set_context_negotiation (Asn1XmlEmbeddedPDV_identification_context_negotiation val) {
    // The index literals used in these setters are the same values as the _SYNTAXES to _FIXED
    // constants.
    setElement (4, val);
  }
  /** Sets the CHOICE member of the enum set to the shared NULL value. */
  public void set_fixed () {
    setElement (6, Asn1Null.NULL_VALUE);
  }
  /** Sets the CHOICE member of the enum set to the given value.
      @param val Asn1Integer (non-primitive) value to set. */
  public void set_presentation_context_id (Asn1Integer val) {
    setElement (3, val);
  }
  /** Sets the CHOICE member of the enum set to the given value.
      @param val Asn1ObjectIdentifier (non-primitive) value to set. */
  public void set_syntax (Asn1ObjectIdentifier val) {
    setElement (2, val);
  }
  /** Sets the CHOICE member of the enum set to the given value.
      @param val Asn1XmlEmbeddedPDV_identification_syntaxes (non-primitive) value to set. */
  public void set_syntaxes (Asn1XmlEmbeddedPDV_identification_syntaxes val) {
    setElement (1, val);
  }
  /** Sets the CHOICE member of the enum set to the given value.
      @param val Asn1ObjectIdentifier (non-primitive) value to set. */
  public void set_transfer_syntax (Asn1ObjectIdentifier val) {
    setElement (5, val);
  }


  /** Decodes a CHOICE value from the given PER encode input stream.
      @param buf The Asn1PerDecodeBuffer from which to decode the field.
      @exception Asn1InvalidChoiceOptionException if the given
      encoding is invalid for this CHOICE. */
  public void decode (Asn1PerDecodeBuffer buf)
    throws Asn1Exception, IOException {
      // The PER index is a constrained whole number in the range 0 to 5 (6 values), stored here as
      // choiceID 1 to 6. Wire index 0 becomes choiceID 1 (_SYNTAXES) and wire index 5 becomes 6
      // (_FIXED).
      choiceID = (int)buf.decodeConsWholeNumber (6, "index") + 1;
      switch (choiceID) {
        case 1:
          // Asn1XmlEmbeddedPDV_identification_syntaxes
          Asn1XmlEmbeddedPDV_identification_syntaxes val0 = new Asn1XmlEmbeddedPDV_identification_syntaxes();
          val0.decode (buf);
          element = val0;
          break;
        case 2:
          // Asn1ObjectIdentifier
          Asn1ObjectIdentifier val1 = new Asn1ObjectIdentifier();
          val1.decode (buf);
          element = val1;
          break;
        case 3:
          // Asn1Integer
          Asn1Integer val2 = new Asn1Integer();
          val2.decode (buf);
          element = val2;
          break;
        case 4:
          // Asn1XmlEmbeddedPDV_identification_context_negotiation
          Asn1XmlEmbeddedPDV_identification_context_negotiation val3 = new Asn1XmlEmbeddedPDV_identification_context_negotiation();
          val3.decode (buf);
          element = val3;
          break;
        case 5:
          // Asn1ObjectIdentifier
          Asn1ObjectIdentifier val4 = new Asn1ObjectIdentifier();
          val4.decode (buf);
          element = val4;
          break;
        case 6:
          // The shared NULL_VALUE instance is decoded into and then stored, so every _FIXED choice
          // refers to the same object.
          Asn1Null val5 = Asn1Null.NULL_VALUE;
          val5.decode (buf);
          element = val5;
          break;
        default:
          throw new Asn1InvalidChoiceOptionException (buf, choiceID - 1);
      }
    }

  /** Encodes this CHOICE value using the given PER encode output stream.
      @exception Asn1InvalidChoiceOptionException if the value of this CHOICE
      is invalid. */
  public void encode (Asn1PerEncodeBuffer buf)
    throws Asn1Exception, IOException {
      // This writes the inverse of the decode mapping: choiceID 3 (_PRESENTATION_CONTEXT_ID) goes
      // on the wire as index 2. An unset choiceID of 0 would pass -1 here before the switch is
      // reached.
      buf.encodeConsWholeNumber (choiceID-1, 6, "index");
      switch (choiceID) {
        case 1:
          ((Asn1XmlEmbeddedPDV_identification_syntaxes)element).encode(buf);
          break;
        case 2:
          ((Asn1ObjectIdentifier)element).encode(buf);
          break;
        case 3:
          ((Asn1Integer)element).encode(buf);
          break;
        case 4:
          ((Asn1XmlEmbeddedPDV_identification_context_negotiation)element).encode(buf);
          break;
        case 5:
          ((Asn1ObjectIdentifier)element).encode(buf);
          break;
        case 6:
          ((Asn1Null)element).encode(buf);
          break;
        default:
          throw new Asn1InvalidChoiceOptionException();
      }
    }

  /** Decodes this CHOICE value from the XER document at the given
  system identifier.
    @param inputFilename XER document to decode.
    @exception Asn1InvalidChoiceOptionException if the given
    encoding is invalid for this CHOICE.
    @exception Asn1Exception if an Asn1 exception occurs.
    @exception IOException if an I/O exception occurs. */
  public void decode
    (Object reader, String inputFilename) throws Asn1Exception, IOException {
    XMLReader xmlReader = (XMLReader)reader;
    try {
      SaxHandler handler = (SaxHandler)getSaxHandler ();
      xmlReader.setContentHandler (handler);
      xmlReader.setErrorHandler (handler);
      xmlReader.parse (new InputSource(inputFilename));
    }
    catch (SAXException se) {
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      PrintStream ps = new PrintStream (baos);
      se.printStackTrace (ps);
      throw new Asn1Exception (baos.toString());
    }
  }

  /** Decodes this CHOICE value from the given input stream.
    @param inputStream XER input stream to decode.
    @exception Asn1InvalidChoiceOptionException if the given
    encoding is invalid for this CHOICE.
    @exception Asn1Exception if an Asn1 exception occurs.
    @exception IOException if an I/O exception occurs. */
  public void decode
    (Object reader, InputStream inputStream) throws Asn1Exception, IOException {
    XMLReader xmlReader = (XMLReader)reader;
    try {
      SaxHandler handler = (SaxHandler)getSaxHandler ();
      xmlReader.setContentHandler (handler);
      xmlReader.setErrorHandler (handler);
      xmlReader.parse (new InputSource(inputStream));
    }
    catch (SAXException se) {
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      PrintStream ps = new PrintStream (baos);
      se.printStackTrace (ps);
      throw new Asn1Exception (baos.toString());
    }
  }

  /** Encodes this CHOICE value using the given XER encoder.
      @param buf The Asn1XerEncoder to which to encode the field.
      @exception Asn1InvalidChoiceOptionException if the value of this CHOICE
      is invalid.
      @exception Asn1Exception if an Asn1 exception occurs. */
  public void encode
    (Asn1XerEncoder buf, String typeName, String varName)
    throws Asn1Exception, IOException {
      // A null type name falls back to the ASN.1 name of this type. An empty type name leaves out
      // the wrapping element, so only the chosen alternative's element is written.
      if (typeName == null)
        typeName = "embeddedPDV_identification";
      if (typeName.length() > 0) {
        buf.encodeStartElement (typeName, varName);
        buf.incrLevel ();
      }
      switch (choiceID) {
        case _SYNTAXES:
          ((Asn1XmlEmbeddedPDV_identification_syntaxes)getElement()).encode (buf, "syntaxes", null);
          break;
        case _SYNTAX:
          ((Asn1ObjectIdentifier)getElement()).encode (buf, "syntax", null);
          break;
        case _PRESENTATION_CONTEXT_ID:
          ((Asn1Integer)getElement()).encode (buf, "presentation_context_id", null);
          break;
        case _CONTEXT_NEGOTIATION:
          ((Asn1XmlEmbeddedPDV_identification_context_negotiation)getElement()).encode (buf, "context_negotiation", null);
          break;
        case _TRANSFER_SYNTAX:
          ((Asn1ObjectIdentifier)getElement()).encode (buf, "transfer_syntax", null);
          break;
        case _FIXED:
          ((Asn1Null)getElement()).encode (buf, "fixed", null);
          break;
        default:
          throw new Asn1InvalidChoiceOptionException();
      }
      if (typeName.length() > 0) {
        buf.decrLevel ();
        buf.encodeEndElement (typeName);
      }
    }

  /** Constructor that allows the CHOICE index and value to be set.
      @param index One of the class ID constants corresponding to a
      choice in this CHOICE.
      @param val Value corresponding to the given class ID. */
  public Asn1XmlEmbeddedPDV_identification (byte index, Asn1Type val) {
    setElement (index, val);
  }

}
