/*
 * Plain holder that pairs an object identifier with a type instance. Both public fields are set
 * only by the constructor, which takes whatever it is given, including null.
 */
package ru.ZalteVio.JCP.ASN.CryptographicMessageSyntax;

import com.solnero.asn1j.runtime.Asn1ObjectIdentifier;
import com.solnero.asn1j.runtime.Asn1Type;

/**
 * The ASN.1 type CONTENT_TYPE
 * ASN.1:
 *  CONTENT-TYPE ::= TYPE-IDENTIFIER
 * <p>
 * An entry of the table that constrains an open type: the identifier and a
 * value of the type the open type is decoded as.
 */
public class CONTENT_TYPE
{

    public Asn1ObjectIdentifier id;
    public Asn1Type Type;

    public CONTENT_TYPE(Asn1ObjectIdentifier id, Asn1Type Type)
    {
        this.id = id;
        this.Type = Type;
    }
}
