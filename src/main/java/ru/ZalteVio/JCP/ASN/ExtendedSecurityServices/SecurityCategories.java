/*
 * Holds a SET OF SecurityCategory values with 1 to 64 entries and converts it to and from BER.
 * Decoding collects the entries in the order received until the set's length is used up, then
 * checks the count. Encoding checks the count, encodes each entry on its own into a scratch DER
 * buffer, sorts those encodings with Arrays.sort and writes the sorted bytes to the output, so
 * entry order in the array does not decide output order.
 */
package ru.ZalteVio.JCP.ASN.ExtendedSecurityServices;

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

public class SecurityCategories extends Asn1Type {
  public SecurityCategory elements[];

  public SecurityCategories() {
    elements = null;
  }

  @Override
  public void decode(Asn1BerDecodeBuffer asn1BerDecodeBuffer, boolean flag, int i)
    throws Asn1Exception, IOException {
    if (flag)
      i = matchTag(asn1BerDecodeBuffer, com.solnero.asn1j.runtime.Asn1Tag.SET);
    LinkedList linkedlist = new LinkedList();
    Asn1BerDecodeContext asn1berdecodecontext = new Asn1BerDecodeContext(asn1BerDecodeBuffer, i);
    while (!asn1berdecodecontext.expired()) {
      SecurityCategory securitycategory = new SecurityCategory();
      securitycategory.decode(asn1BerDecodeBuffer, true, 0);
      linkedlist.add(securitycategory);
    }
    elements = new SecurityCategory[linkedlist.size()];
    linkedlist.toArray(elements);
    // The count is checked after every entry has been read, so out-of-range input is consumed
    // before the exception is thrown.
    if (elements.length < 1 || elements.length > 64)
    {
      throw new Asn1ConsVioException("elements.length", elements.length);
    }
  }

  @Override
  public int encode(Asn1BerEncodeBuffer asn1BerEncodeBuffer, boolean flag)
    throws Asn1Exception {
    int i = 0;
    if (elements.length < 1 || elements.length > 64)
    {
        throw new Asn1ConsVioException("elements.length", elements.length);
    }
    // The scratch buffer holds one entry at a time; reset after each copy makes the next entry
    // start empty.
    Asn1BerEncodeBuffer tmpbuf = new Asn1DerEncodeBuffer();
    Asn1OctetString[] encsa = new Asn1OctetString[elements.length];
    for (int j = elements.length - 1; j >= 0; j--) {
      // i sums the lengths before sorting; the total still matches the bytes written later,
      // because sorting only reorders the same encodings.
      i += elements[j].encode(tmpbuf, true);
      // keep each element's encoding so the set can be sorted before output
      encsa[j] = new Asn1OctetString(tmpbuf.getMsgCopy());
      tmpbuf.reset();
    }

    // Arrays.sort on objects needs Asn1OctetString to be comparable, or it throws
    // ClassCastException.
    Arrays.sort(encsa);
    // Sorted entries are written last to first because the output buffer fills backwards, leaving
    // them in sorted order; flag false writes the raw bytes with no OCTET STRING header.
    for (int k = elements.length - 1; k >= 0; k--) {
      encsa[k].encode(asn1BerEncodeBuffer, false);
    }

    if (flag)
      i += asn1BerEncodeBuffer.encodeTagAndLength(com.solnero.asn1j.runtime.Asn1Tag.SET, i);
    return i;
  }

  /**
   * Creates i null slots that must all be filled before encode.
   */
  public SecurityCategories(int i) {
    elements = new SecurityCategory[i];
  }

  public SecurityCategories(SecurityCategory asecuritycategory[]) {
    elements = asecuritycategory;
  }
}
