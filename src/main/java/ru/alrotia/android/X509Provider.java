/*
 * Registers one CertificateFactory service for X.509, with alias X509. Its instances are
 * X509CertificateFactory objects given the two providers named at construction.
 */
package ru.alrotia.android;

import java.security.Provider;
import java.security.Security;
import java.util.Collections;

/**
 * Провайдер фабрики сертификатов X.509: сертификат разбирает провайдер по умолчанию
 * (он понимает сертификаты ГОСТ), а если тот не смог — провайдер, установленный службами
 * безопасности.
 */
public final class X509Provider extends Provider {

    public static final String NAME = "X509CSP";

    private final String defaultProvider;
    private final String secureProvider;

    public X509Provider(String defaultProvider, String secureProvider) {
        super(NAME, 1.0, "X.509 certificates through " + defaultProvider + " then " + secureProvider);
        this.defaultProvider = defaultProvider;
        this.secureProvider = secureProvider;
        // The service is added as an object rather than by class name, so its newInstance below
        // controls how each factory is built.
        putService(new FactoryService(this));
    }

    String getDefaultProviderName() {
        return defaultProvider;
    }

    String getSecureProviderName() {
        return secureProvider;
    }

    private static final class FactoryService extends Provider.Service {
        private final X509Provider owner;

        FactoryService(X509Provider owner) {
            super(owner, "CertificateFactory", "X.509", X509CertificateFactory.class.getName(),
                Collections.singletonList("X509"), null);
            this.owner = owner;
        }

        public Object newInstance(Object constructorParameter) {
            // Providers are looked up by name from Security for every new instance, so one
            // installed after this provider is still found. A name that is not installed gives
            // null, which the factory skips; the constructor parameter is ignored.
            return new X509CertificateFactory(Security.getProvider(owner.defaultProvider),
                Security.getProvider(owner.secureProvider));
        }
    }
}
