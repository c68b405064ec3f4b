/*
 * Maps a SEQUENCE holding a GostKeyTransferContent followed by a Gost28147_89_MAC octet string,
 * both required. decode reads them in that order and throws Asn1MissingRequiredException if either
 * is absent. encode writes the MAC first and the content second, so the buffer, filled from the
 * end, yields content then MAC. The nested content type handles the tag and length of its own
 * SEQUENCE.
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

import ru.ZalteVio.JCP.ASN.Gost28147_89_EncryptionSyntax.Gost28147_89_MAC;

public class GostKeyTransfer extends Asn1Type {

  public GostKeyTransferContent keyTransferContent;

  public Gost28147_89_MAC hmacKeyTransferContent;

  public GostKeyTransfer(){
  }

  public void decode(Asn1BerDecodeBuffer asn1BerDecodeBuffer, boolean explicit, int tlen) throws Asn1Exception, IOException {
    int _tlen;
    IntHolder ldh = new IntHolder();
    Asn1BerDecodeContext _container;
    Asn1Tag the_tag;

    _tlen = (explicit) ? matchTag(asn1BerDecodeBuffer, Asn1Tag.SEQUENCE) : (tlen);
    init();
    _container = new Asn1BerDecodeContext(asn1BerDecodeBuffer, _tlen);

    // The first element must be a constructed universal SEQUENCE (class 0, form 32, number 16).
    // Any other tag falls to the outer else branch and throws.
    if (_container.matchElemTag((short)0, (short)32, 16, ldh, false)) {
      keyTransferContent = new GostKeyTransferContent();
      keyTransferContent.decode(asn1BerDecodeBuffer, true, ldh.value);

      // The MAC is looked for only after the content has decoded, as a universal primitive OCTET
      // STRING (number 4).
      if (_container.matchElemTag((short)0, (short)0, 4, ldh, false)) {
        hmacKeyTransferContent = new Gost28147_89_MAC();
        hmacKeyTransferContent.decode(asn1BerDecodeBuffer, true, ldh.value);

      } else {
        throw new Asn1MissingRequiredException(asn1BerDecodeBuffer);
      }
    } else {
      throw new Asn1MissingRequiredException(asn1BerDecodeBuffer);
    }

    // A further SEQUENCE or OCTET STRING left in the content means a field was repeated or
    // misplaced. Other trailing tags pass without error.
    if (!_container.expired()) {
      the_tag = asn1BerDecodeBuffer.peekTag();
      if (the_tag.equals((short)0, (short)32, 16) ||
          the_tag.equals((short)0, (short)0, 4)) {
        throw new Asn1SeqOrderException();
      }
    }
  }

  public int encode(Asn1BerEncodeBuffer asn1BerEncodeBuffer, boolean explicit) throws Asn1Exception {
    int _bytesEncoded = 0;

    // The MAC goes into the buffer before the content because bytes are prepended. Both fields
    // must be non-null.
    _bytesEncoded += hmacKeyTransferContent.encode(asn1BerEncodeBuffer, true);

    _bytesEncoded += keyTransferContent.encode(asn1BerEncodeBuffer, true);

    // At this point _bytesEncoded is the sum of both children, and that sum becomes the SEQUENCE
    // length.
    if (explicit) {
      _bytesEncoded += asn1BerEncodeBuffer.encodeTagAndLength(Asn1Tag.SEQUENCE, _bytesEncoded);
    }

    return _bytesEncoded;
  }

  public void init() {
    keyTransferContent = null;
    hmacKeyTransferContent = null;
  }

  public GostKeyTransfer(GostKeyTransferContent keyTransferContent, Gost28147_89_MAC hmacKeyTransferContent) {
    this.keyTransferContent = keyTransferContent;
    this.hmacKeyTransferContent = hmacKeyTransferContent;
  }

  /**
   * Wraps raw bytes in Gost28147_89_MAC.
   */
  public GostKeyTransfer(GostKeyTransferContent keyTransferContent, byte[] hmacKeyTransferContent) {
    this.keyTransferContent = keyTransferContent;
    this.hmacKeyTransferContent = new Gost28147_89_MAC(hmacKeyTransferContent);
  }

}
