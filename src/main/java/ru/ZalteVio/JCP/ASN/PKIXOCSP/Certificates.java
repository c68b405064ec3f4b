/*
 * Decodes and encodes a SEQUENCE OF Certificate as an array. decode reads certificates until the
 * decode context reports that this SEQUENCE's length is used up. encode writes them out and then
 * adds the outer header when explicit. Unlike Controls, an empty list is accepted in both
 * directions.
 */
package ru.ZalteVio.JCP.ASN.PKIXOCSP;

import com.solnero.asn1j.runtime.Asn1BerDecodeBuffer;
import com.solnero.asn1j.runtime.Asn1BerDecodeContext;
import com.solnero.asn1j.runtime.Asn1BerEncodeBuffer;
import com.solnero.asn1j.runtime.Asn1Exception;
import com.solnero.asn1j.runtime.Asn1Tag;
import com.solnero.asn1j.runtime.Asn1Type;

import java.io.IOException;
import java.util.LinkedList;

import ru.ZalteVio.JCP.ASN.PKIX1Explicit88.Certificate;

/**
 * The ASN.1 type Certificates
 * ASN.1:
 *  SEQUENCE OF Certificate
 */
public class Certificates extends Asn1Type
{
  /**
   * This is null until decode runs or a caller assigns it, and encode reads its length, so it must
   * be set before encoding.
   */
  public Certificate elements[];

  public Certificates()
  {
    elements = null;
  }

  public void decode(Asn1BerDecodeBuffer asn1berdecodebuffer, boolean explicit, int implicitLen) throws Asn1Exception, IOException {
    int len = explicit ? matchTag(asn1berdecodebuffer, Asn1Tag.SEQUENCE) : implicitLen;
    LinkedList list = new LinkedList();
    // The context bounds the loop to this SEQUENCE's len bytes, so any data after it in the buffer
    // is left alone.
    Asn1BerDecodeContext context = new Asn1BerDecodeContext(asn1berdecodebuffer, len);
    while(!context.expired())
    {
      Certificate item = new Certificate();
      // Each Certificate is decoded with its own SEQUENCE tag, which is why explicit is true.
      item.decode(asn1berdecodebuffer, true, 0);
      list.add(item);
    }
    // A zero-length SEQUENCE gives an array of length 0; encoding it back writes only the header
    // when explicit.
    elements = new Certificate[list.size()];
    list.toArray(elements);
    // -9999 marks an indefinite length, closed by end-of-contents octets
    if(explicit && len == -9999)
      matchTag(asn1berdecodebuffer, Asn1Tag.EOC);
  }

  public int encode(Asn1BerEncodeBuffer asn1berencodebuffer, boolean explicit) throws Asn1Exception {
    int totallen = 0;
    // The walk goes from last to first since the BER buffer fills from the end.
    for(int i = elements.length - 1; i >= 0; i--)
      totallen += elements[i].encode(asn1berencodebuffer, true);

    if(explicit)
      totallen += asn1berencodebuffer.encodeTagAndLength(Asn1Tag.SEQUENCE, totallen);
    return totallen;
  }
}
