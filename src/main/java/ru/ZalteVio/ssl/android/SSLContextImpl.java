// Stand-in for the GOST TLS engine (SSLContextImpl, SSLEngineImpl, record layer): the platform's TLS does the handshake.
package ru.ZalteVio.ssl.android;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLContextSpi;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLServerSocketFactory;
import javax.net.ssl.SSLSessionContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

/**
 * Stand-in for the GOST TLS engine: SSLContext "GostTLS" of JTLS. The handshake and record
 * protection are handed to the platform's TLS ("TLS" of the installed JSSE provider), with the
 * key and trust managers given to JTLS (GostX509), so connections run over what this machine's
 * TLS can make.
 */
public final class SSLContextImpl extends SSLContextSpi {

    /**
     * Platform "TLS" context that every method here forwards to; one per instance.
     */
    private final SSLContext platform;

    public SSLContextImpl() throws NoSuchAlgorithmException {
        // Throws NoSuchAlgorithmException when no installed provider offers TLS.
        platform = SSLContext.getInstance("TLS");
    }

    protected void engineInit(KeyManager[] km, TrustManager[] tm, SecureRandom random) throws KeyManagementException {
        // Managers and random source pass through unchanged; this must run before the factory and
        // engine methods, which an uninitialized SSLContext may refuse with IllegalStateException.
        platform.init(km, tm, random);
    }

    protected SSLSocketFactory engineGetSocketFactory() {
        return platform.getSocketFactory();
    }

    protected SSLServerSocketFactory engineGetServerSocketFactory() {
        return platform.getServerSocketFactory();
    }

    protected SSLEngine engineCreateSSLEngine() {
        // Engines come straight from the platform context, so their handshake and record
        // protection are its own.
        return platform.createSSLEngine();
    }

    protected SSLEngine engineCreateSSLEngine(String host, int port) {
        // Host and port are only hints for session reuse and server naming; no connection is
        // opened.
        return platform.createSSLEngine(host, port);
    }

    protected SSLSessionContext engineGetServerSessionContext() {
        // Session caches belong to the platform context, so size and timeout settings apply there.
        return platform.getServerSessionContext();
    }

    protected SSLSessionContext engineGetClientSessionContext() {
        return platform.getClientSessionContext();
    }
}
