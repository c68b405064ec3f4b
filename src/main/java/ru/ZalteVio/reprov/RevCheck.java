/*
 * Security provider that registers one CertPathValidator type, CPPKIX, served by
 * RevCheckValidator.
 */
package ru.ZalteVio.reprov;

import java.security.Provider;

/**
 * Провайдер проверки отзыва сертификатов: проверка цепочки PKIX со списками отзыва
 * из точек распространения CRL (com.sun.security.enableCRLDP) и OCSP.
 */
public final class RevCheck extends Provider {

    public static final String PROVIDER_NAME = "RevCheck";

    public RevCheck() {
        super(PROVIDER_NAME, 1.0, "ZalteVio Revocation Check Provider");
        // The validator class is given by name, so it is loaded only when a CPPKIX validator is
        // requested.
        put("CertPathValidator.CPPKIX", "ru.ZalteVio.reprov.RevCheckValidator");
        put("CertPathValidator.CPPKIX ValidationAlgorithm", "RFC5280");
    }
}
