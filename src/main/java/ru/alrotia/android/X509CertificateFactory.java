/*
 * Parses certificates and CRLs by trying the X.509 factory of the first provider and then of the
 * second on the same bytes. The shared parse method reads the caller's stream to the end and gives
 * each provider a fresh copy, then returns the first result. When mark is supported, it also moves
 * the caller's stream to just past what that parser consumed. The four engine methods differ only
 * in their Parse callback and in wrapping the other checked exception into their own.
 */
package ru.alrotia.android;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.Provider;
import java.security.cert.CRL;
import java.security.cert.CRLException;
import java.security.cert.CertPath;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.CertificateFactorySpi;
import java.util.Collection;
import java.util.List;

/**
 * Фабрика X.509, пробующая по очереди два провайдера.
 */
final class X509CertificateFactory extends CertificateFactorySpi {

    private final Provider first;
    private final Provider second;

    X509CertificateFactory(Provider first, Provider second) {
        this.first = first;
        this.second = second;
    }

    private static byte[] readAll(InputStream in) throws CertificateException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            // Reading stops when read returns 0 or -1.
            while ((n = in.read(buf)) > 0)
                out.write(buf, 0, n);
            return out.toByteArray();
        } catch (IOException e) {
            throw new CertificateException(e);
        }
    }

    private CertificateFactory factory(Provider p) throws CertificateException {
        // Skips absent providers and any X509Provider, so the factory never asks its own wrapper
        // provider and recurses.
        if (p == null || p instanceof X509Provider)
            return null;
        return CertificateFactory.getInstance("X.509", p);
    }

    private interface Parse<T> {
        T parse(CertificateFactory f, InputStream in) throws CertificateException, CRLException;
    }

    /**
     * Returns the stream to its mark and then skips forward by the consumed count. skip may move
     * less than asked, so it loops, and it stops if skip makes no progress.
     */
    private static void rewind(InputStream in, long consumed) throws CertificateException {
        try {
            in.reset();
            while (consumed > 0) {
                long n = in.skip(consumed);
                if (n <= 0)
                    break;
                consumed -= n;
            }
        } catch (IOException e) {
            throw new CertificateException(e);
        }
    }

    private <T> T parse(InputStream in, Parse<T> how) throws CertificateException, CRLException {
        boolean mark = in.markSupported();
        if (mark)
            in.mark(Integer.MAX_VALUE);
        byte[] data = readAll(in);
        Exception last = null;
        for (Provider p : new Provider[] {first, second}) {
            CertificateFactory f = factory(p);
            if (f == null)
                continue;
            try {
                // Each provider gets a fresh stream over the same bytes, so a failed attempt
                // consumes nothing that the next one needs.
                ByteArrayInputStream s = new ByteArrayInputStream(data);
                T result = how.parse(f, s);
                if (mark)
                    rewind(in, data.length - s.available());
                return result;
            } catch (CertificateException e) {
                last = e;
            } catch (CRLException e) {
                last = e;
            }
        }
        // Only CertificateException and CRLException are caught, so the cast holds. With no usable
        // provider, a new CertificateException is thrown.
        if (last instanceof CRLException)
            throw (CRLException) last;
        throw last != null ? (CertificateException) last : new CertificateException("Нет провайдера X.509");
    }

    public Certificate engineGenerateCertificate(InputStream in) throws CertificateException {
        try {
            return parse(in, new Parse<Certificate>() {
                public Certificate parse(CertificateFactory f, InputStream s) throws CertificateException {
                    return f.generateCertificate(s);
                }
            });
        } catch (CRLException e) {
            throw new CertificateException(e);
        }
    }

    public Collection<? extends Certificate> engineGenerateCertificates(InputStream in) throws CertificateException {
        try {
            return parse(in, new Parse<Collection<? extends Certificate>>() {
                public Collection<? extends Certificate> parse(CertificateFactory f, InputStream s)
                    throws CertificateException {
                    return f.generateCertificates(s);
                }
            });
        } catch (CRLException e) {
            throw new CertificateException(e);
        }
    }

    public CRL engineGenerateCRL(InputStream in) throws CRLException {
        try {
            return parse(in, new Parse<CRL>() {
                public CRL parse(CertificateFactory f, InputStream s) throws CRLException {
                    return f.generateCRL(s);
                }
            });
        } catch (CertificateException e) {
            throw new CRLException(e);
        }
    }

    public Collection<? extends CRL> engineGenerateCRLs(InputStream in) throws CRLException {
        try {
            return parse(in, new Parse<Collection<? extends CRL>>() {
                public Collection<? extends CRL> parse(CertificateFactory f, InputStream s) throws CRLException {
                    return f.generateCRLs(s);
                }
            });
        } catch (CertificateException e) {
            throw new CRLException(e);
        }
    }

    public CertPath engineGenerateCertPath(List<? extends Certificate> certificates) throws CertificateException {
        // Cert paths use only the first usable provider and do not retry on the second if it
        // fails.
        CertificateFactory f = factory(first) != null ? factory(first) : factory(second);
        if (f == null)
            throw new CertificateException("Нет провайдера X.509");
        return f.generateCertPath(certificates);
    }
}
