/*
 * An SSLSocketFactory that forwards every call to the socket factory of a given SSLContext and
 * limits each SSLSocket it produces to TLSv1.2. Cipher-suite queries pass through unchanged, so
 * only the protocol list differs from the delegate's.
 */
package ru.zaltevio.mydss.sdk.v2;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

class TlsSocketFactory extends SSLSocketFactory {
    private SSLSocketFactory delegate;

    public TlsSocketFactory(SSLContext sSLContext) throws KeyManagementException, NoSuchAlgorithmException {
        // The delegate is taken once. Every socket this factory creates comes from this single
        // factory.
        this.delegate = sSLContext.getSocketFactory();
    }

    /**
     * setEnabledProtocols replaces the whole list, so every protocol other than TLSv1.2 is
     * disabled. Null and non-SSL sockets are returned untouched. A delegate without TLSv1.2
     * support makes setEnabledProtocols throw IllegalArgumentException.
     */
    private Socket enforceTls12(Socket socket) {
        if (socket != null && (socket instanceof SSLSocket)) {
            ((SSLSocket) socket).setEnabledProtocols(new String[]{"TLSv1.2"});
        }
        return socket;
    }

    @Override
    public Socket createSocket() throws IOException {
        // This socket is unconnected, so the restriction is in place before any handshake starts.
        return enforceTls12(this.delegate.createSocket());
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return this.delegate.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return this.delegate.getSupportedCipherSuites();
    }

    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
        // The layered socket wraps an existing connection, and the protocols are set before this
        // factory returns it.
        return enforceTls12(this.delegate.createSocket(socket, host, port, autoClose));
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException, UnknownHostException {
        return enforceTls12(this.delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException, UnknownHostException {
        return enforceTls12(this.delegate.createSocket(host, port, localHost, localPort));
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return enforceTls12(this.delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        return enforceTls12(this.delegate.createSocket(address, port, localAddress, localPort));
    }
}
