/*
 * Wraps a license check of one certificate's bytes as a privileged action for
 * AccessController.doPrivileged; failure surfaces as the exception run throws.
 */
package ru.ZalteVio.JCSP.Key;

import java.security.PrivilegedExceptionAction;

import ru.ZalteVio.JCSP.JCSPLicense;

/**
 * Class for checking certificate license.
 */
class CertificateLicenseCheckAction implements PrivilegedExceptionAction
{
    final byte[] certificate;

    CertificateLicenseCheckAction( AbstractKeySpec spec, byte[] certificate ) {
        this.certificate = certificate;
    }

    public Object run() throws Exception {
        new JCSPLicense().checkCertificateLicense(certificate);
        return null;
    }
}
