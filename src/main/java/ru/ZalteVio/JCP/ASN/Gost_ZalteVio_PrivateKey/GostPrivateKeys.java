/*
 * Maps a SEQUENCE of a required primary key octet string, an optional secondary key under implicit
 * context tag [0] and an optional Gost28147_89_MAC octet string. decode reads them in that order
 * and uses the tag of each next element to decide whether an optional field is present. encode
 * writes hmacKey, then secondaryKey with its [0] header, then primaryKey, so the backward buffer
 * yields the decode order.
 */
package ru.ZalteVio.JCP.ASN.Gost_ZalteVio_PrivateKey;

import com.solnero.asn1j.runtime.Asn1BerDecodeBuffer;
import com.solnero.asn1j.runtime.Asn1BerDecodeContext;
import com.solnero.asn1j.runtime.Asn1BerEncodeBuffer;
import com.solnero.asn1j.runtime.Asn1Exception;
import com.solnero.asn1j.runtime.Asn1MissingRequiredException;
import com.solnero.asn1j.runtime.Asn1SeqOrderException;
import com.solnero.asn1j.runtime.Asn1Tag;
import com.solnero.asn1j.runtime.Asn1Type;
import com.solnero.asn1j.runtime.IntHolder;

import java.io.IOException;

import ru.ZalteVio.JCP.ASN.Gost28147_89_EncryptionSyntax.Gost28147_89_Key;
import ru.ZalteVio.JCP.ASN.Gost28147_89_EncryptionSyntax.Gost28147_89_MAC;

public class GostPrivateKeys extends Asn1Type {

  public Gost28147_89_Key primaryKey;

  public Gost28147_89_Key secondaryKey;

  public Gost28147_89_MAC hmacKey;

  public GostPrivateKeys() {
  }

  public void decode(Asn1BerDecodeBuffer asn1BerDecodeBuffer, boolean explicit, int tlen) throws Asn1Exception, IOException {
    int _tlen;
    IntHolder ldh = new IntHolder();
    Asn1BerDecodeContext _container;
    Asn1Tag the_tag;

    _tlen = (explicit) ? matchTag(asn1BerDecodeBuffer, Asn1Tag.SEQUENCE) : (tlen);
    init();
    _container = new Asn1BerDecodeContext(asn1BerDecodeBuffer, _tlen);

    // The first element must be a universal OCTET STRING; otherwise decoding stops with
    // Asn1MissingRequiredException.
    if (_container.matchElemTag((short)0, (short)0, 4, ldh, false)) {
      primaryKey = new Gost28147_89_Key();
      primaryKey.decode(asn1BerDecodeBuffer, true, ldh.value);

    } else {
      throw new Asn1MissingRequiredException(asn1BerDecodeBuffer);
    }
    // Class 128, form 0 is a primitive context-specific [0] that replaces the OCTET STRING tag of
    // the secondary key. The key is therefore decoded with explicit false over ldh.value content
    // bytes.
    if (_container.matchElemTag((short)128, (short)0, 0, ldh, true)) {
      secondaryKey = new Gost28147_89_Key();
      secondaryKey.decode(asn1BerDecodeBuffer, false, ldh.value);
    }

    // An OCTET STRING here is taken as hmacKey. The [0] tag marks the secondary key as distinct,
    // so hmacKey can appear with or without it.
    if (_container.matchElemTag((short)0, (short)0, 4, ldh, false)) {
      hmacKey = new Gost28147_89_MAC();
      hmacKey.decode(asn1BerDecodeBuffer, true, ldh.value);
    }

    // A leftover OCTET STRING or [0] means a field was repeated or out of order. Other trailing
    // tags are not rejected.
    if (!_container.expired()) {
      the_tag = asn1BerDecodeBuffer.peekTag();
      if (the_tag.equals((short)0, (short)0, 4) ||
          the_tag.equals((short)128, (short)0, 0)) {
        throw new Asn1SeqOrderException();
      }
    }
  }

  public int encode(Asn1BerEncodeBuffer asn1BerEncodeBuffer, boolean explicit) throws Asn1Exception {
    int _bytesEncoded = 0;

    if (hmacKey != null) {
      _bytesEncoded += hmacKey.encode(asn1BerEncodeBuffer, true);
    }

    if (secondaryKey != null) {
      // len holds only the secondary key's length, because _bytesEncoded may already include
      // hmacKey. The [0] header must use len: for example, 32 key bytes give length 32 even when
      // hmacKey added more.
      int len = secondaryKey.encode(asn1BerEncodeBuffer, false);
      _bytesEncoded += len;
      _bytesEncoded += asn1BerEncodeBuffer.encodeTagAndLength((short)128, (short)0, 0, len);
    }

    // primaryKey is encoded unconditionally, so it must be non-null.
    _bytesEncoded += primaryKey.encode(asn1BerEncodeBuffer, true);

    if (explicit) {
      _bytesEncoded += asn1BerEncodeBuffer.encodeTagAndLength(Asn1Tag.SEQUENCE, _bytesEncoded);
    }

    return _bytesEncoded;
  }

  public void init() {
    primaryKey = null;
    secondaryKey = null;
    hmacKey = null;
  }

  public GostPrivateKeys(Gost28147_89_Key primaryKey, Gost28147_89_Key secondaryKey, Gost28147_89_MAC hmacKey) {
    this.primaryKey = primaryKey;
    this.secondaryKey = secondaryKey;
    this.hmacKey = hmacKey;
  }

  /**
   * Leaves both optional fields null, so encode writes only the primary key.
   */
  public GostPrivateKeys(Gost28147_89_Key primaryKey) {
    this.primaryKey = primaryKey;
  }

  /**
   * Wraps all three byte arrays, so encode writes all three elements.
   */
  public GostPrivateKeys(byte[] primaryKey, byte[] secondaryKey, byte[] hmacKey) {
    this.primaryKey = new Gost28147_89_Key(primaryKey);
    this.secondaryKey = new Gost28147_89_Key(secondaryKey);
    this.hmacKey = new Gost28147_89_MAC(hmacKey);
  }

  public GostPrivateKeys(byte[] primaryKey) {
    this.primaryKey = new Gost28147_89_Key(primaryKey);
  }

}
