/*
 * Maps a BER SEQUENCE of two INTEGERs, n then k, followed by a SEQUENCE of IA5 strings held in
 * GostKeyPartInfo_containers. decode reads the three elements in that order and requires each one,
 * passing the string list to the containers type. encode writes them in reverse because the buffer
 * fills from the end backwards, so the output still reads n, k, containers. The two methods share
 * only the three public fields, which decode clears through init before reading.
 */
package ru.ZalteVio.JCP.ASN.Gost_ZalteVio_PrivateKey;

import com.solnero.asn1j.runtime.Asn1BerDecodeBuffer;
import com.solnero.asn1j.runtime.Asn1BerDecodeContext;
import com.solnero.asn1j.runtime.Asn1BerEncodeBuffer;
import com.solnero.asn1j.runtime.Asn1Exception;
import com.solnero.asn1j.runtime.Asn1Integer;
import com.solnero.asn1j.runtime.Asn1MissingRequiredException;
import com.solnero.asn1j.runtime.Asn1SeqOrderException;
import com.solnero.asn1j.runtime.Asn1Tag;
import com.solnero.asn1j.runtime.Asn1Type;
import com.solnero.asn1j.runtime.IntHolder;

import java.io.IOException;

public class GostKeyPartInfo extends Asn1Type {

  public Asn1Integer n;

  public Asn1Integer k;

  public GostKeyPartInfo_containers containers;

  public GostKeyPartInfo() {
  }

  public void decode(Asn1BerDecodeBuffer asn1BerDecodeBuffer, boolean explicit, int tlen) throws Asn1Exception, IOException {
    int _tlen;
    IntHolder ldh = new IntHolder();
    Asn1BerDecodeContext _container;
    Asn1Tag the_tag;
    
    // When explicit is set, matchTag consumes the outer SEQUENCE tag and returns its content
    // length. Otherwise the caller has already read the tag and passes that length in tlen.
    _tlen = (explicit) ? matchTag(asn1BerDecodeBuffer, Asn1Tag.SEQUENCE) : (tlen);
    // Clearing the fields first means a reused object cannot keep values from an earlier decode if
    // this one throws partway through.
    init();
    _container = new Asn1BerDecodeContext(asn1BerDecodeBuffer, _tlen);

    // Tag class 0, form 0, number 2 is a universal primitive INTEGER. n is required, so any other
    // tag at this position is an error.
    if (!_container.matchElemTag((short)0, (short)0, 2, ldh, false)) {
      throw new Asn1MissingRequiredException(asn1BerDecodeBuffer);
    }
    n = new Asn1Integer();
    n.decode(asn1BerDecodeBuffer, true, ldh.value);

    if (!_container.matchElemTag((short)0, (short)0, 2, ldh, false)) {
      throw new Asn1MissingRequiredException(asn1BerDecodeBuffer);
    }
    k = new Asn1Integer();
    k.decode(asn1BerDecodeBuffer, true, ldh.value);

    // Form 32 with number 16 is a constructed universal SEQUENCE, which wraps the list of strings.
    if (!_container.matchElemTag((short)0, (short)32, 16, ldh, false)) {
      throw new Asn1MissingRequiredException(asn1BerDecodeBuffer);
    }
    containers = new GostKeyPartInfo_containers();
    containers.decode(asn1BerDecodeBuffer, true, ldh.value);

    // Leftover content whose tag matches one of the three fields means an element was repeated or
    // out of order. A trailing element with any other tag is not rejected here.
    if (!_container.expired()) {
      the_tag = asn1BerDecodeBuffer.peekTag();
      if (the_tag.equals((short)0, (short)0, 2) ||
          the_tag.equals((short)0, (short)32, 16)) {
        throw new Asn1SeqOrderException();
      }
    }
  }

  /**
   * Returns the total byte count, including the SEQUENCE header when explicit is set. All three
   * fields must be non-null before this is called.
   */
  public int encode(Asn1BerEncodeBuffer asn1BerEncodeBuffer, boolean explicit) throws Asn1Exception {
    int _bytesEncoded = 0;

    _bytesEncoded += containers.encode(asn1BerEncodeBuffer, true);

    _bytesEncoded += k.encode(asn1BerEncodeBuffer, true);

    _bytesEncoded += n.encode(asn1BerEncodeBuffer, true);

    // The header length is the sum of the children. For example, n=1 and k=1 take 3 bytes each and
    // one IA5 string "ab" wrapped in its SEQUENCE takes 6, giving 12 content bytes; a 2-byte
    // header makes the return value 14.
    if (explicit) {
      _bytesEncoded += asn1BerEncodeBuffer.encodeTagAndLength(Asn1Tag.SEQUENCE, _bytesEncoded);
    }

    return _bytesEncoded;
  }

  public void init() {
    n = null;
    k = null;
    containers = null;
  }

  public GostKeyPartInfo(Asn1Integer n, Asn1Integer k, GostKeyPartInfo_containers containers) {
    this.n = n;
    this.k = k;
    this.containers = containers;
  }

  /**
   * Wraps plain long values in Asn1Integer so callers need not build them.
   */
  public GostKeyPartInfo(long n, long k, GostKeyPartInfo_containers containers) {
    this.n = new Asn1Integer(n);
    this.k = new Asn1Integer(k);
    this.containers = containers;
  }

}
