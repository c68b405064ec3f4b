/*
 * Checks that a CSP licence serial is stored in the provider preferences together with its SHA-256
 * hash. The serial is rehashed as UTF-8 and compared with the stored bytes. A missing serial, a
 * missing hash and a mismatch each raise LicenseException, so a caller treats any exception as
 * meaning there is no usable licence.
 */
package ru.ZalteVio.JCSP;

import java.security.MessageDigest;

import ru.ZalteVio.JCP.pref.JCPPref;

/**
 * Лицензия CSP: серийный номер, установленный в настройки провайдера вместе с его
 * контрольной суммой. Без установленной лицензии операции, которые её требуют, не выполняются.
 */
public class JCSPLicense {

    public static final String SERIAL_PREF = "License_serial";
    public static final String HASH_PREF = "License_serial_hash";

    private final JCPPref pref = new JCPPref(JCSPLicense.class);

    /** Проверить, что лицензия установлена и не повреждена. */
    public void check() throws LicenseException {
        String serial = pref.get(SERIAL_PREF, null);
        if (serial == null || serial.length() == 0)
            throw new LicenseException("Лицензия CSP не установлена");
        byte[] stored = pref.getByteArraySilent(HASH_PREF, null);
        byte[] hash;
        try {
            // Any failure to get the digest or the encoding is reported as a LicenseException that
            // carries only the message.
            hash = MessageDigest.getInstance("SHA-256").digest(serial.getBytes("UTF-8"));
        } catch (Exception e) {
            throw new LicenseException(e.getMessage());
        }
        // MessageDigest.isEqual compares the whole arrays regardless of where they differ, and an
        // absent stored hash is reported as damage, not as a missing licence.
        if (stored == null || !MessageDigest.isEqual(stored, hash))
            throw new LicenseException("Лицензия CSP повреждена");
    }

    /** Лицензия для работы с ключом сертификата: требуется установленная лицензия CSP. */
    public void checkCertificateLicense(byte[] certificate) throws LicenseException {
        if (certificate == null || certificate.length == 0)
            throw new LicenseException("Сертификат не задан");
        // The certificate is checked only for presence; its content plays no part in the result.
        check();
    }

    /** Ошибка лицензии. */
    public static class LicenseException extends java.security.GeneralSecurityException {
        public LicenseException(String msg) {
            super(msg);
        }
    }
}
