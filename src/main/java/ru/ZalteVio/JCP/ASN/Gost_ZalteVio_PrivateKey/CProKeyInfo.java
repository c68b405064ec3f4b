/*
 * Maps a SEQUENCE of a required privateKeyParameters followed by a required publicKeyInfo. decode
 * resets both fields, reads the parameters as a universal SEQUENCE, then demands that the next
 * element carry context tag [0] or [1], constructed, and hands it to CProPublicKeyInfo with
 * explicit true so that it reads that tag itself. encode writes publicKeyInfo, then
 * privateKeyParameters, then the outer header, since the buffer is filled back to front, so both
 * fields must be non-null.
 */
package ru.ZalteVio.JCP.ASN.Gost_ZalteVio_PrivateKey;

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

public class CProKeyInfo extends Asn1Type {
   public CProPrivateKeyParameters privateKeyParameters;
   public CProPublicKeyInfo publicKeyInfo;

   public CProKeyInfo() {
   }

   public void decode(Asn1BerDecodeBuffer buffer, boolean explicit, int implicitLength) throws Asn1Exception, IOException {
      int length = explicit ? this.matchTag(buffer, Asn1Tag.SEQUENCE) : implicitLength;
      this.init();
      Asn1BerDecodeContext context = new Asn1BerDecodeContext(buffer, length);
      IntHolder holder = new IntHolder();
      if (context.matchElemTag((short)0, (short)32, 16, holder, false)) {
         this.privateKeyParameters = new CProPrivateKeyParameters();
         this.privateKeyParameters.decode(buffer, true, holder.value);
         // Content that ends right after the parameters means publicKeyInfo is absent, which is an
         // error because it is required.
         if (!context.expired()) {
            Asn1Tag tag = buffer.peekTag();
            // Any tag other than [0] or [1] is reported as a missing field rather than as an order
            // error.
            if (!tag.equals((short)128, (short)32, 0) && !tag.equals((short)128, (short)32, 1)) {
               throw new Asn1MissingRequiredException(buffer);
            } else {
               this.publicKeyInfo = new CProPublicKeyInfo();
               this.publicKeyInfo.decode(buffer, true, holder.value);
               // A second SEQUENCE after publicKeyInfo would be a repeated privateKeyParameters,
               // so it is an order error.
               if (!context.expired() && buffer.peekTag().equals((short)0, (short)32, 16)) {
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
      int total = start + this.publicKeyInfo.encode(buffer, true);
      total += this.privateKeyParameters.encode(buffer, true);
      if (explicit) {
         total += buffer.encodeTagAndLength(Asn1Tag.SEQUENCE, total);
      }

      return total;
   }

   public void init() {
      this.privateKeyParameters = null;
      this.publicKeyInfo = null;
   }

   public CProKeyInfo(CProPrivateKeyParameters privateKeyParameters, CProPublicKeyInfo publicKeyInfo) {
      this.privateKeyParameters = privateKeyParameters;
      this.publicKeyInfo = publicKeyInfo;
   }
}
