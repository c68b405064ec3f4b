/*
 * Keeps a SEQUENCE OF CrlValidatedID as a public array and moves it to and from BER. decode
 * collects items until the sequence's bytes are used up, then sizes elements to the count. encode
 * writes the items in reverse and can prefix the SEQUENCE header, which is computed from their
 * summed length.
 */
package ru.ZalteVio.JCP.ASN.ETS_ElectronicSignatureFormats_97Syntax;

import com.solnero.asn1j.runtime.Asn1BerDecodeBuffer;
import com.solnero.asn1j.runtime.Asn1BerDecodeContext;
import com.solnero.asn1j.runtime.Asn1BerEncodeBuffer;
import com.solnero.asn1j.runtime.Asn1Exception;
import com.solnero.asn1j.runtime.Asn1Tag;
import com.solnero.asn1j.runtime.Asn1Type;

import java.io.IOException;
import java.util.LinkedList;

public class _SeqOfCrlValidatedID extends Asn1Type
{
  public _SeqOfCrlValidatedID()
  {
    elements = null;
  }

  public void decode(Asn1BerDecodeBuffer asn1berdecodebuffer, boolean explicit, int explicitLen) throws Asn1Exception, IOException {
    int len = explicit ? matchTag(asn1berdecodebuffer, Asn1Tag.SEQUENCE) : explicitLen;
    LinkedList list = new LinkedList();
    // Counts bytes read against len, so decoding ends exactly at the sequence's end; len 0 gives
    // no items.
    Asn1BerDecodeContext context = new Asn1BerDecodeContext(asn1berdecodebuffer, len);
    while(!context.expired())
    {
      CrlValidatedID item = new CrlValidatedID();
      item.decode(asn1berdecodebuffer, true, 0);
      list.add(item);
    }

    elements = new CrlValidatedID[list.size()];
    list.toArray(elements);
  }

  public int encode(Asn1BerEncodeBuffer asn1berencodebuffer, boolean explicit) throws Asn1Exception {
    int totallen = 0;
    // Written last to first because the buffer fills from the back. elements must be set and fully
    // populated first, as the size constructor leaves slots null.
    for(int i = elements.length - 1; i >= 0; i--)
      totallen += elements[i].encode(asn1berencodebuffer, true);

    if(explicit)
      totallen += asn1berencodebuffer.encodeTagAndLength(Asn1Tag.SEQUENCE, totallen);
    return totallen;
  }

  public _SeqOfCrlValidatedID(int size)
  {
    elements = new CrlValidatedID[size];
  }

  public _SeqOfCrlValidatedID(CrlValidatedID values[])
  {
    // The array is shared with the caller, not copied.
    elements = values;
  }

  public CrlValidatedID elements[];
}
