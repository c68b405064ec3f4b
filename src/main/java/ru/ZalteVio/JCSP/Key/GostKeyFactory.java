/*
 * Converts key specifications into GOST or RSA key objects and back for the JCA KeyFactory.
 * Private keys are built only from JCSPPrivateKeyInterface specs. Public keys come from a JCSP
 * public spec, from a private spec by deriving its public half, or from X.509 encoded bytes, where
 * the decoded encoding decides between RSA and GOST. engineGetKeySpec hands back the spec held
 * inside a GostPublicKey or GostPrivateKey when the requested class fits, and key translation is
 * refused.
 */
package ru.ZalteVio.JCSP.Key;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactorySpi;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.security.spec.X509EncodedKeySpec;

import ru.ZalteVio.JCP.Key.InternalGostPrivateKey;
import ru.ZalteVio.JCP.Key.KeyInterface;
import ru.ZalteVio.JCP.Key.PrivateKeyInterface;
import ru.ZalteVio.JCP.Key.PublicKeyInterface;
import ru.ZalteVio.JCP.tools.JCPLogger;
import ru.ZalteVio.JCSP.MSCAPI.CAPI;

/**
 * Класс реализует SPI-методы (Service Provider Interface) для фабрики ключей
 */
public abstract class GostKeyFactory extends KeyFactorySpi {

    /**
     * Resource key of the message that engineTranslateKey throws.
     */
    public static final String NOTSUPP = "NotSupp";

    @Override
    protected PrivateKey engineGeneratePrivate(KeySpec keySpec) throws InvalidKeySpecException {
        JCPLogger.enter();
        PrivateKey res;
        // какой спецификации соответствует генерируемый закрытый ключ,
        // такой спецификации должен соответствовать и ключ
        if (!(keySpec instanceof JCSPPrivateKeyInterface)) {
            InvalidKeySpecException ex = new InvalidKeySpecException();
            JCPLogger.thrown(ex);
            throw ex;
        }
        try {
            res = new GostPrivateKey((JCSPPrivateKeyInterface) keySpec);
        } catch (InvalidKeySpecException e) {
            JCPLogger.error(e);
            throw e;
        }
        JCPLogger.exit();
        return res;
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    protected PublicKey engineGeneratePublic(KeySpec keySpec) throws InvalidKeySpecException {
        JCPLogger.enter();
    	
        PublicKey res;
        
        // Only three spec kinds are accepted; anything else, including null, is rejected before
        // any key is built.
        if (!(keySpec instanceof JCSPPublicKeyInterface) &&
                !(keySpec instanceof X509EncodedKeySpec) &&
                !(keySpec instanceof JCSPPrivateKeyInterface)) {
            InvalidKeySpecException ex = new InvalidKeySpecException();
            JCPLogger.thrown(ex);
            throw ex;
        }
        
        try {
            if (keySpec instanceof JCSPPublicKeyInterface) {
                res = new GostPublicKey((JCSPPublicKeyInterface) keySpec);
            } else if (keySpec instanceof JCSPPrivateKeyInterface) {
                // The private spec yields its public half through generatePublic, and the cast
                // requires that result to implement JCSPPublicKeyInterface.
                JCSPPublicKeyInterface pks = (JCSPPublicKeyInterface) ((JCSPPrivateKeyInterface) keySpec).generatePublic();
                res = new GostPublicKey(pks);
            } else {
                // строгий режим: контроль не включён либо ключ создаётся
                // из конструктора сертификата
                boolean strictMode = false;
            	// With control state 1, strict mode is on only when some frame on the current call
            	// stack is a constructor of a Certificate subclass; for any other state it is
            	// always on.
            	if( CAPI.StrengthenedKeyUsageControlState == 1 ) {
            		StackTraceElement[] elements = Thread.currentThread().getStackTrace();

            		for(int I =0 ;I < elements.length; I++ ){
            			// A frame whose class cannot be loaded is skipped, and the scan stops at
            			// the first matching constructor.
            			try {
                			if( elements[I].getMethodName().equalsIgnoreCase("<init>") )
                				if( Certificate.class.isAssignableFrom( Class.forName(elements[I].getClassName()) ) ) {
                        			strictMode = true;
                        			break;
                    			} 	
            			} catch ( ClassNotFoundException e ) {}
            		}
            	} else strictMode = true;

                // The decoded spec reports whether the encoding holds an RSA key, and that alone
                // chooses RSAPublicKey over GostPublicKey.
                PublicKeySpec spec = new PublicKeySpec(((X509EncodedKeySpec) keySpec).getEncoded(), strictMode);
                res = spec.isRSA()? new RSAPublicKey(spec): new GostPublicKey( spec ); 
            	
            }
        } catch (InvalidKeySpecException e) {
            JCPLogger.error(e);
            throw e;
        } catch (InvalidKeyException e) {
            JCPLogger.error(e);
            InvalidKeySpecException ex = new InvalidKeySpecException();
            ex.initCause(e);
            throw ex;
        } catch (InvalidAlgorithmParameterException e) {
            JCPLogger.error(e);
            InvalidKeySpecException ex = new InvalidKeySpecException();
            ex.initCause(e);
            throw ex;
        }
        JCPLogger.exit();
        return res;
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    protected KeySpec engineGetKeySpec(Key key, Class keySpec) throws InvalidKeySpecException {
        JCPLogger.enter();
        KeyInterface res;
        // isAssignableFrom accepts PublicKeyInterface or any subtype as the requested class; the
        // key's own spec object is returned, and a mismatched key and class pair is rejected.
        if (key instanceof GostPublicKey && PublicKeyInterface.class.isAssignableFrom(keySpec)) {
            res = ((GostPublicKey) key).getSpec();
        } else if (key instanceof GostPrivateKey && PrivateKeyInterface.class.isAssignableFrom(keySpec)) {
            res = ((GostPrivateKey) key).getSpec();
        } else {
            InvalidKeySpecException ex = new InvalidKeySpecException();
            JCPLogger.thrown(ex);
            throw ex;
        }
        JCPLogger.exit();
        return res;
    }

    /**
     * {@inheritDoc}
     * <p>Метод не поддерживается</p>
     */
    @Override
    protected Key engineTranslateKey(Key key) throws InvalidKeyException {
        // Translation is refused with the NotSupp message whatever key is passed.
        throw new InvalidKeyException(InternalGostPrivateKey.resource.getString(NOTSUPP));
    }


}
