/*
 * Object identifier subtype that adds only a constructor for building a value from its arcs; all
 * encoding comes from the base class.
 */
package ru.ZalteVio.JCP.ASN.Gost28147_89_EncryptionSyntax;

import com.solnero.asn1j.runtime.Asn1ObjectIdentifier;

/**
 * The ASN.1 type Gost28147_89_ParamSet
 * ASN.1:
 *  OBJECT IDENTIFIER
 */
public class Gost28147_89_ParamSet extends Asn1ObjectIdentifier
{

    public Gost28147_89_ParamSet()
    {
    }

    /**
     * The arcs are passed unchanged to the base object identifier.
     */
    public Gost28147_89_ParamSet(int[] value)
    {
        super(value);
    }
}
