/*
 * Maps a SEQUENCE of an IV octet string, an encrypted key SEQUENCE and an optional context tag [0]
 * holding CProPrivateKeyParameters. decode requires the first two in order and takes the third
 * only if a constructed [0] tag follows. encode writes the optional part first, then the key, then
 * the IV, so the backward buffer produces IV, key, [0]. The constructors cover building with or
 * without the parameters, and from an IV object or raw IV bytes.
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

import ru.ZalteVio.JCP.ASN.Gost28147_89_EncryptionSyntax.Gost28147_89_EncryptedKey;
import ru.ZalteVio.JCP.ASN.Gost28147_89_EncryptionSyntax.Gost28147_89_IV;

public class GostKeyTransferContent extends Asn1Type {

  public Gost28147_89_IV seanceVector;

  public Gost28147_89_EncryptedKey encryptedPrivateKey;

  public CProPrivateKeyParameters privateKeyParameters;

  public GostKeyTransferContent() {
  }

  public void decode(Asn1BerDecodeBuffer asn1BerDecodeBuffer, boolean explicit, int tlen) throws Asn1Exception, IOException {
    int _tlen;
    IntHolder ldh = new IntHolder();
    Asn1BerDecodeContext _container;
    Asn1Tag the_tag;

    _tlen = (explicit) ? matchTag(asn1BerDecodeBuffer, Asn1Tag.SEQUENCE) : (tlen);
    init();
    _container = new Asn1BerDecodeContext(asn1BerDecodeBuffer, _tlen);

    // A universal primitive OCTET STRING (number 4) is expected for the IV. If it is absent, the
    // outer else throws.
    if (_container.matchElemTag((short)0, (short)0, 4, ldh, false)) {
      seanceVector = new Gost28147_89_IV();
      seanceVector.decode(asn1BerDecodeBuffer, true, ldh.value);

      // The encrypted key must follow directly as a constructed SEQUENCE; otherwise decoding stops
      // with Asn1MissingRequiredException.
      if (_container.matchElemTag((short)0, (short)32, 16, ldh, false)) {
        encryptedPrivateKey = new Gost28147_89_EncryptedKey();
        encryptedPrivateKey.decode(asn1BerDecodeBuffer, true, ldh.value);

        // Class 128 with form 32 is a constructed context-specific [0]. When it is present,
        // matchElemTag consumes it and the parameters are decoded with explicit false, reading
        // only their ldh.value content bytes. When it is absent, the field stays null from init.
        if (_container.matchElemTag((short)128, (short)32, 0, ldh, true)) {
          privateKeyParameters = new CProPrivateKeyParameters();
          privateKeyParameters.decode(asn1BerDecodeBuffer, false, ldh.value);
        }

      } else {
        throw new Asn1MissingRequiredException(asn1BerDecodeBuffer);
      }
    } else {
      throw new Asn1MissingRequiredException(asn1BerDecodeBuffer);
    }

    // Any remaining element tagged like one of the three fields, such as a second OCTET STRING,
    // signals a repeat or wrong order.
    if (!_container.expired()) {
      the_tag = asn1BerDecodeBuffer.peekTag();
      if (the_tag.equals((short)0, (short)0, 4) ||
          the_tag.equals((short)0, (short)32, 16) ||
          the_tag.equals((short)128, (short)32, 0)) {
        throw new Asn1SeqOrderException();
      }
    }
  }

  public int encode(Asn1BerEncodeBuffer asn1BerEncodeBuffer, boolean explicit) throws Asn1Exception {
    int _bytesEncoded = 0;

    // This block is written first, so _bytesEncoded equals the parameters' length alone when the
    // [0] header is added. For example, 20 bytes give a [0] header with length 20. Placing this
    // block after another field would put the wrong length in the header.
    if (privateKeyParameters != null) {
      _bytesEncoded += privateKeyParameters.encode(asn1BerEncodeBuffer, false);
      _bytesEncoded += asn1BerEncodeBuffer.encodeTagAndLength((short)128, (short)32, 0, _bytesEncoded);
    }

    // Both required fields are encoded unconditionally, so they must be non-null.
    _bytesEncoded += encryptedPrivateKey.encode(asn1BerEncodeBuffer, true);

    _bytesEncoded += seanceVector.encode(asn1BerEncodeBuffer, true);

    if (explicit) {
      _bytesEncoded += asn1BerEncodeBuffer.encodeTagAndLength(Asn1Tag.SEQUENCE, _bytesEncoded);
    }

    return _bytesEncoded;
  }

  public void init() {
    seanceVector = null;
    encryptedPrivateKey = null;
    privateKeyParameters = null;
  }

  public GostKeyTransferContent(Gost28147_89_IV seanceVector, Gost28147_89_EncryptedKey encryptedPrivateKey, CProPrivateKeyParameters privateKeyParameters) {
    this.seanceVector = seanceVector;
    this.encryptedPrivateKey = encryptedPrivateKey;
    this.privateKeyParameters = privateKeyParameters;
  }

  /**
   * Leaves privateKeyParameters null, so encode omits the [0] element.
   */
  public GostKeyTransferContent(Gost28147_89_IV seanceVector, Gost28147_89_EncryptedKey encryptedPrivateKey) {
    this.seanceVector = seanceVector;
    this.encryptedPrivateKey = encryptedPrivateKey;
  }

  /**
   * Wraps raw IV bytes in Gost28147_89_IV.
   */
  public GostKeyTransferContent(byte[] seanceVector, Gost28147_89_EncryptedKey encryptedPrivateKey, CProPrivateKeyParameters privateKeyParameters) {
    this.seanceVector = new Gost28147_89_IV(seanceVector);
    this.encryptedPrivateKey = encryptedPrivateKey;
    this.privateKeyParameters = privateKeyParameters;
  }

  public GostKeyTransferContent(byte[] seanceVector, Gost28147_89_EncryptedKey encryptedPrivateKey) {
    this.seanceVector = new Gost28147_89_IV(seanceVector);
    this.encryptedPrivateKey = encryptedPrivateKey;
  }

}
