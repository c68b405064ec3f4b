/*
 * Holds a message made of four required fields: version, message type, a ticket sequence and an
 * encrypted part. On the wire it is a SEQUENCE inside an optional [APPLICATION 22] tag, with each
 * field wrapped in its own explicit context tag [0] to [3]. Decode clears the fields with init,
 * then demands each tag in order and throws a missing-required exception for any field that is
 * absent or out of place. Encode walks the fields from enc_part back to pvno because the buffer is
 * filled from the back, writing each field's header after its contents.
 */
package ru.ZalteVio.JCP.ASN.KRB5;

import com.solnero.asn1j.runtime.Asn1BerDecodeBuffer;
import com.solnero.asn1j.runtime.Asn1BerEncodeBuffer;
import com.solnero.asn1j.runtime.Asn1Exception;
import com.solnero.asn1j.runtime.Asn1Integer;
import com.solnero.asn1j.runtime.Asn1MissingRequiredException;
import com.solnero.asn1j.runtime.Asn1Tag;
import com.solnero.asn1j.runtime.Asn1Type;

public class KRB_CRED
    extends Asn1Type
{

  public Asn1Integer pvno;

  public Asn1Integer msg_type;

  public _SeqOfTicket tickets;

  public EncryptedData enc_part;

  /**
   * The two numbers are wrapped in new Asn1Integer objects, while tickets and enc_part are stored
   * by reference.
   */
  public KRB_CRED(long pvno, long msg_type, _SeqOfTicket tickets,
                  EncryptedData enc_part)
  {
    this.pvno = new Asn1Integer(pvno);
    this.msg_type = new Asn1Integer(msg_type);
    this.tickets = tickets;
    this.enc_part = enc_part;
  }

  /**
   * Creates a new <code>KRB_CRED</code> instance.
   */
  public KRB_CRED()
  {
  }

  /**
   * Application class (64), constructed (32), number 22.
   */
  public static final Asn1Tag TAG = new Asn1Tag( (short) 64, (short) 32, 22);

  /**
   * Called at the start of decode so values from an earlier decode do not survive. If decode
   * throws partway through, the fields read before the failure stay set and the later ones stay
   * null.
   */
  public void init()
  {

    pvno = null;

    msg_type = null;

    tickets = null;

    enc_part = null;

  }

  public KRB_CRED(Asn1Integer pvno, Asn1Integer msg_type, _SeqOfTicket tickets,
                  EncryptedData enc_part)
  {

    this.pvno = pvno;

    this.msg_type = msg_type;

    this.tickets = tickets;

    this.enc_part = enc_part;

  }

  public void decode(Asn1BerDecodeBuffer buf, boolean expl, int lenVal)
      throws Asn1Exception, java.io.IOException
  {
    // Each matched context tag stores its content length here, and that length is passed to the
    // field's own decode.
    com.solnero.asn1j.runtime.IntHolder tlen = new com.solnero.asn1j.runtime.
        IntHolder();

    int len = 0;
    if (expl)
    {
      len = matchTag(buf, TAG);
    }

    len = matchTag(buf, Asn1Tag.SEQUENCE);

    init();
    com.solnero.asn1j.runtime.Asn1BerDecodeContext vcontext = new
        com.solnero.asn1j.runtime.Asn1BerDecodeContext(buf, len);

    // The fields must arrive as [0], [1], [2], [3] in that order; a field that is missing or moved
    // fails its match and throws.
    if (vcontext.matchElemTag((short) 128, (short) 32, 0, tlen, true))
    {

      pvno = new Asn1Integer();
      // With expl true, the field reads its own universal INTEGER tag inside the [0] wrapper.
      pvno.decode(buf, true, tlen.value);

    }
    else
    {
      throw new Asn1MissingRequiredException(buf);
    }
    if (vcontext.matchElemTag((short) 128, (short) 32, 1, tlen, true))
    {

      msg_type = new Asn1Integer();
      msg_type.decode(buf, true, tlen.value);

    }
    else
    {
      throw new Asn1MissingRequiredException(buf);
    }
    if (vcontext.matchElemTag((short) 128, (short) 32, 2, tlen, true))
    {

      tickets = new _SeqOfTicket();
      tickets.decode(buf, true, tlen.value);

    }
    else
    {
      throw new Asn1MissingRequiredException(buf);
    }
    if (vcontext.matchElemTag((short) 128, (short) 32, 3, tlen, true))
    {

      enc_part = new EncryptedData();
      enc_part.decode(buf, true, tlen.value);

    }
    else
    {
      throw new Asn1MissingRequiredException(buf);
    }
    // Any bytes left over are only checked against [0] to [3]; a match means a field appears again
    // after all four, and it is reported as an ordering error.
    if (!vcontext.expired())
    {
      com.solnero.asn1j.runtime.Asn1Tag tag = buf.peekTag();
      if (tag.equals( (short) 128, (short) 32, 0) ||
          tag.equals( (short) 128, (short) 32, 1) ||
          tag.equals( (short) 128, (short) 32, 2) ||
          tag.equals( (short) 128, (short) 32, 3))
      {
        throw new com.solnero.asn1j.runtime.Asn1SeqOrderException();
      }
    }

  }

  public int encode(Asn1BerEncodeBuffer enc, boolean explicit)
      throws Asn1Exception
  {
    int size = 0;

    // The size2 returned for each field becomes the length in its context header. For example, a
    // 50-byte enc_part gets a 2-byte [3] header, so size becomes 52.
    int size2 = enc_part.encode(enc, true);
    size += size2 + enc.encodeTagAndLength( (short) 128, (short) 32, 3, size2);

    size2 = tickets.encode(enc, true);
    size += size2 + enc.encodeTagAndLength( (short) 128, (short) 32, 2, size2);

    size2 = msg_type.encode(enc, true);
    size += size2 + enc.encodeTagAndLength( (short) 128, (short) 32, 1, size2);

    size2 = pvno.encode(enc, true);
    size += size2 + enc.encodeTagAndLength( (short) 128, (short) 32, 0, size2);

    // The SEQUENCE length covers all four tagged fields together with their headers.
    size += enc.encodeTagAndLength(Asn1Tag.SEQUENCE, size);

    if (explicit)
    {
      size += enc.encodeTagAndLength(TAG, size);
    }

    // The returned total includes every header written, including the optional [APPLICATION 22]
    // one.
    return size;
  }

}
