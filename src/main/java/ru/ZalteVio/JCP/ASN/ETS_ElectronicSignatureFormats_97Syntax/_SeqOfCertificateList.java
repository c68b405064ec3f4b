/*
 * Maps a SEQUENCE OF CertificateList onto a public array for BER. decode reads tagged items until
 * the declared length is consumed and stores them in elements. encode writes each item from last
 * to first and then, if asked, the SEQUENCE tag and length. elements starts null unless a
 * constructor supplies it.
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

import ru.ZalteVio.JCP.ASN.PKIX1Explicit88.CertificateList;

public class _SeqOfCertificateList extends Asn1Type
{
  public _SeqOfCertificateList()
  {
    elements = null;
  }

  public void decode(Asn1BerDecodeBuffer asn1berdecodebuffer, boolean explicit, int explicitLen) throws Asn1Exception, IOException {
    int len = explicit ? matchTag(asn1berdecodebuffer, Asn1Tag.SEQUENCE) : explicitLen;
    LinkedList list = new LinkedList();
    // Bounds the loop to len bytes from here, so a length of 0 yields an empty array rather than
    // reading further.
    Asn1BerDecodeContext context = new Asn1BerDecodeContext(asn1berdecodebuffer, len);
    while(!context.expired())
    {
      CertificateList item = new CertificateList();
      // Each item is read with its own tag, since explicit is true.
      item.decode(asn1berdecodebuffer, true, 0);
      list.add(item);
    }

    elements = new CertificateList[list.size()];
    list.toArray(elements);
  }

  public int encode(Asn1BerEncodeBuffer asn1berencodebuffer, boolean explicit) throws Asn1Exception {
    int totallen = 0;
    // Reverse order because output is built back to front, with the header added last. Two items
    // encode as i = 1, then i = 0; a null elements or slot fails here.
    for(int i = elements.length - 1; i >= 0; i--)
      totallen += elements[i].encode(asn1berencodebuffer, true);

    if(explicit)
      totallen += asn1berencodebuffer.encodeTagAndLength(Asn1Tag.SEQUENCE, totallen);
    return totallen;
  }

  public _SeqOfCertificateList(int size)
  {
    elements = new CertificateList[size];
  }

  public _SeqOfCertificateList(CertificateList values[])
  {
    // Stores the given array without copying it.
    elements = values;
  }

  public CertificateList elements[];
}
