/*
 * Generates GOST key pairs whose private part is non-exportable by default, since both
 * constructors reset the inherited exportable flag. A pair is made by creating an ephemeral
 * private key from the inherited params, deriving the public key from it, checking that public key
 * and wrapping both halves into a KeyPair. Checked failures go to throwEx rather than being
 * declared.
 */
package ru.ZalteVio.JCSP.Key;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyPair;
import java.security.UnrecoverableKeyException;
import java.security.spec.InvalidKeySpecException;

import ru.ZalteVio.JCP.Key.InternalGostPrivateKey;
import ru.ZalteVio.JCP.params.AlgIdInterface;
import ru.ZalteVio.JCP.tools.JCPLogger;
import ru.ZalteVio.JCSP.JCSPProvider2012Interface;

/**
 * Генератор ключевой пары, по умолчанию создающий
 * неэкспортируемые ключи.
 */
public abstract class JCSPKeyPairGenerator extends GostKeyPairGenerator
        implements JCSPProvider2012Interface
{
    /**
     * Создаёт генератор заданного типа.
     *
     * @param type тип генератора
     */
    public JCSPKeyPairGenerator( String type ) {
        super(type);
        // Overrides whatever the superclass constructor set, so pairs come out non-exportable
        // unless the flag is changed before generation.
        exportable = false;
    }

    /**
     * Создаёт генератор заданного типа.
     *
     * @param oid      тип OID
     * @param provider объект провайдера
     */
    public JCSPKeyPairGenerator( AlgIdInterface oid, String provider ) {
        super(oid, provider);
        exportable = false;
    }

    /** {@inheritDoc} */
    @Override
    public KeyPair generateKeyPair() {
        JCPLogger.enter();

        KeyPair result = null;
        try {
            AbstractKeySpec privateKeySpec = new PrivateKeySpec(params, exportable, cryptDhAllowedForSignKey);

            // The private key is created with this generator's algorithm identifier before its
            // public half is requested.
            privateKeySpec.createEPH(getAlgorithmIdentifier());
            PublicKeySpec publicKeySpec = (PublicKeySpec) privateKeySpec.generatePublic();
            if (!publicKeySpec.checkPublic()) {
                // A public key that fails checkPublic aborts generation, with the message taken
                // from the shared resource bundle.
                throw new InvalidKeyException(InternalGostPrivateKey.resource.getString("InvalidPublic"));
            }
            result = new KeyPair( new GostPublicKey(publicKeySpec),
                            new GostExchPrivateKey(privateKeySpec) );
        }
        catch (UnrecoverableKeyException | InvalidKeySpecException | InvalidAlgorithmParameterException | InvalidKeyException e) {
            // generateKeyPair declares no checked exceptions, so they are handed to throwEx; if it
            // returns, result stays null.
            throwEx(e);
        }

        JCPLogger.exit();
        return result;
    }
  }
