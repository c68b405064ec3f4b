/*
 * Octet string limited to exactly 64 bytes. decode checks the size after reading the bytes, and
 * encode checks it before writing anything.
 */
package ru.ZalteVio.JCP.ASN.Gost28147_89_EncryptionSyntax;

import com.solnero.asn1j.runtime.Asn1BerDecodeBuffer;
import com.solnero.asn1j.runtime.Asn1BerEncodeBuffer;
import com.solnero.asn1j.runtime.Asn1ConsVioException;
import com.solnero.asn1j.runtime.Asn1Exception;
import com.solnero.asn1j.runtime.Asn1OctetString;

import java.io.IOException;

/**
 * The ASN.1 type Gost28147_89_UZ
 * ASN.1:
 *  OCTET STRING (SIZE (64))
 */
public class Gost28147_89_UZ extends Asn1OctetString
{

    public Gost28147_89_UZ()
    {
    }

    /**
     * No size check runs at construction; a wrongly sized array fails only when encoded.
     */
    public Gost28147_89_UZ(byte[] data)
    {
        super(data);
    }

    public void decode(Asn1BerDecodeBuffer buffer, boolean explicit, int implicitLength)
        throws Asn1Exception, IOException
    {
        super.decode(buffer, explicit, implicitLength);
        // A 32-byte string is read completely and then rejected with the reported length 32.
        if (getLength() != 64)
            throw new Asn1ConsVioException("getLength()", getLength());
    }

    public int encode(Asn1BerEncodeBuffer buffer, boolean explicit)
        throws Asn1Exception
    {
        // The check comes first, so an invalid value never reaches the buffer.
        if (getLength() != 64)
            throw new Asn1ConsVioException("getLength()", getLength());
        return super.encode(buffer, explicit);
    }
}
