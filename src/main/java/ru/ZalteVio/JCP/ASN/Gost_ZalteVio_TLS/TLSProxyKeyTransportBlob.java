package ru.ZalteVio.JCP.ASN.Gost_ZalteVio_TLS;

import com.solnero.asn1j.runtime.Asn1BerDecodeBuffer;
import com.solnero.asn1j.runtime.Asn1BerDecodeContext;
import com.solnero.asn1j.runtime.Asn1BerEncodeBuffer;
import com.solnero.asn1j.runtime.Asn1Exception;
import com.solnero.asn1j.runtime.Asn1MissingRequiredException;
import com.solnero.asn1j.runtime.Asn1OctetString;
import com.solnero.asn1j.runtime.Asn1SeqOrderException;
import com.solnero.asn1j.runtime.Asn1Tag;
import com.solnero.asn1j.runtime.Asn1Type;
import com.solnero.asn1j.runtime.IntHolder;

import java.io.IOException;

import ru.ZalteVio.JCP.ASN.GostR3410_EncryptionSyntax.GostR3410_KeyTransport;

/**
 * <pre>
 *
 * TLSProxyKeyTransportBlob ::= SEQUENCE {
 *       keyBlob   GostR3410-KeyTransport,
 *       cert      OCTET STRING
 * }
 *
 * </pre>
 *
 */
public class TLSProxyKeyTransportBlob extends Asn1Type {

  /**
   * Required. encode dereferences it.
   */
  public GostR3410_KeyTransport keyBlob;

  /**
   * Required. encode dereferences it.
   */
  public Asn1OctetString cert;

  /**
   * Constructor for the TLSProxyKeyTransportBlob.
   */
  public TLSProxyKeyTransportBlob() {
  }

  /**
   * Decode this message from the specified decode buffer.
   *
   * @param __buffer the decode buffer from which to decode this message.
   * @param explicit whether this object is explicitly tagged.
   * @param implicitLen the length of this object if implicitly tagged.
   */
  @Override
  public void decode(final Asn1BerDecodeBuffer __buffer,
                     final boolean explicit,
                     int implicitLen)
  throws Asn1Exception, IOException
  {
    if (explicit) {
      implicitLen = matchTag(__buffer, Asn1Tag.SEQUENCE);
    }

    // Both fields are cleared, so a failed decode cannot leave values from an earlier decode
    // behind.
    init();

    Asn1BerDecodeContext __ctx = new Asn1BerDecodeContext(__buffer, implicitLen);
    IntHolder __lenHolder = new IntHolder();

    // universal, constructed, SEQUENCE
    if (! __ctx.matchElemTag ((short) 0, (short) 32, 16, __lenHolder, false)) {
      throw new Asn1MissingRequiredException (__buffer);
    }
    keyBlob = new GostR3410_KeyTransport();
    keyBlob.decode (__buffer, true, __lenHolder.value);

    // universal, primitive, OCTET STRING
    if (! __ctx.matchElemTag ((short) 0, (short) 0, 4, __lenHolder, false)) {
      throw new Asn1MissingRequiredException (__buffer);
    }
    cert = new Asn1OctetString();
    cert.decode (__buffer, true, __lenHolder.value);

    if (! __ctx.expired()) {
      Asn1Tag __tmpTag = __buffer.peekTag();
      // Once cert has been read, another SEQUENCE or OCTET STRING inside the length counts as out
      // of order. Other trailing tags are left unread.
      if (__tmpTag.equals ((short) 0, (short) 32, 16) ||
          __tmpTag.equals ((short) 0, (short) 0, 4)) {
        throw new Asn1SeqOrderException();
      }
    }
  }

  /**
   * Encode this message into the specified encode buffer.
   *
   * @param __buffer the encode buffer into which to encode this message.
   * @param explicit whether this object is explicitly tagged.
   * @return the number of bytes encoded.
   */
  @Override
  public int encode(final Asn1BerEncodeBuffer __buffer, final boolean explicit)
  throws Asn1Exception
  {
    int __octetsEncoded = 0;

    // Encode elements of this sequence in reverse order
    __octetsEncoded += cert.encode (__buffer, true);
    __octetsEncoded += keyBlob.encode (__buffer, true);

    if (explicit) {
      __octetsEncoded += __buffer.encodeTagAndLength(Asn1Tag.SEQUENCE, __octetsEncoded);
    }

    return __octetsEncoded;
  }

  public void init() {
    keyBlob = null;
    cert = null;
  }

  public TLSProxyKeyTransportBlob(final GostR3410_KeyTransport keyBlob0,
                                  final Asn1OctetString cert0)
  {
    keyBlob = keyBlob0;
    cert = cert0;
  }

  public TLSProxyKeyTransportBlob(final GostR3410_KeyTransport keyBlob0,
                                  final byte[] cert0)
  {
    keyBlob = keyBlob0;
    // Wraps the raw bytes as an Asn1OctetString for encoding.
    cert = new Asn1OctetString(cert0);
  }

}
