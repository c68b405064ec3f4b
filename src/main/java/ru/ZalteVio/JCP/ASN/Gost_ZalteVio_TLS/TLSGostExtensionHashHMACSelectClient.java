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
 * TLSGostExtensionHashHMACSelectClient ::= SEQUENCE OF
 *      TLSGostExtensionHashHMACSelect
 *
 * </pre>
 *
 */
public class TLSGostExtensionHashHMACSelectClient extends Asn1Type {

  /**
   * Stays null after the no-arg constructor. encode reads elements.length, so it must be assigned
   * before encoding.
   */
  public TLSGostExtensionHashHMACSelect[] elements;

  /**
   * Constructor for the TLSGostExtensionHashHMACSelectClient.
   */
  public TLSGostExtensionHashHMACSelectClient() {
    // Null rather than empty, so "never decoded or set" can be told apart from an empty list.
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
    TLSGostExtensionHashHMACSelect element;

    if (explicit) {
      implicitLen = matchTag(__buffer, Asn1Tag.SEQUENCE);
    }

    // The element count is unknown until the content length runs out. Items are collected in a
    // list and turned into an array afterwards.
    LinkedList __listElements = new LinkedList();

    Asn1BerDecodeContext __ctx = new Asn1BerDecodeContext(__buffer, implicitLen);
    // Reads until the content length is used up. An empty SEQUENCE OF yields a zero-length array,
    // not null.
    while (! __ctx.expired()) {
      element = new TLSGostExtensionHashHMACSelect();
      // Each item carries its own SEQUENCE tag and length, so explicit=true and the 0 length is
      // ignored.
      element.decode (__buffer, true, 0);
      __listElements.add (element);
    }
    elements = new TLSGostExtensionHashHMACSelect[__listElements.size()];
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
      // Iterating from the last item to the first keeps the original item order in the output. A
      // null slot, as left by the int constructor, throws here.
      __octetsEncoded += elements[__i].encode (__buffer, true);
    }

    if (explicit) {
      __octetsEncoded += __buffer.encodeTagAndLength(Asn1Tag.SEQUENCE, __octetsEncoded);
    }

    return __octetsEncoded;
  }

  /**
   * Creates the array with every slot null. Each slot must be filled before encode is called.
   */
  public TLSGostExtensionHashHMACSelectClient( final int ___numElements) {
    elements = new TLSGostExtensionHashHMACSelect[___numElements];
  }

  /**
   * The caller's array is used directly, so later changes to it show up in what gets encoded.
   */
  public TLSGostExtensionHashHMACSelectClient( final TLSGostExtensionHashHMACSelect[] ___elements) {
    elements = ___elements;
  }

}
