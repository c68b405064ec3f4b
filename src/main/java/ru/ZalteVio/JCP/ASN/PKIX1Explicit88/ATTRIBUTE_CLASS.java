/*
 * Holds one row of an attribute table, an object identifier paired with a type instance, as used
 * in _PKIX1Explicit88Values.SupportedAttributes. The constructor stores both references as given,
 * without copying or checks.
 */
package ru.ZalteVio.JCP.ASN.PKIX1Explicit88;

import com.solnero.asn1j.runtime.Asn1ObjectIdentifier;
import com.solnero.asn1j.runtime.Asn1Type;

/**
 * The ASN.1 type ATTRIBUTE_CLASS
 * ASN.1:
 *  ATTRIBUTE ::= CLASS { &id OBJECT IDENTIFIER UNIQUE, &Type }
 * <p>
 * An entry of the table that constrains an open type: the identifier and a
 * value of the type the open type is decoded as.
 */
public class ATTRIBUTE_CLASS
{

    public Asn1ObjectIdentifier id;
    public Asn1Type Type;

    public ATTRIBUTE_CLASS(Asn1ObjectIdentifier id, Asn1Type Type)
    {
        this.id = id;
        this.Type = Type;
    }
}
