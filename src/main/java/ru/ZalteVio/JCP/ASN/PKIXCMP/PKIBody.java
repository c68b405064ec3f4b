/*
 * Keeps a PKI message body CHOICE as one opaque element. decode stores the next complete element,
 * context tag included, and encode writes it back unchanged. Both ignore their explicit flag, and
 * decode ignores implicitLength, because the alternative's context tag [0] to [23] sits inside the
 * stored encoding. Which alternative was chosen can be told only from that stored tag.
 */
package ru.ZalteVio.JCP.ASN.PKIXCMP;

import com.solnero.asn1j.runtime.Asn1BerDecodeBuffer;
import com.solnero.asn1j.runtime.Asn1BerEncodeBuffer;
import com.solnero.asn1j.runtime.Asn1Exception;
import com.solnero.asn1j.runtime.Asn1InvalidChoiceOptionException;
import com.solnero.asn1j.runtime.Asn1OpenType;
import com.solnero.asn1j.runtime.Asn1Type;

import java.io.IOException;

/**
 * The ASN.1 type PKIBody
 * ASN.1:
 *  CHOICE {
 *          ir [0] CertReqMessages, ip [1] CertRepMessage, cr [2] CertReqMessages, cp [3] CertRepMessage,
 *          p10cr [4] CertificationRequest, popdecc [5] POPODecKeyChallContent, popdecr [6] POPODecKeyRespContent,
 *          kur [7] CertReqMessages, kup [8] CertRepMessage, krr [9] CertReqMessages, krp [10] KeyRecRepContent,
 *          rr [11] RevReqContent, rp [12] RevRepContent, ccr [13] CertReqMessages, ccp [14] CertRepMessage,
 *          ckuann [15] CAKeyUpdAnnContent, cann [16] CertAnnContent, rann [17] RevAnnContent,
 *          crlann [18] CRLAnnContent, conf [19] PKIConfirmContent, nested [20] NestedMessageContent,
 *          genm [21] GenMsgContent, genp [22] GenRepContent, error [23] ErrorMsgContent }
 * <p>
 * No caller reads the chosen alternative, so the whole element (tag, length and
 * contents) is kept as it was encoded and written back byte for byte.
 */
public class PKIBody extends Asn1Type
{

    /** The chosen alternative's complete encoding. */
    public Asn1OpenType element;

    public PKIBody()
    {
    }

    /**
     * A CHOICE has no tag of its own; the next element is the chosen alternative whatever the
     * explicit flag says.
     */
    public void decode(Asn1BerDecodeBuffer buffer, boolean explicit, int implicitLength)
        throws Asn1Exception, IOException
    {
        // Taking the element with explicit true and length 0 makes the open type read the tag and
        // length from the input itself, so any of the tagged alternatives is accepted.
        element = new Asn1OpenType();
        element.decode(buffer, true, 0);
    }

    public int encode(Asn1BerEncodeBuffer buffer, boolean explicit)
        throws Asn1Exception
    {
        // An unset element means no alternative was chosen, so Asn1InvalidChoiceOptionException is
        // raised and nothing is written.
        if (element == null)
            throw new Asn1InvalidChoiceOptionException();
        return element.encode(buffer, true);
    }
}
