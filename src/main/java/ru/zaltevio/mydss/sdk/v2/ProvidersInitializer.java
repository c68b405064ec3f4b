/*
 * Reuses the shared TlsGostNetworkProvider when it exists and is initialized, otherwise builds one
 * with the stored context, and reports whether the provider it ended up with is initialized.
 */
package ru.zaltevio.mydss.sdk.v2;

import android.content.Context;

/**
 * Подключает криптопровайдеры (CSP, GOST TLS) через TlsGostNetworkProvider.
 */
class ProvidersInitializer {

    private final Context context;

    ProvidersInitializer(Context context) {
        this.context = context;
    }

    boolean initialize() {
        TlsGostNetworkProvider provider = TlsGostNetworkProvider.getInstance();
        if (provider == null || !provider.isInitialized()) {
            provider = new TlsGostNetworkProvider(context);
        }
        return provider.isInitialized();
    }
}
