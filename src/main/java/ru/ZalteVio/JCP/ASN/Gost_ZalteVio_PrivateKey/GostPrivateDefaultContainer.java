/*
 * Maps a SEQUENCE containing a single UTF8String whose getLength() must lie between 1 and 64.
 * decode and encode each check that range and throw Asn1ConsVioException outside it, so a value
 * out of range can neither be read nor written.
 */
package ru.ZalteVio.JCP.ASN.Gost_ZalteVio_PrivateKey;

import com.solnero.asn1j.runtime.Asn1BerDecodeBuffer;
import com.solnero.asn1j.runtime.Asn1BerDecodeContext;
import com.solnero.asn1j.runtime.Asn1BerEncodeBuffer;
import com.solnero.asn1j.runtime.Asn1ConsVioException;
import com.solnero.asn1j.runtime.Asn1Exception;
import com.solnero.asn1j.runtime.Asn1MissingRequiredException;
import com.solnero.asn1j.runtime.Asn1SeqOrderException;
import com.solnero.asn1j.runtime.Asn1Tag;
import com.solnero.asn1j.runtime.Asn1Type;
import com.solnero.asn1j.runtime.Asn1UTF8String;
import com.solnero.asn1j.runtime.IntHolder;

import java.io.IOException;

public class GostPrivateDefaultContainer extends Asn1Type {

  public Asn1UTF8String utf8String;

  public GostPrivateDefaultContainer() {
  }

  public void decode(Asn1BerDecodeBuffer asn1BerDecodeBuffer, boolean explicit, int tlen) throws Asn1Exception, IOException {
    int _tlen;
    IntHolder ldh = new IntHolder();
    Asn1BerDecodeContext _container;
    Asn1Tag the_tag;

    _tlen = (explicit) ? matchTag(asn1BerDecodeBuffer, Asn1Tag.SEQUENCE) : (tlen);
    init();
    _container = new Asn1BerDecodeContext(asn1BerDecodeBuffer, _tlen);

    // Class 0, form 0, number 12 is the universal UTF8String tag. Without it, the SEQUENCE is
    // rejected as missing its required element.
    if (_container.matchElemTag((short)0, (short)0, 12, ldh, false)) {
      utf8String = new Asn1UTF8String();
      utf8String.decode(asn1BerDecodeBuffer, true, ldh.value);

      // The bounds are inclusive: a length of 64 passes, while 0 or 65 throws with the offending
      // length in the exception.
      if (utf8String.getLength() >= 1 && utf8String.getLength() <= 64) {
      } else {
        throw new Asn1ConsVioException( "utf8String.getLength()", utf8String.getLength());
      }
    } else {
      throw new Asn1MissingRequiredException(asn1BerDecodeBuffer);
    }

    // A second UTF8String after the first is reported as a sequence order error. Other trailing
    // tags are not checked here.
    if (!_container.expired()) {
      the_tag = asn1BerDecodeBuffer.peekTag();
      if (the_tag.equals((short)0, (short)0, 12)) {
        throw new Asn1SeqOrderException();
      }
    }
  }

  public int encode(Asn1BerEncodeBuffer asn1BerEncodeBuffer, boolean explicit) throws Asn1Exception {
    int _bytesEncoded = 0;

    // The same check runs before writing, so an object built from an empty string fails here.
    // utf8String must be non-null.
    if (utf8String.getLength() >= 1 && utf8String.getLength() <= 64) {
    } else {
      throw new Asn1ConsVioException( "utf8String.getLength()", utf8String.getLength());
    }

    _bytesEncoded += utf8String.encode(asn1BerEncodeBuffer, true);

    // The SEQUENCE length is just the bytes of the one UTF8String element.
    if (explicit) {
      _bytesEncoded += asn1BerEncodeBuffer.encodeTagAndLength(Asn1Tag.SEQUENCE, _bytesEncoded);
    }

    return _bytesEncoded;
  }

  public void init() {
    utf8String = null;
  }

  public GostPrivateDefaultContainer(Asn1UTF8String utf8String) {
    this.utf8String = utf8String;
  }

  /**
   * Wraps a Java String. Its length is checked only when encode runs.
   */
  public GostPrivateDefaultContainer(String utf8String) {
    this.utf8String = new Asn1UTF8String(utf8String);
  }

}
