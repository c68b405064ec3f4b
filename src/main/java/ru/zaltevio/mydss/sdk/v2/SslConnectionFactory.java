/*
 * Hands out HttpURLConnection objects for server URLs. Anything not starting with https is opened
 * directly, while https goes through the shared TlsGostNetworkProvider with the given root
 * certificate PEM, and both kinds are wrapped in PlainConnection. The wrapper forwards the common
 * request and response methods to the real connection and turns on output as soon as a
 * body-carrying method is chosen.
 */
package ru.zaltevio.mydss.sdk.v2;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.util.List;
import java.util.Map;

/**
 * Соединения с сервером DSS: https — по GOST TLS с доверием только к корневому сертификату
 * (TlsGostNetworkProvider), http — обычное соединение.
 */
class SslConnectionFactory {

    /**
     * Created eagerly; the class has no fields, so one shared instance serves all callers.
     */
    private static final SslConnectionFactory instance = new SslConnectionFactory();

    static SslConnectionFactory getInstance() {
        return instance;
    }

    HttpURLConnection createConnection(String rootCertPem, String url) throws IOException {
        // The check is a plain prefix match on the URL string.
        if (!url.startsWith("https")) {
            return new PlainConnection((HttpURLConnection) new URL(url).openConnection());
        }
        TlsGostNetworkProvider provider = TlsGostNetworkProvider.getInstance();
        HttpURLConnection connection = provider != null ? provider.openConnection(rootCertPem, url) : null;
        // Covers both a missing provider and a provider that returned no connection, so callers
        // get an IOException either way.
        if (connection == null) {
            throw new IOException("Cannot open GOST TLS connection to " + url);
        }
        return new PlainConnection(connection);
    }

    /**
     * Соединение, которое, как на Android, принимает тело запроса POST/PUT/PATCH после connect():
     * вывод разрешается вместе с выбором метода.
     */
    private static final class PlainConnection extends HttpURLConnection {
        private final HttpURLConnection c;

        PlainConnection(HttpURLConnection c) {
            // The wrapper's own inherited state starts from the same URL; methods not overridden
            // below act on that state and never reach c.
            super(c.getURL());
            this.c = c;
        }

        @Override public void setRequestMethod(String method) throws ProtocolException {
            c.setRequestMethod(method);
            // Example: POST or PUT enables output, so getOutputStream works without a separate
            // setDoOutput call, while GET, HEAD and DELETE leave output unchanged.
            if (!"GET".equals(method) && !"HEAD".equals(method) && !"DELETE".equals(method)) c.setDoOutput(true);
        }

        @Override public String getRequestMethod() { return c.getRequestMethod(); }
        @Override public void setRequestProperty(String key, String value) { c.setRequestProperty(key, value); }
        @Override public void setConnectTimeout(int timeout) { c.setConnectTimeout(timeout); }
        @Override public void setReadTimeout(int timeout) { c.setReadTimeout(timeout); }
        @Override public void connect() throws IOException { c.connect(); }
        @Override public void disconnect() { c.disconnect(); }
        @Override public boolean usingProxy() { return c.usingProxy(); }
        @Override public OutputStream getOutputStream() throws IOException { return c.getOutputStream(); }
        @Override public InputStream getInputStream() throws IOException { return c.getInputStream(); }
        @Override public InputStream getErrorStream() { return c.getErrorStream(); }
        @Override public int getResponseCode() throws IOException { return c.getResponseCode(); }
        @Override public String getResponseMessage() throws IOException { return c.getResponseMessage(); }
        @Override public String getHeaderField(String name) { return c.getHeaderField(name); }
        @Override public Map<String, List<String>> getHeaderFields() { return c.getHeaderFields(); }
        @Override public int getContentLength() { return c.getContentLength(); }
    }
}
