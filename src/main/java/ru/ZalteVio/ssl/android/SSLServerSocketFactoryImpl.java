/*
 * Default server socket factory that builds an SSLContext for Provider.ALGORITHM from the provider
 * named Provider.PROVIDER_NAME and forwards every call to that context's server socket factory.
 */
package ru.ZalteVio.ssl.android;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.security.GeneralSecurityException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocketFactory;

/**
 * Фабрика серверных сокетов TLS по умолчанию (ssl.ServerSocketFactory.provider).
 */
public final class SSLServerSocketFactoryImpl extends SSLServerSocketFactory {

    private final SSLServerSocketFactory delegate;

    public SSLServerSocketFactoryImpl() throws GeneralSecurityException {
        // Throws a GeneralSecurityException subclass when the algorithm or provider is not
        // installed, so the factory cannot be built.
        SSLContext ctx = SSLContext.getInstance(Provider.ALGORITHM, Provider.PROVIDER_NAME);
        // Null arrays make the context pick default key and trust managers and a default random
        // source.
        ctx.init(null, null, null);
        // Fetched once; every server socket and cipher suite list comes from this one factory.
        delegate = ctx.getServerSocketFactory();
    }

    public String[] getDefaultCipherSuites() {
        return delegate.getDefaultCipherSuites();
    }

    public String[] getSupportedCipherSuites() {
        return delegate.getSupportedCipherSuites();
    }

    public ServerSocket createServerSocket(int port) throws IOException {
        return delegate.createServerSocket(port);
    }

    public ServerSocket createServerSocket(int port, int backlog) throws IOException {
        return delegate.createServerSocket(port, backlog);
    }

    public ServerSocket createServerSocket(int port, int backlog, InetAddress ifAddress) throws IOException {
        return delegate.createServerSocket(port, backlog, ifAddress);
    }
}
