/*
 * An in-memory KeyStore engine in which each alias maps to an Entry. An Entry holds either a key
 * with its password hash and chain, or a lone certificate. Every access locks the map object
 * itself. That matters because each MemoryStore0..9 subclass shares one static map among all its
 * instances, while the plain constructor gives every instance a private map. Passwords are kept
 * only as SHA-256 hashes and are rechecked on every getKey. Contents are never written to or read
 * from a stream, so they last only as long as the map.
 */
package ru.ZalteVio.JCP.KeyStore;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyStoreException;
import java.security.KeyStoreSpi;
import java.security.MessageDigest;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Хранилище ключей в памяти. Ключ защищён паролем записи: неверный пароль не даёт его
 * получить. MemoryStore создаёт новое пустое хранилище на каждый экземпляр,
 * MemoryStore0..9 — общие для процесса хранилища.
 */
public class MemoryStore extends KeyStoreSpi {

    /** Запись хранилища. */
    static final class Entry {
        Key key;
        byte[] passwordHash;
        Certificate[] chain;
        Certificate cert;
        /**
         * Key entries fill key, passwordHash and chain, while certificate entries fill only cert.
         * date is the moment this Entry object was built.
         */
        Date date = new Date();
    }

    /**
     * The map is guarded by its own monitor rather than by this, so different instances sharing
     * one map still exclude each other.
     */
    private final Map<String, Entry> entries;

    public MemoryStore() {
        this(new LinkedHashMap<String, Entry>());
    }

    MemoryStore(Map<String, Entry> entries) {
        this.entries = entries;
    }

