/*
 * Validates certificate paths through the installed PKIX validator with revocation checking always
 * switched on.
 */
package ru.ZalteVio.reprov;

import java.security.InvalidAlgorithmParameterException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertPath;
import java.security.cert.CertPathParameters;
import java.security.cert.CertPathValidator;
import java.security.cert.CertPathValidatorException;
import java.security.cert.CertPathValidatorResult;
import java.security.cert.CertPathValidatorSpi;
import java.security.cert.PKIXParameters;

/**
 * Проверка цепочки с обязательной проверкой отзыва (PKIX платформы).
 */
public class RevCheckValidator extends CertPathValidatorSpi {

    public CertPathValidatorResult engineValidate(CertPath certPath, CertPathParameters params)
        throws CertPathValidatorException, InvalidAlgorithmParameterException {
        // Only PKIXParameters are accepted; any other kind fails before validation starts.
        if (!(params instanceof PKIXParameters))
            throw new InvalidAlgorithmParameterException("Ожидаются параметры PKIX");
        // Works on a clone, so the caller's parameters keep their own revocation setting.
        PKIXParameters p = (PKIXParameters) ((PKIXParameters) params).clone();
        p.setRevocationEnabled(true);
        try {
            // Validation is handed to whichever installed provider supplies PKIX first.
            return CertPathValidator.getInstance("PKIX").validate(certPath, p);
        } catch (NoSuchAlgorithmException e) {
            // A missing PKIX implementation surfaces as a CertPathValidatorException wrapping the
            // cause.
            throw new CertPathValidatorException(e);
        }
    }
}
