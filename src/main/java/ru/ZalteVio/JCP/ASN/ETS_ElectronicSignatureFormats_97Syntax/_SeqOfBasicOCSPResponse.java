/*
 * Holds a SEQUENCE OF BasicOCSPResponse as a public array and decodes or encodes it in BER. decode
 * reads items until the sequence's length is used up, then copies them into elements. encode
 * writes the items from last to first and adds the SEQUENCE header after them. Callers read and
 * fill elements directly.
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

import ru.ZalteVio.JCP.ASN.PKIXOCSP.BasicOCSPResponse;

public class _SeqOfBasicOCSPResponse extends Asn1Type
{
  public _SeqOfBasicOCSPResponse()
  {
    elements = null;
  }

  public void decode(Asn1BerDecodeBuffer asn1berdecodebuffer, boolean explicit, int explicitLen) throws Asn1Exception, IOException {
    int len = explicit ? matchTag(asn1berdecodebuffer, Asn1Tag.SEQUENCE) : explicitLen;
    LinkedList list = new LinkedList();
    // The context measures bytes consumed against len, so the loop stops at this sequence's end
    // even when more data follows; a length of 0 gives an empty array.
    Asn1BerDecodeContext context = new Asn1BerDecodeContext(asn1berdecodebuffer, len);
    while(!context.expired())
    {
      BasicOCSPResponse item = new BasicOCSPResponse();
      item.decode(asn1berdecodebuffer, true, 0);
      list.add(item);
    }

    elements = new BasicOCSPResponse[list.size()];
    list.toArray(elements);
  }

  public int encode(Asn1BerEncodeBuffer asn1berencodebuffer, boolean explicit) throws Asn1Exception {
    int totallen = 0;
    // Items go in last to first because the buffer builds output back to front, the header being
    // added after the content. With three items the loop runs i = 2, 1, 0; elements and every slot
    // must be non-null.
    for(int i = elements.length - 1; i >= 0; i--)
      totallen += elements[i].encode(asn1berencodebuffer, true);

    if(explicit)
      totallen += asn1berencodebuffer.encodeTagAndLength(Asn1Tag.SEQUENCE, totallen);
    return totallen;
  }

  public _SeqOfBasicOCSPResponse(int size)
  {
    elements = new BasicOCSPResponse[size];
  }

  public _SeqOfBasicOCSPResponse(BasicOCSPResponse values[])
  {
    // Keeps the caller's array itself, so later changes to it show up in the next encoding.
    elements = values;
  }

  public BasicOCSPResponse elements[];
}
