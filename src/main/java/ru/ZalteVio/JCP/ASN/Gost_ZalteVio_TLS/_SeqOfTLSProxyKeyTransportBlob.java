package ru.ZalteVio.JCP.ASN.Gost_ZalteVio_TLS;

import com.solnero.asn1j.runtime.Asn1BerDecodeBuffer;
import com.solnero.asn1j.runtime.Asn1BerDecodeContext;
import com.solnero.asn1j.runtime.Asn1BerEncodeBuffer;
import com.solnero.asn1j.runtime.Asn1Exception;
import com.solnero.asn1j.runtime.Asn1Tag;
import com.solnero.asn1j.runtime.Asn1Type;

import java.io.IOException;
import java.util.LinkedList;

/**
 * <pre>
 *
 * _SeqOfTLSProxyKeyTransportBlob ::= SEQUENCE OF
 *      TLSProxyKeyTransportBlob
 *
 * </pre>
 *
 */
public class _SeqOfTLSProxyKeyTransportBlob extends Asn1Type {

  /**
   * Null after the no-arg constructor. encode needs a non-null array with non-null entries.
   */
  public TLSProxyKeyTransportBlob[] elements;

  /**
   * Constructor for the _SeqOfTLSProxyKeyTransportBlob.
   */
  public _SeqOfTLSProxyKeyTransportBlob() {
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
    TLSProxyKeyTransportBlob element;

    if (explicit) {
      implicitLen = matchTag(__buffer, Asn1Tag.SEQUENCE);
    }

    // The item count is not known in advance, so items are collected in a list.
    LinkedList __listElements = new LinkedList();

    Asn1BerDecodeContext __ctx = new Asn1BerDecodeContext(__buffer, implicitLen);
    // Stops once the content length is used up. An empty sequence produces a zero-length array.
    while (! __ctx.expired()) {
      element = new TLSProxyKeyTransportBlob();
      // Each blob reads its own SEQUENCE tag, so the 0 length is ignored.
      element.decode (__buffer, true, 0);
      __listElements.add (element);
    }
    elements = new TLSProxyKeyTransportBlob[__listElements.size()];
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
      // Encoding from last to first yields the items in array order in the output.
      __octetsEncoded += elements[__i].encode (__buffer, true);
    }

    if (explicit) {
      __octetsEncoded += __buffer.encodeTagAndLength(Asn1Tag.SEQUENCE, __octetsEncoded);
    }

    return __octetsEncoded;
  }

  /**
   * Slots start out null. encode throws on any slot that is never filled.
   */
  public _SeqOfTLSProxyKeyTransportBlob( final int ___numElements) {
    elements = new TLSProxyKeyTransportBlob[___numElements];
  }

  /**
   * Keeps the caller's array without copying it.
   */
  public _SeqOfTLSProxyKeyTransportBlob( final TLSProxyKeyTransportBlob[] ___elements) {
    elements = ___elements;
  }

}
