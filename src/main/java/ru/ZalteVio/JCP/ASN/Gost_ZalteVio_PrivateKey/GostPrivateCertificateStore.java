/*
 * Maps a SET OF open-type elements, each an already encoded ASN.1 value kept as is. decode
 * collects elements until the SET content is used up. encode DER-encodes each element on its own,
 * sorts the resulting byte strings, and then writes them to the output buffer, so the members
 * appear in sorted order as DER requires for SET OF.
 */
package ru.ZalteVio.JCP.ASN.Gost_ZalteVio_PrivateKey;

import com.solnero.asn1j.runtime.Asn1BerDecodeBuffer;
import com.solnero.asn1j.runtime.Asn1BerDecodeContext;
import com.solnero.asn1j.runtime.Asn1BerEncodeBuffer;
import com.solnero.asn1j.runtime.Asn1DerEncodeBuffer;
import com.solnero.asn1j.runtime.Asn1Exception;
import com.solnero.asn1j.runtime.Asn1OctetString;
import com.solnero.asn1j.runtime.Asn1OpenType;
import com.solnero.asn1j.runtime.Asn1Tag;
import com.solnero.asn1j.runtime.Asn1Type;

import java.io.IOException;
import java.util.Arrays;
import java.util.LinkedList;

public class GostPrivateCertificateStore extends Asn1Type {
  public Asn1OpenType elements[] = null;

  public GostPrivateCertificateStore() {
  }

  public void decode(Asn1BerDecodeBuffer asn1BerDecodeBuffer, boolean explicit, int tlen) throws Asn1Exception, IOException {
    int _tlen;
    Asn1BerDecodeContext _container;
    LinkedList _list = new LinkedList();

    // This uses the SET tag rather than SEQUENCE. No minimum count is checked, so an empty SET
    // decodes to an empty array.
    _tlen = (explicit) ? matchTag(asn1BerDecodeBuffer, Asn1Tag.SET) : (tlen);
    _container = new Asn1BerDecodeContext(asn1BerDecodeBuffer, _tlen);
    for ( ; !_container.expired(); ) {
      Asn1OpenType element = new Asn1OpenType();
      element.decode(asn1BerDecodeBuffer, true, 0);
      _list.add(element);

    }

    elements = new Asn1OpenType[_list.size()];
    _list.toArray(elements);

  }

  public int encode(Asn1BerEncodeBuffer asn1BerEncodeBuffer, boolean explicit) throws Asn1Exception {
    int _bytesEncoded = 0;
    // A separate DER buffer lets each element be encoded alone, so its bytes can be compared and
    // sorted before the real output is written.
    Asn1BerEncodeBuffer _subEncoder = new Asn1DerEncodeBuffer();
    Asn1OctetString _soSubEncoders[] = new Asn1OctetString[ elements.length ];

// Encode the SET OF.
    for (int i = elements.length - 1; i >= 0; --i) {
      // Byte counts are summed here only. The later writes of the same bytes do not add to
      // _bytesEncoded, so each element is counted once.
      _bytesEncoded += elements[i].encode(_subEncoder, true);
      // getMsgCopy captures this element's bytes, and reset empties the buffer for the next one,
      // so each entry holds exactly one element.
      _soSubEncoders[i] = new Asn1OctetString(_subEncoder.getMsgCopy());
      _subEncoder.reset();
    }
    // Sorting uses the natural ordering of Asn1OctetString and fixes the output order of the
    // members.
    Arrays.sort(_soSubEncoders);
    for (int i = elements.length - 1; i >= 0; --i) {
      // Encoding with explicit false writes only the stored element bytes, with no OCTET STRING
      // tag. Going from the last index keeps the sorted order in the backward-filling buffer.
      _soSubEncoders[i].encode(asn1BerEncodeBuffer, false);
    }

    if (explicit) {
      _bytesEncoded += asn1BerEncodeBuffer.encodeTagAndLength(Asn1Tag.SET, _bytesEncoded);
    }

    return _bytesEncoded;
  }

  public GostPrivateCertificateStore(int n) {
    elements = new Asn1OpenType[n];
  }

  public GostPrivateCertificateStore(Asn1OpenType elements[]) {
    this.elements = elements;
  }

}
