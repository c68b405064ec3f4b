/*
 * Decodes and encodes a BER SEQUENCE of two required fields, hUZ then h0, each tagged as a
 * universal OCTET STRING, tag 4. decode clears both fields with init, then matches each element in
 * turn and throws Asn1MissingRequiredException as soon as one is absent; h0 also brings the
 * 32-octet check of GostR3411_94_Digest. encode writes h0 before hUZ and the SEQUENCE header last,
 * because the buffer is filled back to front, so both fields must be non-null.
 */
package ru.ZalteVio.JCP.ASN.GostR3411_94_ParamSetSyntax;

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

import ru.ZalteVio.JCP.ASN.Gost28147_89_EncryptionSyntax.Gost28147_89_UZ;
import ru.ZalteVio.JCP.ASN.GostR3411_94_DigestSyntax.GostR3411_94_Digest;

public class GostR3411_94_ParamSetParameters extends Asn1Type {
   public Gost28147_89_UZ hUZ;
   public GostR3411_94_Digest h0;

   public GostR3411_94_ParamSetParameters() {
   }

   public void decode(Asn1BerDecodeBuffer buffer, boolean explicit, int implicitLength) throws Asn1Exception, IOException {
      // With explicit false the caller has already consumed the SEQUENCE tag and supplies the
      // content length.
      int length = explicit ? this.matchTag(buffer, Asn1Tag.SEQUENCE) : implicitLength;
      this.init();
      Asn1BerDecodeContext context = new Asn1BerDecodeContext(buffer, length);
      IntHolder holder = new IntHolder();
      if (context.matchElemTag((short)0, (short)0, 4, holder, false)) {
         this.hUZ = new Gost28147_89_UZ();
         this.hUZ.decode(buffer, true, holder.value);
         if (context.matchElemTag((short)0, (short)0, 4, holder, false)) {
            this.h0 = new GostR3411_94_Digest();
            this.h0.decode(buffer, true, holder.value);
            // Only a third OCTET STRING after h0 counts as out of order; leftover content with any
            // other tag is not rejected here.
            if (!context.expired()) {
               Asn1Tag tag = buffer.peekTag();
               if (tag.equals((short)0, (short)0, 4)) {
                  throw new Asn1SeqOrderException();
               }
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
      // h0 goes first because, when writing back to front, the last field must be encoded first
      // for hUZ to precede it in the output.
      int total = start + this.h0.encode(buffer, true);
      total += this.hUZ.encode(buffer, true);
      if (explicit) {
         total += buffer.encodeTagAndLength(Asn1Tag.SEQUENCE, total);
      }

      return total;
   }

   public void init() {
      this.hUZ = null;
      this.h0 = null;
   }

   public GostR3411_94_ParamSetParameters(Gost28147_89_UZ hUZ, GostR3411_94_Digest h0) {
      this.hUZ = hUZ;
      this.h0 = h0;
   }

   public GostR3411_94_ParamSetParameters(byte[] hUZBytes, byte[] h0Bytes) {
      this.hUZ = new Gost28147_89_UZ(hUZBytes);
      this.h0 = new GostR3411_94_Digest(h0Bytes);
   }
}
