/*
 * Names INTEGER values as NSStatus. Both constructors defer to Asn1Integer, and the second passes
 * the number straight on.
 */
package ru.ZalteVio.JCP.ASN.Name_Service;

import com.solnero.asn1j.runtime.Asn1Integer;

/**
 * The ASN.1 type NSStatus
 * ASN.1:
 *  INTEGER
 */
public class NSStatus extends Asn1Integer
{

    public NSStatus()
    {
    }

    public NSStatus(long value)
    {
        super(value);
    }
}
