/*
 * Holds a SEQUENCE OF IA5String with at least one element, used as the containers field of
 * GostKeyPartInfo. decode collects strings until the enclosing length is used up, then copies them
 * into the public array. encode writes them back last to first and enforces the same minimum size.
 */
package ru.ZalteVio.JCP.ASN.Gost_ZalteVio_PrivateKey;

import com.solnero.asn1j.runtime.Asn1BerDecodeBuffer;
import com.solnero.asn1j.runtime.Asn1BerDecodeContext;
import com.solnero.asn1j.runtime.Asn1BerEncodeBuffer;
import com.solnero.asn1j.runtime.Asn1ConsVioException;
import com.solnero.asn1j.runtime.Asn1Exception;
import com.solnero.asn1j.runtime.Asn1IA5String;
import com.solnero.asn1j.runtime.Asn1Tag;
import com.solnero.asn1j.runtime.Asn1Type;

import java.io.IOException;
import java.util.LinkedList;

public class GostKeyPartInfo_containers extends Asn1Type {
  public Asn1IA5String elements[] = null;

  public GostKeyPartInfo_containers() {
  }

  public void decode(Asn1BerDecodeBuffer asn1BerDecodeBuffer, boolean explicit, int tlen) throws Asn1Exception, IOException {
    int _tlen;
    Asn1BerDecodeContext _container;
    LinkedList _list = new LinkedList();

    _tlen = (explicit) ? matchTag(asn1BerDecodeBuffer, Asn1Tag.SEQUENCE) : (tlen);
    _container = new Asn1BerDecodeContext(asn1BerDecodeBuffer, _tlen);
    // Each element is decoded with its own tag. The loop stops only when the context reports the
    // content length consumed, so an empty SEQUENCE yields zero elements.
    for ( ; !_container.expired(); ) {
      Asn1IA5String element = new Asn1IA5String();
      element.decode(asn1BerDecodeBuffer, true, 0);
      _list.add(element);

    }

    elements = new Asn1IA5String[_list.size()];
    _list.toArray(elements);

    // The size check runs after the list is built, so a SEQUENCE with no strings fails with
    // Asn1ConsVioException.
    if (elements.length < 1) {
      throw new Asn1ConsVioException( "elements.length", elements.length);
    }
  }

  public int encode(Asn1BerEncodeBuffer asn1BerEncodeBuffer, boolean explicit) throws Asn1Exception {
    int _bytesEncoded = 0;

    if (elements.length < 1) {
      throw new Asn1ConsVioException( "elements.length", elements.length);
    }

    // Walking from the last index down suits the backward-filling buffer, so the strings come out
    // in array order.
    for (int i = elements.length - 1; i >= 0; --i) {
      _bytesEncoded += elements[i].encode(asn1BerEncodeBuffer, true);
    }

    if (explicit) {
      _bytesEncoded += asn1BerEncodeBuffer.encodeTagAndLength(Asn1Tag.SEQUENCE, _bytesEncoded);
    }

    return _bytesEncoded;
  }

  /**
   * Slots start null, and each must be set before encode is called.
   */
  public GostKeyPartInfo_containers(int n) {
    elements = new Asn1IA5String[n];
  }

  public GostKeyPartInfo_containers(Asn1IA5String elements[]) {
    this.elements = elements;
  }
}
