/*
 * Builds an OkHttpClient whose TLS sockets come from an SSLContext set up with the platform
 * defaults, limited to HTTP/1.1, with a hostname verifier that reads Request.getBaseUrl at each
 * check. Any failure while setting up the context is rethrown unchecked, so callers get either a
 * ready client or a RuntimeException.
 */
package ru.taltavia.faktura.multibank.ui.fragment.main_page_fragment;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Protocol;

import java.security.SecureRandom;
import java.util.Collections;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

import ru.taltavia.faktura.multibank.api.datadroid.request.Request;

public class UnsafeOkHttpClient {
    public static OkHttpClient getUnsafeOkHttpClient() {
        try {
            // Install the platform default trust managers
            final SSLContext sslContext = SSLContext.getInstance("SSL");
            // Passing null for both key and trust managers makes the context fall back to the
            // installed default managers.
            sslContext.init(null, null, new SecureRandom());
            // Create an ssl socket factory with the default trust managers
            final SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();

            OkHttpClient okHttpClient = new OkHttpClient();
            okHttpClient.setSslSocketFactory(sslSocketFactory);
            // A single-entry protocol list stops OkHttp from negotiating HTTP/2 on these
            // connections.
            okHttpClient.setProtocols(Collections.singletonList(Protocol.HTTP_1_1));

            okHttpClient.setHostnameVerifier((hostname, session) -> {
                String baseUrl = Request.getBaseUrl();
                return baseUrl.contains(hostname);
            });

            return okHttpClient;
        } catch (Exception e) {
            // The original exception is kept as the cause.
            throw new RuntimeException(e);
        }
    }
}
