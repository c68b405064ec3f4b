/*
 * Holds a SEQUENCE OF AlgorithmIdentifier as a plain array. decode reads identifiers until the
 * context length runs out, collects them in a list and then copies them into a new elements array.
 * encode walks the array from last to first so that, with the buffer filled back to front, the
 * output keeps array order. No size limit applies, so an empty SEQUENCE decodes to a zero-length
 * array.
 */
package ru.ZalteVio.JCP.ASN.Gost_ZalteVio_Constants;

import com.solnero.asn1j.runtime.Asn1BerDecodeBuffer;
import com.solnero.asn1j.runtime.Asn1BerDecodeContext;
import com.solnero.asn1j.runtime.Asn1BerEncodeBuffer;
import com.solnero.asn1j.runtime.Asn1Exception;
import com.solnero.asn1j.runtime.Asn1Tag;
import com.solnero.asn1j.runtime.Asn1Type;

import java.io.IOException;
import java.util.LinkedList;

import ru.ZalteVio.JCP.ASN.PKIX1Explicit88.AlgorithmIdentifier;

public class GostParametersPack extends Asn1Type {
   public AlgorithmIdentifier[] elements;

   public GostParametersPack() {
      this.elements = null;
   }

   public void decode(Asn1BerDecodeBuffer buffer, boolean explicit, int implicitLength) throws Asn1Exception, IOException {
      int length = explicit ? this.matchTag(buffer, Asn1Tag.SEQUENCE) : implicitLength;
      LinkedList list = new LinkedList();
      Asn1BerDecodeContext context = new Asn1BerDecodeContext(buffer, length);

      while(!context.expired()) {
         AlgorithmIdentifier identifier = new AlgorithmIdentifier();
         // explicit is true, so each identifier is decoded with its own tag and length.
         identifier.decode(buffer, true, 0);
         list.add(identifier);
      }

      this.elements = new AlgorithmIdentifier[list.size()];
      list.toArray(this.elements);
   }

   public int encode(Asn1BerEncodeBuffer buffer, boolean explicit) throws Asn1Exception {
      byte start = 0;
      int total = start;

      for(int index = this.elements.length - 1; index >= 0; --index) {
         total += this.elements[index].encode(buffer, true);
      }

      if (explicit) {
         total += buffer.encodeTagAndLength(Asn1Tag.SEQUENCE, total);
      }

      return total;
   }

   /**
    * Leaves every slot null; all must be filled before encode, which calls encode on each entry.
    */
   public GostParametersPack(int size) {
      this.elements = new AlgorithmIdentifier[size];
   }

   public GostParametersPack(AlgorithmIdentifier[] elements) {
      this.elements = elements;
   }
}
