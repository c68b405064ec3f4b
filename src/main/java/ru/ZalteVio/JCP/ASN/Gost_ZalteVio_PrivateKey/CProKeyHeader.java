/*
 * Maps a SEQUENCE of a required TBSCProKeyHeader followed by an optional signatureAlgorithm under
 * context tag [0] and an optional signature bit string under context tag [1], both implicitly
 * tagged. decode resets the fields, requires the header, then fills each optional field only if
 * its tag comes next and leaves it null otherwise. encode writes only the non-null optionals, in
 * reverse field order with the header and outer SEQUENCE tag last, since the buffer is filled back
 * to front. Only tbsCProKeyHeader must be set before encode.
 */
package ru.ZalteVio.JCP.ASN.Gost_ZalteVio_PrivateKey;

import com.solnero.asn1j.runtime.Asn1BerDecodeBuffer;
import com.solnero.asn1j.runtime.Asn1BerDecodeContext;
import com.solnero.asn1j.runtime.Asn1BerEncodeBuffer;
import com.solnero.asn1j.runtime.Asn1BitString;
import com.solnero.asn1j.runtime.Asn1Exception;
import com.solnero.asn1j.runtime.Asn1MissingRequiredException;
import com.solnero.asn1j.runtime.Asn1SeqOrderException;
import com.solnero.asn1j.runtime.Asn1Tag;
import com.solnero.asn1j.runtime.Asn1Type;
import com.solnero.asn1j.runtime.IntHolder;

import java.io.IOException;

import ru.ZalteVio.JCP.ASN.PKIX1Explicit88.AlgorithmIdentifier;

public class CProKeyHeader extends Asn1Type {
   public TBSCProKeyHeader tbsCProKeyHeader;
   public AlgorithmIdentifier signatureAlgorithm;
   public Asn1BitString signature;

   public CProKeyHeader() {
   }

   public void decode(Asn1BerDecodeBuffer buffer, boolean explicit, int implicitLength) throws Asn1Exception, IOException {
      int length = explicit ? this.matchTag(buffer, Asn1Tag.SEQUENCE) : implicitLength;
      this.init();
      Asn1BerDecodeContext context = new Asn1BerDecodeContext(buffer, length);
      IntHolder holder = new IntHolder();
      if (context.matchElemTag((short)0, (short)32, 16, holder, false)) {
         this.tbsCProKeyHeader = new TBSCProKeyHeader();
         this.tbsCProKeyHeader.decode(buffer, true, holder.value);
         // (128,32,0) is context-specific constructed [0]; explicit false decodes the identifier's
         // contents under that tag instead of under its own SEQUENCE tag.
         if (context.matchElemTag((short)128, (short)32, 0, holder, true)) {
            this.signatureAlgorithm = new AlgorithmIdentifier();
            this.signatureAlgorithm.decode(buffer, false, holder.value);
         }

         // Checked independently of [0], so a header with a signature but no algorithm still
         // decodes.
         if (context.matchElemTag((short)128, (short)0, 1, holder, true)) {
            this.signature = new Asn1BitString();
            this.signature.decode(buffer, false, holder.value);
         }

         if (!context.expired()) {
            Asn1Tag tag = buffer.peekTag();
            if (tag.equals((short)0, (short)32, 16) || tag.equals((short)128, (short)32, 0) || tag.equals((short)128, (short)0, 1)) {
               throw new Asn1SeqOrderException();
            }
         }

      } else {
         throw new Asn1MissingRequiredException(buffer);
      }
   }

   public int encode(Asn1BerEncodeBuffer buffer, boolean explicit) throws Asn1Exception {
      byte start = 0;
      int total = start;
      int length;
      if (this.signature != null) {
         // The bit string is encoded without its own tag, then the [1] primitive tag and content
         // length are put in front of it; when only the header is set, nothing is written here.
         total += buffer.encodeTagAndLength((short)128, (short)0, 1, length = this.signature.encode(buffer, false));
         total += length;
      }

      if (this.signatureAlgorithm != null) {
         total += length = this.signatureAlgorithm.encode(buffer, false);
         total += buffer.encodeTagAndLength((short)128, (short)32, 0, length);
      }

      total += this.tbsCProKeyHeader.encode(buffer, true);
      if (explicit) {
         total += buffer.encodeTagAndLength(Asn1Tag.SEQUENCE, total);
      }

      return total;
   }

   public void init() {
      this.tbsCProKeyHeader = null;
      this.signatureAlgorithm = null;
      this.signature = null;
   }

   public CProKeyHeader(TBSCProKeyHeader tbsCProKeyHeader, AlgorithmIdentifier signatureAlgorithm, Asn1BitString signature) {
      this.tbsCProKeyHeader = tbsCProKeyHeader;
      this.signatureAlgorithm = signatureAlgorithm;
      this.signature = signature;
   }

   public CProKeyHeader(TBSCProKeyHeader tbsCProKeyHeader) {
      this.tbsCProKeyHeader = tbsCProKeyHeader;
   }
}
