/*
 * Default client socket factory that builds an SSLContext for Provider.ALGORITHM from the provider
 * named Provider.PROVIDER_NAME, initialized with defaults, and forwards every call to that
 * context's socket factory.
 */
package ru.ZalteVio.ssl.android;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.GeneralSecurityException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

/**
 * Фабрика сокетов TLS по умолчанию (ssl.SocketFactory.provider): контекст GostTLS с
 * менеджерами ключей и доверия по умолчанию.
 */
public final class SSLSocketFactoryImpl extends SSLSocketFactory {

    private final SSLSocketFactory delegate;

    public SSLSocketFactoryImpl() throws GeneralSecurityException {
        // Throws a GeneralSecurityException subclass when the algorithm or provider is not
        // installed, so the factory cannot be built.
        SSLContext ctx = SSLContext.getInstance(Provider.ALGORITHM, Provider.PROVIDER_NAME);
        // Null arrays make the context pick default key and trust managers and a default random
        // source.
        ctx.init(null, null, null);
        // Fetched once; all sockets and cipher suite lists come from this one factory.
        delegate = ctx.getSocketFactory();
    }

    public String[] getDefaultCipherSuites() {
        return delegate.getDefaultCipherSuites();
    }

    public String[] getSupportedCipherSuites() {
        return delegate.getSupportedCipherSuites();
    }

    public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
        // Layers TLS over an already connected socket; autoClose decides whether closing the TLS
        // socket also closes s.
        return delegate.createSocket(s, host, port, autoClose);
    }

    public Socket createSocket(String host, int port) throws IOException {
        // The overloads that take a host connect at once.
        return delegate.createSocket(host, port);
    }

    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        return delegate.createSocket(host, port, localHost, localPort);
    }

    public Socket createSocket(InetAddress host, int port) throws IOException {
        return delegate.createSocket(host, port);
    }

    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort)
        throws IOException {
        return delegate.createSocket(address, port, localAddress, localPort);
    }
}
