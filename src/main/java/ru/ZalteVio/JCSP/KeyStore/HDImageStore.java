/*
 * Presents the CSP's key containers as a JCA KeyStore. Aliases are container names enumerated from
 * the CSP on every query, sorted, and optionally narrowed to one name chosen at load time. Keys
 * are opened on demand with the container password. The only certificate per alias is a file named
 * after the alias in the CSP store directory, written by engineSetKeyEntry and read back by the
 * certificate getters. Nothing is cached between calls, so containers added or removed elsewhere
 * show up immediately.
 */
package ru.ZalteVio.JCSP.KeyStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.KeyStoreSpi;
import java.security.PrivilegedActionException;
import java.security.UnrecoverableEntryException;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;

import ru.ZalteVio.JCP.KeyStore.JCPPrivateKeyEntry;
import ru.ZalteVio.JCP.KeyStore.StoreInputStream;
import ru.ZalteVio.JCSP.Key.ExchPrivateKeySpec;
import ru.ZalteVio.JCSP.Key.GostExchPrivateKey;
import ru.ZalteVio.JCSP.Key.GostPrivateKey;
import ru.ZalteVio.JCSP.Key.AbstractKeySpec;
import ru.ZalteVio.JCSP.MSCAPI.CAPI;
import ru.ZalteVio.JCSP.MSCAPI.CryptContext;

/**
 * Хранилище ключевых контейнеров CSP на диске (HDIMAGE). Имя записи — имя контейнера;
 * ключ открывается паролем (PIN) контейнера. Сертификат ключа хранится рядом с контейнером.
 */
public class HDImageStore extends KeyStoreSpi {

    /**
     * Alias filter set by engineLoad; null means every container is visible.
     */
    private String only;

    private static File certFile(String alias) {
        return new File(CAPI.getStorePath(), alias + ".cer");
    }

    /**
     * Re-enumerates containers on each call, so size, contains and aliases reflect the CSP's
     * current state. With a filter the result has at most one name; a filter naming a missing
     * container gives an empty list.
     */
    private List<String> names() {
        List<String> all = new ArrayList<String>(Arrays.asList(CryptContext.enumContainers()));
        Collections.sort(all);
        if (only != null)
            return all.contains(only) ? Collections.singletonList(only) : Collections.<String>emptyList();
        return all;
    }

    public void engineLoad(InputStream stream, char[] password) throws IOException {
        // A StoreInputStream selects one alias and null loads all containers. Any other stream
        // type is refused, but only after the filter has already been set to null.
        only = stream instanceof StoreInputStream ? ((StoreInputStream) stream).getAlias() : null;
        if (stream != null && !(stream instanceof StoreInputStream))
            throw new IOException("Хранилище HDIMAGE загружается только по имени контейнера");
    }

    public void engineStore(OutputStream stream, char[] password) throws IOException {
        // containers are written by the CSP as they change
    }

    /** Открыть ключ контейнера; неверный пароль даёт InvalidPasswordException. */
    private GostPrivateKey open(String alias, char[] password)
        throws UnrecoverableEntryException, KeyStoreException {
        // The key is always opened as an exchange key with DH allowed. Errors from spec.open
        // propagate as they are, while a failure to wrap the opened spec clears it before it is
        // reported as KeyStoreException.
        AbstractKeySpec spec = new ExchPrivateKeySpec(null, false, true);
        spec.open(alias, password);
        try {
            return new GostExchPrivateKey(spec);
        } catch (java.security.spec.InvalidKeySpecException e) {
            spec.clear();
            throw new KeyStoreException(e);
        }
    }

    public Key engineGetKey(String alias, char[] password) throws UnrecoverableKeyException {
        // An unknown alias yields null rather than an exception.
        if (!engineContainsAlias(alias))
            return null;
        try {
            return open(alias, password);
        } catch (UnrecoverableEntryException e) {
            // Both failure kinds become UnrecoverableKeyException with the original kept as the
            // cause, because this method declares only that checked type.
            UnrecoverableKeyException ex = new UnrecoverableKeyException(e.getMessage());
            ex.initCause(e);
            throw ex;
        } catch (KeyStoreException e) {
            UnrecoverableKeyException ex = new UnrecoverableKeyException(e.getMessage());
            ex.initCause(e);
            throw ex;
        }
    }

