/*
 * Holds a SEQUENCE OF GeneralNames with no limit on the count and converts it to and from BER.
 * ReceiptsFrom uses it for receiptList with flag false, so there its SEQUENCE tag is replaced by
 * constructed [1]. Decoding reads entries until the content length is used up, so empty content
 * gives a zero-length array. Encoding writes the entries last to first so they come out in array
 * order.
 */
package ru.ZalteVio.JCP.ASN.ExtendedSecurityServices;

import com.solnero.asn1j.runtime.Asn1BerDecodeBuffer;
import com.solnero.asn1j.runtime.Asn1BerDecodeContext;
import com.solnero.asn1j.runtime.Asn1BerEncodeBuffer;
import com.solnero.asn1j.runtime.Asn1Exception;
import com.solnero.asn1j.runtime.Asn1Tag;
import com.solnero.asn1j.runtime.Asn1Type;

import java.io.IOException;
import java.util.LinkedList;

import ru.ZalteVio.JCP.ASN.CertificateExtensions.GeneralNames;

public class _SeqOfGeneralNames extends Asn1Type {
  public GeneralNames elements[];

  public _SeqOfGeneralNames() {
    elements = null;
  }

  @Override
  public void decode(Asn1BerDecodeBuffer asn1BerDecodeBuffer, boolean flag, int i)
    throws Asn1Exception, IOException {
    // Matches the universal SEQUENCE tag only when flag is set; otherwise i is the content length
    // already read by the caller.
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
  }

  @Override
  public int encode(Asn1BerEncodeBuffer asn1BerEncodeBuffer, boolean flag)
    throws Asn1Exception {
    int i = 0;
    // elements must be non-null. An empty array returns 0, or only a SEQUENCE header when flag is
    // set.
    for (int j = elements.length - 1; j >= 0; j--) {
      i += elements[j].encode(asn1BerEncodeBuffer, true);
    }

    if (flag)
      i += asn1BerEncodeBuffer.encodeTagAndLength(com.solnero.asn1j.runtime.Asn1Tag.SEQUENCE, i);
    return i;
  }

  public _SeqOfGeneralNames(int i) {
    elements = new GeneralNames[i];
  }

  /**
   * Keeps the caller's array itself, so later changes to it show up in the encoding.
   */
  public _SeqOfGeneralNames(GeneralNames ageneralnames[]) {
    elements = ageneralnames;
  }
}
