/*
 * PrintableString whose behaviour all comes from Asn1PrintableString; the size bound given in the
 * ASN.1 is not checked here.
 */
package ru.ZalteVio.JCP.ASN.PKIX1Explicit88;

import com.solnero.asn1j.runtime.Asn1PrintableString;

/**
 * The ASN.1 type OrganizationalUnitName
 * ASN.1:
 *  PrintableString (SIZE (1..ub-organizational-unit-name-length))
 */
public class OrganizationalUnitName extends Asn1PrintableString
{

    public OrganizationalUnitName()
    {
    }
}
