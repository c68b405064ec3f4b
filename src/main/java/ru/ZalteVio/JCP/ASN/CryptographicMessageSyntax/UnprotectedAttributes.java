/*
 * Maps a SET OF Attribute that must hold at least one element onto an array. decode collects
 * elements until the enclosing length runs out and then checks the size. encode also checks the
 * size first, then encodes each Attribute alone, sorts the encodings and copies them into the
 * caller's buffer so the set comes out in the order DER requires.
 */
package ru.ZalteVio.JCP.ASN.CryptographicMessageSyntax;

import com.solnero.asn1j.runtime.Asn1BerDecodeBuffer;
import com.solnero.asn1j.runtime.Asn1BerDecodeContext;
import com.solnero.asn1j.runtime.Asn1BerEncodeBuffer;
import com.solnero.asn1j.runtime.Asn1ConsVioException;
import com.solnero.asn1j.runtime.Asn1DerEncodeBuffer;
import com.solnero.asn1j.runtime.Asn1Exception;
import com.solnero.asn1j.runtime.Asn1OctetString;
import com.solnero.asn1j.runtime.Asn1Tag;
import com.solnero.asn1j.runtime.Asn1Type;

import java.io.IOException;
import java.util.Arrays;
import java.util.LinkedList;

import ru.ZalteVio.JCP.ASN.PKIX1Explicit88.Attribute;

/**
 * The ASN.1 type UnprotectedAttributes
 * ASN.1:
 *  SET SIZE (1..MAX) OF Attribute
 */
public class UnprotectedAttributes extends Asn1Type
{
  /**
   * Null until decode or the caller fills it; encode needs a non-null array with at least one
   * element.
   */
  public Attribute elements[];

  public UnprotectedAttributes()
  {
    elements = null;
  }

  public void decode(Asn1BerDecodeBuffer asn1berdecodebuffer, boolean explicit, int implicitLen) throws Asn1Exception, IOException {
    int len = explicit ? matchTag(asn1berdecodebuffer, Asn1Tag.SET) : implicitLen;
    // The element count is not known until the contents run out, so items are gathered here and
    // copied to the array afterwards.
    LinkedList list = new LinkedList();
    Asn1BerDecodeContext context = new Asn1BerDecodeContext(asn1berdecodebuffer, len);
    while(!context.expired())
    {
      Attribute item = new Attribute();
      item.decode(asn1berdecodebuffer, true, 0);
      list.add(item);
    }
    elements = new Attribute[list.size()];
    list.toArray(elements);
    // The size is checked only after the whole set has been read, so an empty SET fails here
    // rather than inside the loop.
    if(elements.length < 1)
      throw new Asn1ConsVioException("elements.length", elements.length);
    // -9999 marks an indefinite length, closed by end-of-contents octets
    if(explicit && len == -9999)
      matchTag(asn1berdecodebuffer, Asn1Tag.EOC);
  }

  public int encode(Asn1BerEncodeBuffer asn1berencodebuffer, boolean explicit) throws Asn1Exception {
    int totallen = 0;
    // A null array stops here with a NullPointerException, and an empty one with a constraint
    // exception, before anything is written.
    if(elements.length < 1)
      throw new Asn1ConsVioException("elements.length", elements.length);
    // DER puts the encodings of the elements of a SET OF in ascending order, so each is
    // encoded alone, the encodings sorted and then written.
    Asn1BerEncodeBuffer elembuf = new Asn1DerEncodeBuffer();
    Asn1OctetString encodings[] = new Asn1OctetString[elements.length];
    for(int i = elements.length - 1; i >= 0; i--)
    {
      // Each element's full tag-length-value count adds to the total, so the sum equals the bytes
      // written by the copy loop below.
      totallen += elements[i].encode(elembuf, true);
      encodings[i] = new Asn1OctetString(elembuf.getMsgCopy());
      // Clearing the scratch buffer makes each copy hold exactly one element's encoding.
      elembuf.reset();
    }
    Arrays.sort(encodings);
    // Encoding with explicit off copies the raw bytes without any octet string header. Walking
    // from last to first into a buffer that fills from the end leaves the smallest encoding first:
    // for sorted [A, B], B is written and then A, so A comes before B.
    for(int i = encodings.length - 1; i >= 0; i--)
      encodings[i].encode(asn1berencodebuffer, false);

    if(explicit)
      totallen += asn1berencodebuffer.encodeTagAndLength(Asn1Tag.SET, totallen);
    return totallen;
  }
}
