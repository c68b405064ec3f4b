/*
 * Wraps an OCTET STRING so that it can be BER-decoded or encoded only when it holds exactly 32
 * octets. The length check runs after the inherited decode and before the inherited encode, so a
 * wrong-length value raises Asn1ConsVioException either way. The constructors pass data straight
 * to the base class and check nothing, so a wrong length shows up only at encode.
 */
package ru.ZalteVio.JCP.ASN.GostR3411_94_DigestSyntax;

import com.solnero.asn1j.runtime.Asn1BerDecodeBuffer;
import com.solnero.asn1j.runtime.Asn1BerEncodeBuffer;
import com.solnero.asn1j.runtime.Asn1ConsVioException;
import com.solnero.asn1j.runtime.Asn1Exception;
import com.solnero.asn1j.runtime.Asn1OctetString;
import com.solnero.asn1j.runtime.Asn1ValueParseException;

import java.io.IOException;

public class GostR3411_94_Digest extends Asn1OctetString {
   public GostR3411_94_Digest() {
   }

   public void decode(Asn1BerDecodeBuffer buffer, boolean explicit, int implicitLength) throws Asn1Exception, IOException {
      super.decode(buffer, explicit, implicitLength);
      // Checked after the base decode so that the length tested is the one actually read; 31 or 33
      // octets fail here.
      if (this.getLength() != 32) {
         throw new Asn1ConsVioException("getLength()", this.getLength());
      }
   }

   public int encode(Asn1BerEncodeBuffer buffer, boolean explicit) throws Asn1Exception {
      // Checking before calling the base encode keeps a wrong-length value out of the buffer.
      if (this.getLength() != 32) {
         throw new Asn1ConsVioException("getLength()", this.getLength());
      } else {
         return super.encode(buffer, explicit);
      }
   }

   public GostR3411_94_Digest(byte[] data) {
      super(data);
   }

   public GostR3411_94_Digest(byte[] data, int offset, int length) {
      super(data, offset, length);
   }

   public GostR3411_94_Digest(String value) throws Asn1ValueParseException {
      super(value);
   }
}
