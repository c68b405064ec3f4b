package ru.ZalteVio.JCP.ASN.Gost_ZalteVio_TLS;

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

import ru.ZalteVio.JCP.ASN.PKIX1Explicit88.AlgorithmIdentifier;

/**
 * <pre>
 *
 * TLSGostExtensionHashHMACSelect ::= SEQUENCE {
 *       hashAlgorithm  AlgorithmIdentifier,
 *       hmacAlgorithm  AlgorithmIdentifier,
 *       prfAlgorithm   AlgorithmIdentifier
 * }
 *
 * </pre>
 *
 */
public class TLSGostExtensionHashHMACSelect extends Asn1Type {

  /**
   * Required field. encode dereferences it without a null check, so it must be set before
   * encoding.
   */
  public AlgorithmIdentifier hashAlgorithm;

  public AlgorithmIdentifier hmacAlgorithm;

  public AlgorithmIdentifier prfAlgorithm;

  /**
   * Constructor for the TLSGostExtensionHashHMACSelect.
   */
  public TLSGostExtensionHashHMACSelect() {
  }

  /**
   * Decode this message from the specified decode buffer.
   *
   * @param __buffer the decode buffer from which to decode this message.
   * @param explicit whether this object is explicitly tagged.
   * @param implicitLen the length of this object if implicitly tagged.
   */
  @Override
  public void decode(final Asn1BerDecodeBuffer __buffer,
                     final boolean explicit,
                     int implicitLen)
  throws Asn1Exception, IOException
  {
    if (explicit) {
      // With an explicit tag, the SEQUENCE tag is read here and its length replaces implicitLen.
      // Otherwise the caller has already consumed the tag and supplies the length.
      implicitLen = matchTag(__buffer, Asn1Tag.SEQUENCE);
    }

    // Fields are cleared before decoding, so a failure partway through leaves the remaining fields
    // null rather than holding values from an earlier decode.
    init();

    Asn1BerDecodeContext __ctx = new Asn1BerDecodeContext(__buffer, implicitLen);
    IntHolder __lenHolder = new IntHolder();

    // universal, constructed, SEQUENCE
    if (! __ctx.matchElemTag ((short) 0, (short) 32, 16, __lenHolder, false)) {
      // Each of the three fields is required and has the same universal SEQUENCE tag. They are
      // therefore matched purely by position, and a missing element causes this error.
      throw new Asn1MissingRequiredException (__buffer);
    }
    hashAlgorithm = new AlgorithmIdentifier();
    // The length from matchElemTag is passed on together with explicit=true, so the
    // AlgorithmIdentifier re-reads its own SEQUENCE tag.
    hashAlgorithm.decode (__buffer, true, __lenHolder.value);

    if (! __ctx.matchElemTag ((short) 0, (short) 32, 16, __lenHolder, false)) {
      throw new Asn1MissingRequiredException (__buffer);
    }
    hmacAlgorithm = new AlgorithmIdentifier();
    hmacAlgorithm.decode (__buffer, true, __lenHolder.value);

    if (! __ctx.matchElemTag ((short) 0, (short) 32, 16, __lenHolder, false)) {
      throw new Asn1MissingRequiredException (__buffer);
    }
    prfAlgorithm = new AlgorithmIdentifier();
    prfAlgorithm.decode (__buffer, true, __lenHolder.value);

    // If bytes remain after the three fields and the next tag is another SEQUENCE, the input is
    // rejected as out of order. Trailing data with any other tag is left unread.
    if (! __ctx.expired()) {
      Asn1Tag __tmpTag = __buffer.peekTag();
      if (__tmpTag.equals ((short) 0, (short) 32, 16)) {
        throw new Asn1SeqOrderException();
      }
    }
  }

  /**
   * Encode this message into the specified encode buffer.
   *
   * @param __buffer the encode buffer into which to encode this message.
   * @param explicit whether this object is explicitly tagged.
   * @return the number of bytes encoded.
   */
  @Override
  public int encode(final Asn1BerEncodeBuffer __buffer, final boolean explicit)
  throws Asn1Exception
  {
    // BER encoding here is written backwards. Fields go in last to first, so the outer tag and
    // length can be prepended once the content size is known.
    int __octetsEncoded = 0;

    // Encode elements of this sequence in reverse order
    __octetsEncoded += prfAlgorithm.encode (__buffer, true);
    __octetsEncoded += hmacAlgorithm.encode (__buffer, true);
    __octetsEncoded += hashAlgorithm.encode (__buffer, true);

    if (explicit) {
      // The content length is the sum of the field encodings. The returned count covers both the
      // tag/length header and the content.
      __octetsEncoded += __buffer.encodeTagAndLength(Asn1Tag.SEQUENCE, __octetsEncoded);
    }

    return __octetsEncoded;
  }

  public void init() {
    hashAlgorithm = null;
    hmacAlgorithm = null;
    prfAlgorithm = null;
  }

  /**
   * The arguments are stored as given, without null checks or copying.
   */
  public TLSGostExtensionHashHMACSelect(final AlgorithmIdentifier hashAlgorithm0,
                                        final AlgorithmIdentifier hmacAlgorithm0,
                                        final AlgorithmIdentifier prfAlgorithm0)
  {
    hashAlgorithm = hashAlgorithm0;
    hmacAlgorithm = hmacAlgorithm0;
    prfAlgorithm = prfAlgorithm0;
  }

}
