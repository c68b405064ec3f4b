/*
 * Adds no behaviour to Asn1GeneralizedTime. Both constructors defer to it, and the second passes
 * the time string on unchanged.
 */
package ru.ZalteVio.JCP.ASN.KRB5;

import com.solnero.asn1j.runtime.Asn1GeneralizedTime;

/**
 * The ASN.1 type KerberosTime
 * ASN.1:
 *  GeneralizedTime -- with no fractional seconds
 */
public class KerberosTime extends Asn1GeneralizedTime
{

    public KerberosTime()
    {
    }

    public KerberosTime(String value)
    {
        super(value);
    }
}
