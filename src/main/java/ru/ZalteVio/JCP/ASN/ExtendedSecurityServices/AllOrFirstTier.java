/*
 * Plain INTEGER subtype; all encoding and decoding comes unchanged from Asn1Integer.
 */
package ru.ZalteVio.JCP.ASN.ExtendedSecurityServices;

import com.solnero.asn1j.runtime.Asn1Integer;

/**
 * The ASN.1 type AllOrFirstTier
 * ASN.1:
 *  INTEGER { allReceipts (0), firstTierRecipients (1) }
 */
public class AllOrFirstTier extends Asn1Integer
{

    public AllOrFirstTier()
    {
    }
}
