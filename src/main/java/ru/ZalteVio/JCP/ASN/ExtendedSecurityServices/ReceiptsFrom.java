/*
 * Represents a two-way CHOICE whose alternatives are told apart by context-specific tags:
 * primitive [0] for an AllOrFirstTier value and constructed [1] for a _SeqOfGeneralNames list.
 * Decoding reads one tag and length, picks the alternative from the tag, and decodes its contents
 * with that tag already consumed. Encoding goes the other way from choiceID, writing the contents
 * and then the matching tag.
 */
package ru.ZalteVio.JCP.ASN.ExtendedSecurityServices;

import com.solnero.asn1j.runtime.Asn1BerDecodeBuffer;
import com.solnero.asn1j.runtime.Asn1BerEncodeBuffer;
import com.solnero.asn1j.runtime.Asn1Choice;
import com.solnero.asn1j.runtime.Asn1Exception;
import com.solnero.asn1j.runtime.Asn1InvalidChoiceOptionException;
import com.solnero.asn1j.runtime.Asn1Tag;
import com.solnero.asn1j.runtime.Asn1Type;

import java.io.IOException;

public class ReceiptsFrom extends Asn1Choice {
  /**
   * Choice IDs kept in choiceID; they are the numbers passed to setElement and tested in encode
   * and getElemName.
   */
  public static final byte _ALLORFIRSTTIER = 1;
  public static final byte _RECEIPTLIST = 2;

  public ReceiptsFrom() {
  }

  @Override
  public void decode(Asn1BerDecodeBuffer asn1BerDecodeBuffer, boolean flag, int i)
    throws Asn1Exception, IOException {
    Asn1Tag asn1tag = new Asn1Tag();
    asn1BerDecodeBuffer.mark(8);
    int j = asn1BerDecodeBuffer.decodeTagAndLength(asn1tag);
    // Class 128 is context-specific, and form 0 is primitive while 32 is constructed. A
    // constructed [0] or a primitive [1] therefore falls through to the exception.
    if (asn1tag.equals((short) 128, (short) 0, 0)) {
      AllOrFirstTier allorfirsttier = new AllOrFirstTier();
      // setElement runs before decoding, so choiceID is already set if the contents then fail to
      // decode.
      setElement(1, allorfirsttier);
      // The contents are decoded with flag false and length j because the context tag stands in
      // for the type's own tag.
      allorfirsttier.decode(asn1BerDecodeBuffer, false, j);
    } else if (asn1tag.equals((short) 128, (short) 32, 1)) {
      _SeqOfGeneralNames seqofgeneralnames = new _SeqOfGeneralNames();
      setElement(2, seqofgeneralnames);
      seqofgeneralnames.decode(asn1BerDecodeBuffer, false, j);
    } else {
      throw new Asn1InvalidChoiceOptionException(asn1BerDecodeBuffer, asn1tag);
    }
  }

  @Override
  public int encode(Asn1BerEncodeBuffer asn1BerEncodeBuffer, boolean flag)
    throws Asn1Exception {
    int j = 0;
    // Each case writes the alternative first and its context tag after it, since the buffer fills
    // backwards; j totals the content bytes plus the tag and length bytes.
    switch (choiceID) {
      case 1: {
        int i = ((AllOrFirstTier)getElement()).encode(asn1BerEncodeBuffer, false);
        j += i;
        j += asn1BerEncodeBuffer.encodeTagAndLength((short) 128, (short) 0, 0, i);
        break;
      }
      case 2: {
        int k = ((_SeqOfGeneralNames)getElement()).encode(asn1BerEncodeBuffer, false);
        j += k;
        j += asn1BerEncodeBuffer.encodeTagAndLength((short) 128, (short) 32, 1, k);
        break;
      }
      default:
        throw new Asn1InvalidChoiceOptionException();
    }
    return j;
  }

  @Override
  public String getElemName() {
    switch (choiceID) {
      case 1: {
        return "allOrFirstTier";
      }
      case 2: {
        return "receiptList";
      }
    }
    return "UNDEFINED";
  }

  public void set_allOrFirstTier(AllOrFirstTier allorfirsttier) {
    setElement(1, allorfirsttier);
  }

  public void set_receiptList(_SeqOfGeneralNames seqofgeneralnames) {
    setElement(2, seqofgeneralnames);
  }

  /**
   * byte0 must be 1 or 2 for encode to succeed; it is not checked here.
   */
  public ReceiptsFrom(byte byte0, Asn1Type asn1type) {
    setElement(byte0, asn1type);
  }
}
