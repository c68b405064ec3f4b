/*
 * A certificate-only KeyStore engine that keeps certificates and their creation dates in two
 * insertion-ordered maps holding the same aliases. Key operations return null or false, or throw.
 * store writes a magic marker, the count, and each entry's alias, date, length and DER bytes
 * through a SHA-256 digest already primed with the password, then appends that digest. load reads
 * the same layout back and recomputes and compares the digest before committing. Every state
 * access except the constant-answer methods is synchronized on the instance.
 */
package ru.ZalteVio.JCP.KeyStore;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyStoreException;
import java.security.KeyStoreSpi;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Хранилище доверенных сертификатов (CertStore). Сохраняется в поток: число записей,
 * затем имя, дата и сертификат X.509 каждой записи; в конце — контрольное значение
 * SHA-256 от пароля и содержимого, которое проверяется при загрузке.
 */
public class TrustStore extends KeyStoreSpi {

    /**
     * The format marker is written first and checked first on load. A different value rejects the
     * stream before any entry is read.
     */
    private static final int MAGIC = 0x43505453;

    /**
     * Every mutator updates certs and dates together, so dates.get never misses for an alias
     * present in certs.
     */
    private final Map<String, Certificate> certs = new LinkedHashMap<String, Certificate>();
    private final Map<String, Date> dates = new LinkedHashMap<String, Date>();

    public Key engineGetKey(String alias, char[] password) {
        return null;
    }

    public Certificate[] engineGetCertificateChain(String alias) {
        return null;
    }

    public synchronized Certificate engineGetCertificate(String alias) {
        return certs.get(alias);
    }

    public synchronized Date engineGetCreationDate(String alias) {
        Date d = dates.get(alias);
        return d == null ? null : new Date(d.getTime());
    }

    public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain)
        throws KeyStoreException {
        throw new KeyStoreException("Хранилище сертификатов не хранит ключи");
    }

    public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) throws KeyStoreException {
        throw new KeyStoreException("Хранилище сертификатов не хранит ключи");
    }

    public synchronized void engineSetCertificateEntry(String alias, Certificate cert) throws KeyStoreException {
        if (cert == null)
            throw new KeyStoreException("Сертификат не задан");
        // Re-adding an alias keeps its position in iteration order but refreshes its date.
        certs.put(alias, cert);
        dates.put(alias, new Date());
    }

    public synchronized void engineDeleteEntry(String alias) {
        certs.remove(alias);
        dates.remove(alias);
    }

    public synchronized Enumeration<String> engineAliases() {
        return Collections.enumeration(new ArrayList<String>(certs.keySet()));
    }

    public synchronized boolean engineContainsAlias(String alias) {
        return certs.containsKey(alias);
    }

    public synchronized int engineSize() {
        return certs.size();
    }

    public boolean engineIsKeyEntry(String alias) {
        return false;
    }

    public synchronized boolean engineIsCertificateEntry(String alias) {
        return certs.containsKey(alias);
    }

    public synchronized String engineGetCertificateAlias(Certificate cert) {
        // This is a linear search: the first alias, in insertion order, whose certificate equals
        // cert wins.
        for (Map.Entry<String, Certificate> e : certs.entrySet())
            if (e.getValue().equals(cert))
                return e.getKey();
        return null;
    }

    private static MessageDigest mac(char[] password) throws IOException {
        try {
            // Primes the digest with each password char as a high/low byte pair. The caller then
            // streams the content through it, so the final value covers both password and content.
            // A null password adds nothing.
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            if (password != null)
                for (char c : password) {
                    md.update((byte) (c >> 8));
                    md.update((byte) c);
                }
            return md;
        } catch (NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
    }

    public synchronized void engineStore(OutputStream stream, char[] password) throws IOException {
        MessageDigest md = mac(password);
        // Every byte written through out is hashed, from the marker to the last certificate byte.
        DataOutputStream out = new DataOutputStream(new java.security.DigestOutputStream(stream, md));
        out.writeInt(MAGIC);
        out.writeInt(certs.size());
        try {
            for (Map.Entry<String, Certificate> e : certs.entrySet()) {
                // writeUTF fails for an alias longer than 65535 encoded bytes. Dates are stored as
                // epoch milliseconds.
                out.writeUTF(e.getKey());
                out.writeLong(dates.get(e.getKey()).getTime());
                byte[] enc = e.getValue().getEncoded();
                out.writeInt(enc.length);
                out.write(enc);
            }
        } catch (CertificateEncodingException e) {
            throw new IOException(e);
        }
        // Ensures every byte has passed through the digest before the digest is finished.
        out.flush();
        // The digest goes straight to stream, bypassing the digesting wrapper, so it is not hashed
        // into itself. The output therefore ends with 32 trailing bytes after the last entry.
        stream.write(md.digest());
        stream.flush();
    }

    public synchronized void engineLoad(InputStream stream, char[] password)
        throws IOException, CertificateException {
        // The store is cleared first, so a load that throws leaves it empty rather than
        // half-filled.
        certs.clear();
        dates.clear();
        // Null or a StoreInputStream leaves an empty store.
        if (stream == null || stream instanceof StoreInputStream)
            return;
        MessageDigest md = mac(password);
        DataInputStream in = new DataInputStream(new java.security.DigestInputStream(stream, md));
        if (in.readInt() != MAGIC)
            throw new IOException("Неверный формат хранилища сертификатов");
        int n = in.readInt();
        CertificateFactory cf = CertificateFactory.getInstance("X.509");
        Map<String, Certificate> loaded = new LinkedHashMap<String, Certificate>();
        Map<String, Date> loadedDates = new LinkedHashMap<String, Date>();
        // Entries are collected into temporary maps and reach the live maps only at the end.
        for (int i = 0; i < n; i++) {
            String alias = in.readUTF();
            long date = in.readLong();
            byte[] enc = new byte[in.readInt()];
            in.readFully(enc);
            loaded.put(alias, cf.generateCertificate(new java.io.ByteArrayInputStream(enc)));
            loadedDates.put(alias, new Date(date));
        }
        // The digest is finished before the trailer is read, and the trailer is read from the raw
        // stream, so its bytes are not hashed.
        byte[] expected = md.digest();
        byte[] actual = new byte[expected.length];
        new DataInputStream(stream).readFully(actual);
        // With a null password the trailer is still consumed but never compared.
        if (password != null && !MessageDigest.isEqual(expected, actual))
            throw new IOException("Неверный пароль или хранилище повреждено");
        // Entries are committed only after every certificate parsed and the check passed.
        certs.putAll(loaded);
        dates.putAll(loadedDates);
    }
}