    public KeyStore.Entry engineGetEntry(String alias, KeyStore.ProtectionParameter protParam)
        throws KeyStoreException, UnrecoverableEntryException {
        if (!engineContainsAlias(alias))
            return null;
        // Any protection other than a password is treated as no password. The entry pairs the
        // opened key with the one-element chain from the certificate file, or a null chain when no
        // file exists.
        char[] password = protParam instanceof KeyStore.PasswordProtection
            ? ((KeyStore.PasswordProtection) protParam).getPassword() : null;
        GostPrivateKey key = open(alias, password);
        return new JCPPrivateKeyEntry(key, engineGetCertificateChain(alias));
    }

    public Certificate[] engineGetCertificateChain(String alias) {
        Certificate c = engineGetCertificate(alias);
        // The chain is never longer than one certificate, because only one file is stored per
        // alias.
        return c == null ? null : new Certificate[] {c};
    }

    public Certificate engineGetCertificate(String alias) {
        File f = certFile(alias);
        // A missing, unreadable or unparsable certificate file all read as no certificate.
        if (!f.isFile())
            return null;
        try {
            InputStream in = new FileInputStream(f);
            try {
                return CertificateFactory.getInstance("X.509").generateCertificate(in);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            return null;
        } catch (CertificateException e) {
            return null;
        }
    }

    public Date engineGetCreationDate(String alias) {
        // Creation time is the modification time of the alias.key file in the store directory, or
        // null when that file is absent.
        File f = new File(CAPI.getStorePath(), alias + ".key");
        return f.exists() ? new Date(f.lastModified()) : null;
    }

    /**
     * Установить сертификат ключа контейнера alias (ключ — ключ этого контейнера).
     * Требует лицензии CSP на сертификат.
     */
    public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain)
        throws KeyStoreException {
        // Keys cannot be imported: the key must be a GostPrivateKey and the alias an existing
        // container. Only the first chain element is saved, and only after the CSP license check
        // on it passes.
        if (!(key instanceof GostPrivateKey) || !engineContainsAlias(alias))
            throw new KeyStoreException("Ключ создаётся в контейнере генератором ключей CSP");
        // A null or empty chain leaves any existing certificate file untouched.
        if (chain == null || chain.length == 0)
            return;
        try {
            byte[] cert = chain[0].getEncoded();
            ((AbstractKeySpec) ((GostPrivateKey) key).getSpec()).checkCertificateLicense(cert);
            OutputStream out = new FileOutputStream(certFile(alias));
            try {
                out.write(cert);
            } finally {
                out.close();
            }
        } catch (PrivilegedActionException e) {
            // A privileged-action failure is unwrapped, so the caller sees the underlying
            // exception's message and cause.
            throw new KeyStoreException(e.getException().getMessage(), e.getException());
        } catch (Exception e) {
            throw new KeyStoreException(e.getMessage(), e);
        }
    }

    public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) throws KeyStoreException {
        throw new KeyStoreException("Импорт ключа в контейнер не поддерживается");
    }

    public void engineSetCertificateEntry(String alias, Certificate cert) throws KeyStoreException {
        throw new KeyStoreException("HDIMAGE хранит только ключевые контейнеры");
    }

    public void engineDeleteEntry(String alias) throws KeyStoreException {
        if (!engineContainsAlias(alias))
            return;
        try {
            // The container is removed through the CSP first, and the certificate file goes only
            // after that succeeds, so a refused deletion leaves both in place.
            CryptContext.deleteContainer(alias, CryptContext.PROV_GOST_2001_DH);
        } catch (IllegalArgumentException e) {
            throw new KeyStoreException(e.getMessage(), e);
        }
        certFile(alias).delete();
    }

    public Enumeration<String> engineAliases() {
        return Collections.enumeration(names());
    }

    public boolean engineContainsAlias(String alias) {
        return names().contains(alias);
    }

    public int engineSize() {
        return names().size();
    }

    public boolean engineIsKeyEntry(String alias) {
        // Every visible alias is a key entry, and engineIsCertificateEntry is always false, since
        // only containers are stored.
        return engineContainsAlias(alias);
    }

    public boolean engineIsCertificateEntry(String alias) {
        return false;
    }

    public String engineGetCertificateAlias(Certificate cert) {
        // Reads each alias's certificate file in turn and returns the first alias whose
        // certificate equals cert, or null if none does.
        for (String alias : names())
            if (cert.equals(engineGetCertificate(alias)))
                return alias;
        return null;
    }



}
