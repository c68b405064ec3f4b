package ru.ZalteVio.JCP.ASN.Gost_ZalteVio_TLS;

import com.solnero.asn1j.runtime.Asn1BerDecodeBuffer;
import com.solnero.asn1j.runtime.Asn1BerDecodeContext;
import com.solnero.asn1j.runtime.Asn1BerEncodeBuffer;
import com.solnero.asn1j.runtime.Asn1Exception;
import com.solnero.asn1j.runtime.Asn1OctetString;
import com.solnero.asn1j.runtime.Asn1Tag;
import com.solnero.asn1j.runtime.Asn1Type;

import java.io.IOException;
import java.util.LinkedList;

/**
 * <pre>
 *
 * TLSGostSrvKeyExchange ::= SEQUENCE OF OCTET STRING
 *
 * </pre>
 *
 */
public class TLSGostSrvKeyExchange extends Asn1Type {

  /**
   * Null after the no-arg constructor. encode needs it non-null and free of null entries.
   */
  public Asn1OctetString[] elements;

  /**
   * Constructor for the TLSGostSrvKeyExchange.
   */
  public TLSGostSrvKeyExchange() {
    elements = null;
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
    Asn1OctetString element;

    if (explicit) {
      implicitLen = matchTag(__buffer, Asn1Tag.SEQUENCE);
    }

    // Items are gathered in a list because the count is known only once the content length runs
    // out.
    LinkedList __listElements = new LinkedList();

    Asn1BerDecodeContext __ctx = new Asn1BerDecodeContext(__buffer, implicitLen);
    // An empty SEQUENCE produces a zero-length array.
    while (! __ctx.expired()) {
      element = new Asn1OctetString();
      // Each OCTET STRING reads its own tag and length, so the 0 passed here is not used.
      element.decode (__buffer, true, 0);
      __listElements.add (element);
    }
    elements = new Asn1OctetString[__listElements.size()];
    __listElements.toArray (elements);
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

    // Encode elements of this array in reverse order
    for (int __i = elements.length-1 ; __i >= 0 ; __i--)
    {
      // Reverse iteration preserves the original order once the backward-built buffer is read
      // forward.
      __octetsEncoded += elements[__i].encode (__buffer, true);
    }

    if (explicit) {
      __octetsEncoded += __buffer.encodeTagAndLength(Asn1Tag.SEQUENCE, __octetsEncoded);
    }

    return __octetsEncoded;
  }

  /**
   * Every slot starts out null and must be filled before encoding.
   */
  public TLSGostSrvKeyExchange( final int ___numElements) {
    elements = new Asn1OctetString[___numElements];
  }

  /**
   * The passed array is kept as is, not copied.
   */
  public TLSGostSrvKeyExchange( final Asn1OctetString[] ___elements) {
    elements = ___elements;
  }

}
