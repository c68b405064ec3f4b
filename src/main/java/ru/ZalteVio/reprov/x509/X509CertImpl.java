/*
 * Wraps one platform X.509 certificate, either parsed from bytes or given directly, and forwards
 * every X509Certificate method to it unchanged. All checks, encodings and signature verification
 * therefore come from the wrapped instance. equals and hashCode are not overridden and come from
 * Certificate, which compares encoded forms.
 */
package ru.ZalteVio.reprov.x509;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Principal;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateFactory;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.Set;

/**
 * Сертификат X.509, разобранный из кодировки (методы передаются разобранному сертификату).
 */
public class X509CertImpl extends X509Certificate {

    /**
     * Set once by a constructor and never reassigned.
     */
    private final X509Certificate cert;

    /**
     * Parses the bytes with the default X.509 CertificateFactory; malformed input throws
     * CertificateException, and the cast holds because that factory yields X509Certificate
     * objects.
     */
    public X509CertImpl(byte[] encoded) throws CertificateException {
        cert = (X509Certificate) CertificateFactory.getInstance("X.509")
            .generateCertificate(new ByteArrayInputStream(encoded));
    }

    /**
     * Wraps an already parsed certificate as is; a null argument is stored and fails on the first
     * forwarded call.
     */
    public X509CertImpl(X509Certificate cert) {
        this.cert = cert;
    }

    /**
     * Checks against the current time; the overload below checks a given moment.
     */
    public void checkValidity() throws CertificateExpiredException, CertificateNotYetValidException {
        cert.checkValidity();
    }

    public void checkValidity(Date date) throws CertificateExpiredException, CertificateNotYetValidException {
        cert.checkValidity(date);
    }

    public int getVersion() {
        return cert.getVersion();
    }

    public BigInteger getSerialNumber() {
        return cert.getSerialNumber();
    }

    public Principal getIssuerDN() {
        return cert.getIssuerDN();
    }

    public Principal getSubjectDN() {
        return cert.getSubjectDN();
    }

    public Date getNotBefore() {
        return cert.getNotBefore();
    }

    public Date getNotAfter() {
        return cert.getNotAfter();
    }

    /**
     * The to-be-signed DER bytes; with getSignature and getSigAlgName these are what a signature
     * check works on.
     */
    public byte[] getTBSCertificate() throws CertificateEncodingException {
        return cert.getTBSCertificate();
    }

    public byte[] getSignature() {
        return cert.getSignature();
    }

    public String getSigAlgName() {
        return cert.getSigAlgName();
    }

    public String getSigAlgOID() {
        return cert.getSigAlgOID();
    }

    public byte[] getSigAlgParams() {
        return cert.getSigAlgParams();
    }

    public boolean[] getIssuerUniqueID() {
        return cert.getIssuerUniqueID();
    }

    public boolean[] getSubjectUniqueID() {
        return cert.getSubjectUniqueID();
    }

    public boolean[] getKeyUsage() {
        return cert.getKeyUsage();
    }

    /**
     * Platform meaning applies: -1 for a non-CA certificate, otherwise the path length limit, with
     * Integer.MAX_VALUE when unlimited.
     */
    public int getBasicConstraints() {
        return cert.getBasicConstraints();
    }

    public byte[] getEncoded() throws CertificateEncodingException {
        return cert.getEncoded();
    }

    /**
     * Uses the default provider order; the overload below names a provider, and both pass their
     * exceptions through untouched.
     */
    public void verify(PublicKey key) throws CertificateException, NoSuchAlgorithmException,
        InvalidKeyException, NoSuchProviderException, SignatureException {
        cert.verify(key);
    }

    public void verify(PublicKey key, String sigProvider) throws CertificateException,
        NoSuchAlgorithmException, InvalidKeyException, NoSuchProviderException, SignatureException {
        cert.verify(key, sigProvider);
    }

    /**
     * The text is the wrapped certificate's, so it shows no sign of the wrapper.
     */
    public String toString() {
        return cert.toString();
    }

    public PublicKey getPublicKey() {
        return cert.getPublicKey();
    }

    public boolean hasUnsupportedCriticalExtension() {
        return cert.hasUnsupportedCriticalExtension();
    }

    public Set<String> getCriticalExtensionOIDs() {
        return cert.getCriticalExtensionOIDs();
    }

    public Set<String> getNonCriticalExtensionOIDs() {
        return cert.getNonCriticalExtensionOIDs();
    }

    /**
     * Returns the DER-encoded extension value for a dotted OID string, or null when the
     * certificate has no such extension.
     */
    public byte[] getExtensionValue(String oid) {
        return cert.getExtensionValue(oid);
    }
}