    private static byte[] hash(char[] password) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            // Each char is fed as two bytes, high then low; for example, 'A' (0x0041) contributes
            // 0x00 then 0x41. A null password is treated exactly like an empty one.
            for (char c : password == null ? new char[0] : password) {
                md.update((byte) (c >> 8));
                md.update((byte) c);
            }
            return md.digest();
        } catch (java.security.NoSuchAlgorithmException e) {
            // Every Java platform must provide SHA-256, so this branch only turns a checked
            // exception into an unchecked one.
            throw new IllegalStateException(e);
        }
    }

    public Key engineGetKey(String alias, char[] password) throws UnrecoverableKeyException {
        synchronized (entries) {
            Entry e = entries.get(alias);
            // Unknown aliases and certificate-only entries return null before any password check.
            if (e == null || e.key == null)
                return null;
            // The stored and recomputed hashes are compared. A key stored with a null password
            // opens with either null or an empty password.
            if (!MessageDigest.isEqual(e.passwordHash, hash(password)))
                throw new UnrecoverableKeyException("Неверный пароль ключа " + alias);
            return e.key;
        }
    }

    public Certificate[] engineGetCertificateChain(String alias) {
        synchronized (entries) {
            Entry e = entries.get(alias);
            // A copy is returned so callers cannot alter the stored array. Certificate-only
            // entries have no chain and yield null.
            return e == null || e.chain == null ? null : e.chain.clone();
        }
    }

    public Certificate engineGetCertificate(String alias) {
        synchronized (entries) {
            Entry e = entries.get(alias);
            if (e == null)
                return null;
            // A certificate entry's cert wins. For a key entry, the first element of its chain
            // stands in as the certificate.
            if (e.cert != null)
                return e.cert;
            return e.chain != null && e.chain.length > 0 ? e.chain[0] : null;
        }
    }

    public Date engineGetCreationDate(String alias) {
        synchronized (entries) {
            Entry e = entries.get(alias);
            // Returns a copy so the stored Date cannot be changed through the result.
            return e == null ? null : new Date(e.date.getTime());
        }
    }

    public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain)
        throws KeyStoreException {
        if (key == null)
            throw new KeyStoreException("Ключ не задан");
        // The hash and the chain copy are prepared outside the lock. The put then replaces
        // whatever the alias held, key or certificate, and the new Entry brings a fresh creation
        // date.
        Entry e = new Entry();
        e.key = key;
        e.passwordHash = hash(password);
        e.chain = chain == null ? null : chain.clone();
        synchronized (entries) {
            entries.put(alias, e);
        }
    }

    public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) throws KeyStoreException {
        throw new KeyStoreException("Запись ключа в закодированном виде не поддерживается");
    }

    public void engineSetCertificateEntry(String alias, Certificate cert) throws KeyStoreException {
        synchronized (entries) {
            Entry e = entries.get(alias);
            // A certificate may replace an earlier certificate but never a key stored under the
            // same alias.
            if (e != null && e.key != null)
                throw new KeyStoreException("Под именем " + alias + " хранится ключ");
            e = new Entry();
            e.cert = cert;
            entries.put(alias, e);
        }
    }

    public void engineDeleteEntry(String alias) {
        synchronized (entries) {
            entries.remove(alias);
        }
    }

    public Enumeration<String> engineAliases() {
        synchronized (entries) {
            // The alias list is copied under the lock, so the enumeration stays valid after the
            // lock is released and the map changes. The order is insertion order.
            return Collections.enumeration(new java.util.ArrayList<String>(entries.keySet()));
        }
    }

    public boolean engineContainsAlias(String alias) {
        synchronized (entries) {
            return entries.containsKey(alias);
        }
    }

    public int engineSize() {
        synchronized (entries) {
            return entries.size();
        }
    }

    public boolean engineIsKeyEntry(String alias) {
        synchronized (entries) {
            Entry e = entries.get(alias);
            return e != null && e.key != null;
        }
    }

    public boolean engineIsCertificateEntry(String alias) {
        synchronized (entries) {
            Entry e = entries.get(alias);
            // Key entries never count as certificate entries, even though engineGetCertificate
            // returns the head of their chain.
            return e != null && e.key == null && e.cert != null;
        }
    }

    public String engineGetCertificateAlias(Certificate cert) {
        synchronized (entries) {
            for (Map.Entry<String, Entry> me : entries.entrySet()) {
                // Goes through engineGetCertificate so that key entries match on their chain's
                // first certificate; the nested synchronized call re-enters the same monitor. The
                // first match in insertion order wins.
                if (cert.equals(engineGetCertificate(me.getKey())))
                    return me.getKey();
            }
            return null;
        }
    }

    /** Хранилище в памяти не сохраняется в поток. */
    public void engineStore(OutputStream stream, char[] password) throws IOException {
        throw new IOException("Хранилище в памяти не сохраняется");
    }

    public void engineLoad(InputStream stream, char[] password) throws IOException {
        // Null or a StoreInputStream is accepted and changes nothing, so KeyStore.load can still
        // be called; any other stream is refused.
        if (stream != null && !(stream instanceof StoreInputStream))
            throw new IOException("Хранилище в памяти не загружается из потока");
    }

    private static Map<String, Entry> shared() {
        // Returns a fresh map on every call. Each subclass keeps its own in a static field, so
        // instances of one subclass share entries and different subclasses never do.
        return new LinkedHashMap<String, Entry>();
    }

    public static final class MemoryStore0 extends MemoryStore {
        private static final Map<String, Entry> STORE = shared();
        /**
         * All instances use STORE, so entries outlive any single KeyStore object for as long as
         * the class stays loaded.
         */
        public MemoryStore0() { super(STORE); }
    }

    public static final class MemoryStore1 extends MemoryStore {
        private static final Map<String, Entry> STORE = shared();
        public MemoryStore1() { super(STORE); }
    }

    public static final class MemoryStore2 extends MemoryStore {
        private static final Map<String, Entry> STORE = shared();
        public MemoryStore2() { super(STORE); }
    }

    public static final class MemoryStore3 extends MemoryStore {
        private static final Map<String, Entry> STORE = shared();
        public MemoryStore3() { super(STORE); }
    }

    public static final class MemoryStore4 extends MemoryStore {
        private static final Map<String, Entry> STORE = shared();
        public MemoryStore4() { super(STORE); }
    }

    public static final class MemoryStore5 extends MemoryStore {
        private static final Map<String, Entry> STORE = shared();
        public MemoryStore5() { super(STORE); }
    }

    public static final class MemoryStore6 extends MemoryStore {
        private static final Map<String, Entry> STORE = shared();
        public MemoryStore6() { super(STORE); }
    }

    public static final class MemoryStore7 extends MemoryStore {
        private static final Map<String, Entry> STORE = shared();
        public MemoryStore7() { super(STORE); }
    }

    public static final class MemoryStore8 extends MemoryStore {
        private static final Map<String, Entry> STORE = shared();
        public MemoryStore8() { super(STORE); }
    }

    public static final class MemoryStore9 extends MemoryStore {
        private static final Map<String, Entry> STORE = shared();
        public MemoryStore9() { super(STORE); }
    }
}
