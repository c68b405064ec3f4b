/*
 * Tests the JTLS provider as a TLS client against a server built on the default TLS
 * implementation, started once for the class on a loopback port. The server thread answers each
 * connection with one echoed message, so exchange() can send a string and compare the reply.
 * gostTls() builds a GostTLS context whose trust comes from a JCP CertStore, which lets the tests
 * switch between a store holding the server certificate and an empty one. Other tests call
 * handshake digest, record MAC and cipher suite lookups directly, temporarily switching the
 * default SSL provider to JCSP.
 */
package ru.ZalteVio.ssl.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.security.KeyStore;
import java.security.cert.Certificate;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** JTLS: a client connection through SSLContext "GostTLS" of JTLS to a local TLS server. */
public class JtlsConnectionTest {

    private static final Provider JTLS = new Provider();
    /**
     * Shared by the server thread, exchange() and stopServer(); closing it is what ends the
     * thread's loop.
     */
    private static SSLServerSocket server;
    private static Thread serverThread;
    /**
     * Taken from the same PKCS12 file the server uses, so it is the exact certificate the trusting
     * client must accept.
     */
    private static Certificate serverCert;

    @BeforeClass
    public static void startServer() throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        ks.load(JtlsConnectionTest.class.getResourceAsStream("/crypto/server.p12"), "changeit".toCharArray());
        serverCert = ks.getCertificate("server");
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
        kmf.init(ks, "changeit".toCharArray());
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        // Port 0 picks a free port, the backlog is 5, and the socket listens on loopback only.
        server = (SSLServerSocket) ctx.getServerSocketFactory().createServerSocket(0, 5, InetAddress.getLoopbackAddress());
        serverThread = new Thread(new Runnable() {
            public void run() {
                // After the socket is closed, accept() throws an IOException, which is caught, and
                // the isClosed check then ends the loop.
                while (!server.isClosed()) {
                    // Each connection handles one message, then try-with-resources closes it.
                    try (SSLSocket s = (SSLSocket) server.accept()) {
                        DataInputStream in = new DataInputStream(s.getInputStream());
                        DataOutputStream out = new DataOutputStream(s.getOutputStream());
                        out.writeUTF("эхо: " + in.readUTF());
                        out.flush();
                    } catch (IOException ignored) {
                    }
                }
            }
        });
        // As a daemon, the thread cannot keep the JVM alive if stopServer is never reached.
        serverThread.setDaemon(true);
        serverThread.start();
    }

    @AfterClass
    public static void stopServer() throws Exception {
        server.close();
    }

    /**
     * Trust managers come from the given store; no key managers are set, so the client sends no
     * certificate.
     */
    private static SSLContext gostTls(KeyStore trusted) throws Exception {
        TrustManagerFactory tmf = TrustManagerFactory.getInstance("GostX509", JTLS);
        tmf.init(trusted);
        SSLContext ctx = SSLContext.getInstance("GostTLS", JTLS);
        ctx.init(null, tmf.getTrustManagers(), null);
        return ctx;
    }

    /**
     * The handshake runs on the first write, so an untrusted server shows up as an
     * SSLHandshakeException thrown from here.
     */
    private static String exchange(SSLContext ctx, String message) throws Exception {
        try (SSLSocket s = (SSLSocket) ctx.getSocketFactory().createSocket(InetAddress.getLoopbackAddress(),
            server.getLocalPort())) {
            DataOutputStream out = new DataOutputStream(s.getOutputStream());
            out.writeUTF(message);
            out.flush();
            return new DataInputStream(s.getInputStream()).readUTF();
        }
    }

    @Test
    public void dataBothWaysWithTrustedServer() throws Exception {
        KeyStore trusted = KeyStore.getInstance("CertStore", new ru.ZalteVio.JCP.JCP());
        trusted.load(null, null);
        trusted.setCertificateEntry("server", serverCert);
        // The server prefixes the message with its echo marker, so the expected reply is that
        // prefix followed by the sent text.
        assertEquals("эхо: платёж 100", exchange(gostTls(trusted), "платёж 100"));
    }

    @Test
    public void untrustedServerIsRefused() throws Exception {
        // With no trust anchors, the client must reject the server certificate during the
        // handshake.
        KeyStore empty = KeyStore.getInstance("CertStore", new ru.ZalteVio.JCP.JCP());
        empty.load(null, null);
        try {
            exchange(gostTls(empty), "платёж");
            fail("server certificate is not trusted");
        } catch (SSLHandshakeException expected) {
        }
    }

    @Test
    public void handshakeDigestAndRecordMacThroughJcsp() throws Exception {
        // JCSP is added to Security only when it is not already there.
        if (java.security.Security.getProvider("JCSP") == null)
            java.security.Security.addProvider(new ru.ZalteVio.JCSP.JCSP());
        // Switches the default SSL provider for the body of this test; the finally block sets it
        // back to JCP, so other tests keep that default.
        ru.ZalteVio.ssl.android.util.cpSSLConfig.setDefaultSSLProvider("JCSP");
        try {
            byte[] hello = "ClientHello".getBytes("US-ASCII");
            // The digest is created with the 256-bit name, but selectDigest with a 512-bit key
            // algorithm must return the 512-bit hash of everything fed so far, including data
            // added before the selection.
            HandshakeDigest hd = new HandshakeDigest("GOST3411_2012_256", true);
            hd.update(hello);
            assertEquals(ru.ZalteVio.JCP.tools.Array.toHexString(java.security.MessageDigest
                    .getInstance("GOST3411_2012_512", new ru.ZalteVio.JCP.JCP()).digest(hello)),
                ru.ZalteVio.JCP.tools.Array.toHexString(hd.selectDigest("GOST3410_2012_512").digest()));

            javax.crypto.SecretKey key = new javax.crypto.spec.SecretKeySpec(new byte[32], "GOST28147");
            // Builds the suite's TLSv1 key exchange from a 32-byte GOST28147 key and uses it only
            // to compute record MACs.
            KeyExchange mac = CipherSuite.fromName("TLS_CIPHER_2012").createKeyExchange(KeyExchangeParams.TLSv1, key);
            // 23 is the TLS content type for application data.
            byte[] first = mac.computeMac((byte) 23, hello, 0, hello.length);
            byte[] second = mac.computeMac((byte) 23, hello, 0, hello.length);
            // The MAC is cut to 4 bytes.
            assertEquals(4, first.length);
            // the sequence number is part of the MAC: the same record twice gives two values
            org.junit.Assert.assertFalse(java.util.Arrays.equals(first, second));
        } finally {
            ru.ZalteVio.ssl.android.util.cpSSLConfig.setDefaultSSLProvider("JCP");
        }
    }

    @Test
    public void gostCipherSuitesAreListed() {
        // Suites are found both by name and by their two identifier bytes given separately; a name
        // outside the GOST list must throw IllegalArgumentException.
        assertEquals(0xFF85, CipherSuite.fromName("TLS_CIPHER_2012").getId());
        assertEquals("TLS_CIPHER_2001", CipherSuite.getSuite(0x00, 0x81).getName());
        try {
            CipherSuite.fromName("TLS_RSA_WITH_NULL_MD5");
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }
}
