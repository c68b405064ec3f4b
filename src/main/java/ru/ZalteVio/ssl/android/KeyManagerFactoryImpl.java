/*
 * Wraps a key store in a single X509KeyManager for the JSSE KeyManagerFactory service.
 * engineInit(KeyStore, char[]) builds the manager and sets the initialized flag, and
 * engineGetKeyManagers hands it out only after that. Initialising with ManagerFactoryParameters is
 * always rejected.
 */
package ru.ZalteVio.ssl.android;

import java.security.InvalidAlgorithmParameterException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactorySpi;
import javax.net.ssl.ManagerFactoryParameters;
import javax.net.ssl.X509KeyManager;

/**
 * JSSE-compatible class that works with JTLS.
 *
 */
public final class KeyManagerFactoryImpl extends KeyManagerFactorySpi {

   private X509KeyManager keyManager = null;
   private boolean initialized = false;

   public KeyManagerFactoryImpl() {
       super();
   }

   @Override
   protected KeyManager[] engineGetKeyManagers() {
       // Calling this before engineInit(KeyStore, char[]) throws IllegalStateException. Each call
       // returns a new one-element array holding the same manager.
       if (initialized) 
           return new KeyManager[] { keyManager };
       else throw new IllegalStateException("KeyManagerFactoryImpl is not initialized");
   };

   @Override
   protected void engineInit(KeyStore ks, final char[] pwd)
       throws KeyStoreException, NoSuchAlgorithmException{
       keyManager = new KeyStoreKeyManager(ks, pwd);
       // The flag is set after construction, so a constructor that throws leaves the earlier state
       // in place.
       initialized = true;
   };

   @Override
   protected void engineInit(ManagerFactoryParameters spec)
       throws InvalidAlgorithmParameterException {
       throw new InvalidAlgorithmParameterException(
               "Gost X509 KeyManager does not use ManagerFactoryParameters");
   }
}
