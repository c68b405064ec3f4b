/*
 * Pairs an object identifier with an Asn1Type value as one row of an open-type table. The
 * constructor stores both references exactly as given, and neither field is checked for null.
 */
package ru.ZalteVio.JCP.ASN.PKIX1Explicit88;

import com.solnero.asn1j.runtime.Asn1ObjectIdentifier;
import com.solnero.asn1j.runtime.Asn1Type;

/**
 * The ASN.1 type ALGORITHM_ID
 * ASN.1:
 *  ALGORITHM-IDENTIFIER ::= CLASS { &id OBJECT IDENTIFIER UNIQUE, &Type OPTIONAL }
 * <p>
 * An entry of the table that constrains an open type: the identifier and a
 * value of the type the open type is decoded as.
 */
public class ALGORITHM_ID
{

    public Asn1ObjectIdentifier id;
    public Asn1Type Type;

    public ALGORITHM_ID(Asn1ObjectIdentifier id, Asn1Type Type)
    {
        this.id = id;
        this.Type = Type;
    }
}
