/*
 * BER codec for a non-empty SEQUENCE OF UTF8String. decode reads strings until the enclosing
 * length is used up and then rejects an empty result. encode rejects an empty array before writing
 * anything and adds the SEQUENCE header only when explicit is true.
 */
package ru.ZalteVio.JCP.ASN.CPPKIXCMP;

import com.solnero.asn1j.runtime.Asn1BerDecodeBuffer;
import com.solnero.asn1j.runtime.Asn1BerDecodeContext;
import com.solnero.asn1j.runtime.Asn1BerEncodeBuffer;
import com.solnero.asn1j.runtime.Asn1ConsVioException;
import com.solnero.asn1j.runtime.Asn1Exception;
import com.solnero.asn1j.runtime.Asn1Tag;
import com.solnero.asn1j.runtime.Asn1Type;
import com.solnero.asn1j.runtime.Asn1UTF8String;

import java.io.IOException;
import java.util.LinkedList;

/**
 * The ASN.1 type PKIFreeText
 * ASN.1:
 *  SEQUENCE SIZE (1..MAX) OF UTF8String
 */
public class PKIFreeText extends Asn1Type
{
  public Asn1UTF8String elements[];

  public PKIFreeText()
  {
    elements = null;
  }

  public void decode(Asn1BerDecodeBuffer asn1berdecodebuffer, boolean explicit, int implicitLen) throws Asn1Exception, IOException {
    // With explicit false the caller has already consumed the tag and passes in the contents
    // length.
    int len = explicit ? matchTag(asn1berdecodebuffer, Asn1Tag.SEQUENCE) : implicitLen;
    LinkedList list = new LinkedList();
    Asn1BerDecodeContext context = new Asn1BerDecodeContext(asn1berdecodebuffer, len);
    while(!context.expired())
    {
      Asn1UTF8String item = new Asn1UTF8String();
      item.decode(asn1berdecodebuffer, true, 0);
      list.add(item);
    }
    elements = new Asn1UTF8String[list.size()];
    list.toArray(elements);
    // The size check runs after the loop, so an empty SEQUENCE is read in full and then throws,
    // leaving elements as a zero-length array.
    if(elements.length < 1)
      throw new Asn1ConsVioException("elements.length", elements.length);
    // -9999 marks an indefinite length, closed by end-of-contents octets
    if(explicit && len == -9999)
      matchTag(asn1berdecodebuffer, Asn1Tag.EOC);
  }

  public int encode(Asn1BerEncodeBuffer asn1berencodebuffer, boolean explicit) throws Asn1Exception {
    int totallen = 0;
    if(elements.length < 1)
      throw new Asn1ConsVioException("elements.length", elements.length);
    // The walk goes from last to first since the BER buffer fills from the end.
    for(int i = elements.length - 1; i >= 0; i--)
      totallen += elements[i].encode(asn1berencodebuffer, true);

    // Example: two strings encoded in 4 and 6 bytes give totallen 10. The SEQUENCE tag and
    // one-byte length add 2 more, so the method returns 12.
    if(explicit)
      totallen += asn1berencodebuffer.encodeTagAndLength(Asn1Tag.SEQUENCE, totallen);
    return totallen;
  }
}
