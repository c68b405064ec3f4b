/*
 * Holds a SEQUENCE OF UTF8String that must have at least one element. decode reads strings until
 * the context length is used up, copies them into the elements array, and throws
 * Asn1ConsVioException if none were found. encode applies the same minimum before writing
 * anything, then writes entries from last to first so that the back-to-front buffer keeps array
 * order.
 */
package ru.ZalteVio.JCP.ASN.Gost_ZalteVio_PrivateKey;

import com.solnero.asn1j.runtime.Asn1BerDecodeBuffer;
import com.solnero.asn1j.runtime.Asn1BerDecodeContext;
import com.solnero.asn1j.runtime.Asn1BerEncodeBuffer;
import com.solnero.asn1j.runtime.Asn1ConsVioException;
import com.solnero.asn1j.runtime.Asn1Exception;
import com.solnero.asn1j.runtime.Asn1Tag;
import com.solnero.asn1j.runtime.Asn1Type;
import com.solnero.asn1j.runtime.Asn1UTF8String;

import java.io.IOException;
import java.util.LinkedList;

public class CProGostKeyPartInfo_containers extends Asn1Type {
   public Asn1UTF8String[] elements;

   public CProGostKeyPartInfo_containers() {
      this.elements = null;
   }

   public void decode(Asn1BerDecodeBuffer buffer, boolean explicit, int implicitLength) throws Asn1Exception, IOException {
      int length = explicit ? this.matchTag(buffer, Asn1Tag.SEQUENCE) : implicitLength;
      LinkedList list = new LinkedList();
      Asn1BerDecodeContext context = new Asn1BerDecodeContext(buffer, length);

      while(!context.expired()) {
         Asn1UTF8String string = new Asn1UTF8String();
         string.decode(buffer, true, 0);
         list.add(string);
      }

      this.elements = new Asn1UTF8String[list.size()];
      list.toArray(this.elements);
      // The check comes after the loop, so an empty SEQUENCE is decoded fully and then fails with
      // length 0 in the exception.
      if (this.elements.length < 1) {
         throw new Asn1ConsVioException("elements.length", this.elements.length);
      }
   }

   public int encode(Asn1BerEncodeBuffer buffer, boolean explicit) throws Asn1Exception {
      if (this.elements.length < 1) {
         throw new Asn1ConsVioException("elements.length", this.elements.length);
      } else {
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
   }

   /**
    * Slots start null and must all be filled before encode; a size of 0 makes encode throw.
    */
   public CProGostKeyPartInfo_containers(int size) {
      this.elements = new Asn1UTF8String[size];
   }

   public CProGostKeyPartInfo_containers(Asn1UTF8String[] elements) {
      this.elements = elements;
   }
}
