/*
 * Maps a BER SEQUENCE of two INTEGERs, n and k, followed by a containers SEQUENCE of UTF8 strings.
 * decode resets all three fields, then requires them in that order, throws
 * Asn1MissingRequiredException at the first gap, and hands the container list to
 * CProGostKeyPartInfo_containers, which rejects an empty list. encode writes containers, k and n
 * in that order and the SEQUENCE header last, as the buffer is filled back to front, so all three
 * fields must be set first.
 */
package ru.ZalteVio.JCP.ASN.Gost_ZalteVio_PrivateKey;

import com.solnero.asn1j.runtime.Asn1BerDecodeBuffer;
import com.solnero.asn1j.runtime.Asn1BerDecodeContext;
import com.solnero.asn1j.runtime.Asn1BerEncodeBuffer;
import com.solnero.asn1j.runtime.Asn1Exception;
import com.solnero.asn1j.runtime.Asn1Integer;
import com.solnero.asn1j.runtime.Asn1MissingRequiredException;
import com.solnero.asn1j.runtime.Asn1SeqOrderException;
import com.solnero.asn1j.runtime.Asn1Tag;
import com.solnero.asn1j.runtime.Asn1Type;
import com.solnero.asn1j.runtime.IntHolder;

import java.io.IOException;

public class CProGostKeyPartInfo extends Asn1Type {
   public Asn1Integer n;
   public Asn1Integer k;
   public CProGostKeyPartInfo_containers containers;

   public CProGostKeyPartInfo() {
   }

   public void decode(Asn1BerDecodeBuffer buffer, boolean explicit, int implicitLength) throws Asn1Exception, IOException {
      int length = explicit ? this.matchTag(buffer, Asn1Tag.SEQUENCE) : implicitLength;
      this.init();
      Asn1BerDecodeContext context = new Asn1BerDecodeContext(buffer, length);
      IntHolder holder = new IntHolder();
      // Tag triples are class, form and number: (0,0,2) is a universal primitive INTEGER, and
      // (0,32,16) below is a universal constructed SEQUENCE.
      if (context.matchElemTag((short)0, (short)0, 2, holder, false)) {
         this.n = new Asn1Integer();
         this.n.decode(buffer, true, holder.value);
         if (context.matchElemTag((short)0, (short)0, 2, holder, false)) {
            this.k = new Asn1Integer();
            this.k.decode(buffer, true, holder.value);
            if (context.matchElemTag((short)0, (short)32, 16, holder, false)) {
               this.containers = new CProGostKeyPartInfo_containers();
               this.containers.decode(buffer, true, holder.value);
               // Leftover content that starts with an INTEGER or SEQUENCE tag means a field
               // appeared twice or out of order; other tags pass.
               if (!context.expired()) {
                  Asn1Tag tag = buffer.peekTag();
                  if (tag.equals((short)0, (short)0, 2) || tag.equals((short)0, (short)32, 16)) {
                     throw new Asn1SeqOrderException();
                  }
               }

            } else {
               throw new Asn1MissingRequiredException(buffer);
            }
         } else {
            throw new Asn1MissingRequiredException(buffer);
         }
      } else {
         throw new Asn1MissingRequiredException(buffer);
      }
   }

   public int encode(Asn1BerEncodeBuffer buffer, boolean explicit) throws Asn1Exception {
      byte start = 0;
      int total = start + this.containers.encode(buffer, true);
      total += this.k.encode(buffer, true);
      total += this.n.encode(buffer, true);
      if (explicit) {
         total += buffer.encodeTagAndLength(Asn1Tag.SEQUENCE, total);
      }

      return total;
   }

   public void init() {
      this.n = null;
      this.k = null;
      this.containers = null;
   }

   public CProGostKeyPartInfo(Asn1Integer n, Asn1Integer k, CProGostKeyPartInfo_containers containers) {
      this.n = n;
      this.k = k;
      this.containers = containers;
   }

   /**
    * Convenience form that wraps plain long values, so n=3 and k=2 become INTEGER 3 and INTEGER 2.
    */
   public CProGostKeyPartInfo(long n, long k, CProGostKeyPartInfo_containers containers) {
      this.n = new Asn1Integer(n);
      this.k = new Asn1Integer(k);
      this.containers = containers;
   }
}
