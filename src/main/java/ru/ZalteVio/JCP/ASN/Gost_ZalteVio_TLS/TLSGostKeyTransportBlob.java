package ru.ZalteVio.JCP.ASN.Gost_ZalteVio_TLS;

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

import ru.ZalteVio.JCP.ASN.GostR3410_EncryptionSyntax.GostR3410_KeyTransport;

/**
 * <pre>
 *
 * TLSGostKeyTransportBlob ::= SEQUENCE {
 *       keyBlob         GostR3410-KeyTransport,
 *       proxyKeyBlobs   _SeqOfTLSProxyKeyTransportBlob OPTIONAL
 * }
 *
 * </pre>
 *
 */
public class TLSGostKeyTransportBlob extends Asn1Type {

  /**
   * Required. encode calls it without a null check.
   */
  public GostR3410_KeyTransport keyBlob;

  /**
   * Optional. Null means the field is absent and nothing is written for it.
   */
  public _SeqOfTLSProxyKeyTransportBlob proxyKeyBlobs;

  /**
   * Constructor for the TLSGostKeyTransportBlob.
   */
  public TLSGostKeyTransportBlob() {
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

    // Resets both fields, so when the optional field is absent from the input it ends up null
    // instead of keeping an earlier value.
    init();

    Asn1BerDecodeContext __ctx = new Asn1BerDecodeContext(__buffer, implicitLen);
    IntHolder __lenHolder = new IntHolder();

    // universal, constructed, SEQUENCE
    if (! __ctx.matchElemTag ((short) 0, (short) 32, 16, __lenHolder, false)) {
      throw new Asn1MissingRequiredException (__buffer);
    }
    keyBlob = new GostR3410_KeyTransport();
    keyBlob.decode (__buffer, true, __lenHolder.value);

    // Optional field. It is decoded only if the next element is a SEQUENCE within this object's
    // length. Otherwise proxyKeyBlobs stays null.
    if (__ctx.matchElemTag ((short) 0, (short) 32, 16, __lenHolder, false)) {
      proxyKeyBlobs = new _SeqOfTLSProxyKeyTransportBlob();
      proxyKeyBlobs.decode (__buffer, true, __lenHolder.value);
    }

    // Once both fields have been read, a further SEQUENCE inside the length is rejected as out of
    // order.
    if (! __ctx.expired()) {
      Asn1Tag __tmpTag = __buffer.peekTag();
      if (__tmpTag.equals ((short) 0, (short) 32, 16)) {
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
    if (proxyKeyBlobs != null) {
      // Written first because the buffer fills backwards, which puts it after keyBlob in the
      // output.
      __octetsEncoded += proxyKeyBlobs.encode (__buffer, true);
    }
    __octetsEncoded += keyBlob.encode (__buffer, true);

    if (explicit) {
      __octetsEncoded += __buffer.encodeTagAndLength(Asn1Tag.SEQUENCE, __octetsEncoded);
    }

    return __octetsEncoded;
  }

  public void init() {
    keyBlob = null;
    proxyKeyBlobs = null;
  }

  public TLSGostKeyTransportBlob(final GostR3410_KeyTransport keyBlob0,
                                 final _SeqOfTLSProxyKeyTransportBlob proxyKeyBlobs0)
  {
    keyBlob = keyBlob0;
    proxyKeyBlobs = proxyKeyBlobs0;
  }

  /**
   * Leaves proxyKeyBlobs null, so the encoding holds keyBlob alone.
   */
  public TLSGostKeyTransportBlob(final GostR3410_KeyTransport keyBlob0) {
    keyBlob = keyBlob0;
  }

}
