/*
 * Holds a list of GeneralNames values and converts it to and from BER as a SEQUENCE OF with 1 to
 * 16 entries. Decoding reads entries until the content length is used up, then checks the count;
 * encoding checks the count first and adds the outer SEQUENCE header only when flag is set.
 */
package ru.ZalteVio.JCP.ASN.ExtendedSecurityServices;

import com.solnero.asn1j.runtime.Asn1BerDecodeBuffer;
import com.solnero.asn1j.runtime.Asn1BerDecodeContext;
import com.solnero.asn1j.runtime.Asn1BerEncodeBuffer;
import com.solnero.asn1j.runtime.Asn1ConsVioException;
import com.solnero.asn1j.runtime.Asn1Exception;
import com.solnero.asn1j.runtime.Asn1Tag;
import com.solnero.asn1j.runtime.Asn1Type;

import java.io.IOException;
import java.util.LinkedList;

import ru.ZalteVio.JCP.ASN.CertificateExtensions.GeneralNames;

public class ReceiptRequest_receiptsTo extends Asn1Type {
  public GeneralNames elements[];

  public ReceiptRequest_receiptsTo() {
    elements = null;
  }

  @Override
  public void decode(Asn1BerDecodeBuffer asn1BerDecodeBuffer, boolean flag, int i)
    throws Asn1Exception, IOException {
    // With flag set, the universal SEQUENCE tag is matched here and its length replaces i;
    // otherwise i is the content length of a tag the caller already read.
    if (flag)
      i = matchTag(asn1BerDecodeBuffer, com.solnero.asn1j.runtime.Asn1Tag.SEQUENCE);
    LinkedList linkedlist = new LinkedList();
    Asn1BerDecodeContext asn1berdecodecontext = new Asn1BerDecodeContext(asn1BerDecodeBuffer, i);
    while (!asn1berdecodecontext.expired()) {
      GeneralNames generalnames = new GeneralNames();
      generalnames.decode(asn1BerDecodeBuffer, true, 0);
      linkedlist.add(generalnames);
    }
    elements = new GeneralNames[linkedlist.size()];
    linkedlist.toArray(elements);
    // The count is checked only after every entry is read, so a list of 0 or 17 entries is fully
    // consumed before the exception is thrown.
    if (elements.length < 1 || elements.length > 16)
    {
      throw new Asn1ConsVioException("elements.length", elements.length);
    }
  }

  @Override
  public int encode(Asn1BerEncodeBuffer asn1BerEncodeBuffer, boolean flag)
    throws Asn1Exception {
    int i = 0;
    if (elements.length < 1 || elements.length > 16)
    {
      throw new Asn1ConsVioException("elements.length", elements.length);
    }
    // The buffer fills from the end, so entries are written last to first to come out in array
    // order; i sums their encoded lengths.
    for (int j = elements.length - 1; j >= 0; j--)
    {
      i += elements[j].encode(asn1BerEncodeBuffer, true);
    }

    if (flag)
      i += asn1BerEncodeBuffer.encodeTagAndLength(com.solnero.asn1j.runtime.Asn1Tag.SEQUENCE, i);
    return i;
  }

  public ReceiptRequest_receiptsTo(int i) {
    elements = new GeneralNames[i];
  }

  public ReceiptRequest_receiptsTo(GeneralNames ageneralnames[]) {
    elements = ageneralnames;
  }
}
