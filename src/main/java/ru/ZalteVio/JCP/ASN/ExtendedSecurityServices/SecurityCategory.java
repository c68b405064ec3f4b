/*
 * Models a SEQUENCE of two required fields: an object identifier under implicit primitive tag [0],
 * and an open-type value wrapped in constructed tag [1]. Decoding clears both fields, then matches
 * each tag in order and throws if either is missing. It then rejects a second [0] or [1] left in
 * the sequence. Encoding writes value and then type because the buffer fills backwards, so the
 * bytes read type first.
 */
package ru.ZalteVio.JCP.ASN.ExtendedSecurityServices;

import com.solnero.asn1j.runtime.Asn1BerDecodeBuffer;
import com.solnero.asn1j.runtime.Asn1BerDecodeContext;
import com.solnero.asn1j.runtime.Asn1BerEncodeBuffer;
import com.solnero.asn1j.runtime.Asn1Exception;
import com.solnero.asn1j.runtime.Asn1MissingRequiredException;
import com.solnero.asn1j.runtime.Asn1ObjectIdentifier;
import com.solnero.asn1j.runtime.Asn1OpenType;
import com.solnero.asn1j.runtime.Asn1SeqOrderException;
import com.solnero.asn1j.runtime.Asn1Tag;
import com.solnero.asn1j.runtime.Asn1Type;
import com.solnero.asn1j.runtime.IntHolder;

import java.io.IOException;

public class SecurityCategory extends Asn1Type {
  public Asn1ObjectIdentifier type;
  public Asn1OpenType value;

  public SecurityCategory() {
  }

  @Override
  public void decode(Asn1BerDecodeBuffer asn1BerDecodeBuffer, boolean flag, int i)
    throws Asn1Exception, IOException {
    if (flag)
      i = matchTag(asn1BerDecodeBuffer, com.solnero.asn1j.runtime.Asn1Tag.SEQUENCE);
    // Clears both fields so a decode that fails partway keeps no value from an earlier decode.
    init();
    Asn1BerDecodeContext asn1berdecodecontext = new Asn1BerDecodeContext(asn1BerDecodeBuffer, i);
    IntHolder intholder = new IntHolder();
    // matchElemTag checks the next tag against primitive context [0] and stores its length in
    // intholder. The identifier is then decoded with flag false, since [0] replaces its own tag.
    if (!asn1berdecodecontext.matchElemTag((short) 128, (short) 0, 0, intholder, true)) {
      throw new Asn1MissingRequiredException(asn1BerDecodeBuffer);
    }
    type = new Asn1ObjectIdentifier();
    type.decode(asn1BerDecodeBuffer, false, intholder.value);
    // [1] is constructed and wraps the value, so after its header is matched the open type is
    // decoded with flag true and reads its own tag and length from inside.
    if (!asn1berdecodecontext.matchElemTag((short) 128, (short) 32, 1, intholder, true)) {
      throw new Asn1MissingRequiredException(asn1BerDecodeBuffer);
    }
    value = new Asn1OpenType();
    value.decode(asn1BerDecodeBuffer, true, 0);
    // Leftover bytes are tolerated unless they start with one of the two field tags, which would
    // mean a field appears again.
    if (!asn1berdecodecontext.expired()) {
      Asn1Tag asn1tag = asn1BerDecodeBuffer.peekTag();
      if (asn1tag.equals((short) 128, (short) 0, 0) || asn1tag.equals((short) 128, (short) 32, 1))
      {
        throw new Asn1SeqOrderException();
      }
    }
  }

  @Override
  public int encode(Asn1BerEncodeBuffer asn1BerEncodeBuffer, boolean flag)
    throws Asn1Exception {
    int i = 0;
    // encode in reverse order: SecurityCategory.value
    int k = value.encode(asn1BerEncodeBuffer, true);
    i += k;
    // The value keeps its own tag, and the [1] header wraps it with length k; for example, a
    // 5-byte value gains a 2-byte header, giving 7 bytes.
    i += asn1BerEncodeBuffer.encodeTagAndLength((short) 128, (short) 32, 1, k);
    // encode in reverse order: SecurityCategory.type
    k = type.encode(asn1BerEncodeBuffer, false);
    i += k;
    i += asn1BerEncodeBuffer.encodeTagAndLength((short) 128, (short) 0, 0, k);
    if (flag)
      i += asn1BerEncodeBuffer.encodeTagAndLength(com.solnero.asn1j.runtime.Asn1Tag.SEQUENCE, i);
    return i;
  }

  public void init() {
    type = null;
    value = null;
  }

  public SecurityCategory(Asn1ObjectIdentifier asn1objectidentifier,
                          Asn1OpenType asn1opentype) {
    type = asn1objectidentifier;
    value = asn1opentype;
  }

  /**
   * Builds the identifier from the arc numbers in ai.
   */
  public SecurityCategory(int ai[], Asn1OpenType asn1opentype) {
    type = new Asn1ObjectIdentifier(ai);
    value = asn1opentype;
  }
}
