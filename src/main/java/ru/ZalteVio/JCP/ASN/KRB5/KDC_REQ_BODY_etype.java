/*
 * Encodes and decodes a BER SEQUENCE OF INTEGER held in the public elements array, optionally
 * inside an explicit context-specific constructed [8] tag. Decoding reads integers until the
 * sequence's length is used up, then replaces elements with a new array. Encoding writes the
 * contents before their tag and length, so the buffer is filled from the back.
 */
package ru.ZalteVio.JCP.ASN.KRB5;

import com.solnero.asn1j.runtime.Asn1BerDecodeBuffer;
import com.solnero.asn1j.runtime.Asn1BerEncodeBuffer;
import com.solnero.asn1j.runtime.Asn1Exception;
import com.solnero.asn1j.runtime.Asn1Tag;
import com.solnero.asn1j.runtime.Asn1Type;

public class KDC_REQ_BODY_etype
    extends Asn1Type
{
  /**
   * Context-specific (128), constructed (32), number 8; used only when the explicit flag is set.
   */
  public static final Asn1Tag TAG = new Asn1Tag( (short) 128, (short) 32, 8);

  public com.solnero.asn1j.runtime.Asn1Integer elements[];

  /**
   * Slots start null and each must be filled before encode, which calls encode on every entry.
   */
  public KDC_REQ_BODY_etype(int size)
  {
    elements = new com.solnero.asn1j.runtime.Asn1Integer[size];
  }

  /**
   * The caller's array is kept by reference, so later changes to it show up in encoding.
   */
  public KDC_REQ_BODY_etype(com.solnero.asn1j.runtime.Asn1Integer elements[])
  {
    this.elements = elements;
  }

  /**
   * Creates a new <code>KDC_REQ_BODY_etype</code> instance.
   */
  public KDC_REQ_BODY_etype()
  {
    // Elements stays null until decode or assignment; encode reads elements.length and needs a
    // non-null array.
    elements = null;
  }

  public void decode(Asn1BerDecodeBuffer buf, boolean expl, int lenVal)
      throws Asn1Exception, java.io.IOException
  {
    int len = 0;
    if (expl)
    {
      len = matchTag(buf, TAG);
    }

    // The outer tag's length is overwritten; only the SEQUENCE length bounds the element loop.
    len = matchTag(buf, Asn1Tag.SEQUENCE);

    java.util.LinkedList vals = new java.util.LinkedList();
    com.solnero.asn1j.runtime.Asn1BerDecodeContext vcontext = new
        com.solnero.asn1j.runtime.Asn1BerDecodeContext(buf, len);

    // An empty SEQUENCE leaves the list empty and yields a zero-length array.
    while (!vcontext.expired())
    {
      com.solnero.asn1j.runtime.Asn1Integer val = new com.solnero.asn1j.runtime.
          Asn1Integer();
      val.decode(buf, true, 0);

      vals.add(val);

    }

    elements = new com.solnero.asn1j.runtime.Asn1Integer[vals.size()];
    vals.toArray(elements);

  }

  public int encode(Asn1BerEncodeBuffer enc, boolean explicit)
      throws Asn1Exception
  {
    int size = 0;
    // Walking backward on a back-filled buffer leaves element 0 first in the output.
    for (int i = elements.length - 1; i >= 0; i--)
    {
      size += elements[i].encode(enc, true);
    }
    size += enc.encodeTagAndLength(Asn1Tag.SEQUENCE, size);

    if (explicit)
    {
      // The [8] header's length includes the SEQUENCE header already counted in size.
      size += enc.encodeTagAndLength(TAG, size);
    }

    return size;
  }

}
