package ru.zaltevio.mydss.sdk.v2;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Соединения с сервером DSS: https — по GOST TLS с доверием только к корневому сертификату
 * (TlsGostNetworkProvider), http — обычное соединение.
 */
class SslConnectionFactory {

    private static final SslConnectionFactory instance = new SslConnectionFactory();

    static SslConnectionFactory getInstance() {
        return instance;
    }

    HttpURLConnection createConnection(String rootCertPem, String url) throws IOException {
        if (!url.startsWith("https")) {
            return (HttpURLConnection) new URL(url).openConnection();
        }
        TlsGostNetworkProvider provider = TlsGostNetworkProvider.getInstance();
        HttpURLConnection connection = provider != null ? provider.openConnection(rootCertPem, url) : null;
        if (connection == null) {
            throw new IOException("Cannot open GOST TLS connection to " + url);
        }
        return connection;
    }
}
