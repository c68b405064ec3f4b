/*
 * Runs the bundled libraries once, in sequence, and prints each result instead of asserting it: an
 * ASN.1 ContentInfo encoded to DER and decoded back, a JCP digest and signature, a JCSP signature
 * verified in JCP, and a GostTLS exchange with a local server. The JCP provider object and the
 * Signature object sig are reused across stages, with sig re-initialised each time, so the JCSP
 * signature is checked by the same JCP verifier after KeyFactoryHelper converts the public key.
 * The TLS stage starts a one-shot server thread, connects once, then joins the thread and closes
 * the server socket.
 */
package ru.ZalteVio.example;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.Signature;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

import org.junit.Test;

import com.solnero.asn1j.runtime.Asn1BerDecodeBuffer;
import com.solnero.asn1j.runtime.Asn1BerEncodeBuffer;
import com.solnero.asn1j.runtime.Asn1DerEncodeBuffer;
import com.solnero.asn1j.runtime.Asn1OctetString;

import ru.ZalteVio.JCP.ASN.CryptographicMessageSyntax.ContentInfo;
import ru.ZalteVio.JCP.JCP;
import ru.ZalteVio.JCP.tools.Array;
import ru.ZalteVio.JCSP.JCSP;

/**
 * Example program for the bundled libraries (README): ASN.1 round trip, JCP digest and
 * signature, JCSP key pair and signature, a JTLS connection. Run it with
 * mvn -q -o test -Dtest=LibrariesExample -Dsurefire.failIfNoSpecifiedTests=false
 */
public class LibrariesExample {

    @Test
    public void run() throws Exception {
        // ASN.1: encode a CMS ContentInfo to DER and decode it back
        ContentInfo info = new ContentInfo(new int[] {1, 2, 840, 113549, 1, 7, 1},
            new Asn1OctetString("hi".getBytes("US-ASCII")));
        // The DER encoder is held through its BER buffer type; getMsgCopy returns the encoded
        // bytes, and decoding them into an empty ContentInfo would throw if they did not parse.
        Asn1BerEncodeBuffer der = new Asn1DerEncodeBuffer();
        info.encode(der, true);
        ContentInfo back = new ContentInfo();
        back.decode(new Asn1BerDecodeBuffer(der.getMsgCopy()));
        System.out.println("ASN.1 ContentInfo DER: " + Array.toHexString(der.getMsgCopy()));

        // JCP: GOST R 34.11-2012 digest, GOST R 34.10-2012 key pair and signature
        JCP jcp = new JCP();
        byte[] data = "Платёжное поручение".getBytes(StandardCharsets.UTF_8);
        System.out.println("JCP GOST3411_2012_256: "
            + Array.toHexString(MessageDigest.getInstance("GOST3411_2012_256", jcp).digest(data)));
        KeyPair pair = KeyPairGenerator.getInstance("GOST3410_2012_256", jcp).generateKeyPair();
        Signature sig = Signature.getInstance("GOST3411_2012_256withGOST3410_2012_256", jcp);
        sig.initSign(pair.getPrivate());
        sig.update(data);
        // The same Signature object is re-initialised for verification; the outcome is printed,
        // not asserted.
        byte[] value = sig.sign();
        sig.initVerify(pair.getPublic());
        sig.update(data);
        System.out.println("JCP signature " + value.length + " bytes, verified: " + sig.verify(value));

        // JCSP: key pair in the CSP (ephemeral, no container) and a signature made by the CSP
        JCSP jcsp = new JCSP();
        // The key pair is made inside the CSP, and the private key never passes through JCP.
        KeyPair cspPair = KeyPairGenerator.getInstance("GOST3410EPH_2012_256", jcsp).generateKeyPair();
        Signature cspSig = Signature.getInstance("GOST3411_2012_256withGOST3410_2012_256", jcsp);
        cspSig.initSign(cspPair.getPrivate());
        cspSig.update(data);
        byte[] cspValue = cspSig.sign();
        // The JCSP public key is turned into a JCP key through its X.509 encoding before sig
        // verifies the CSP's signature.
        sig.initVerify(KeyFactoryHelper.toJcp(jcp, cspPair.getPublic().getEncoded()));
        sig.update(data);
        System.out.println("JCSP signature checked by JCP: " + sig.verify(cspValue));

        // JTLS: GostTLS client to a local TLS server, data both ways
        KeyStore serverKeys = KeyStore.getInstance("PKCS12");
        // The same password opens the PKCS12 file and unlocks its key for the KeyManagerFactory.
        serverKeys.load(getClass().getResourceAsStream("/crypto/server.p12"), "changeit".toCharArray());
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
        kmf.init(serverKeys, "changeit".toCharArray());
        SSLContext serverCtx = SSLContext.getInstance("TLS");
        // Only the server has key managers; it uses the default TLS implementation, not the GOST
        // one.
        serverCtx.init(kmf.getKeyManagers(), null, null);
        final SSLServerSocket server = (SSLServerSocket) serverCtx.getServerSocketFactory()
            .createServerSocket(0, 1, InetAddress.getLoopbackAddress());
        // Serves exactly one connection: it reads one UTF string and answers with a prefixed copy;
        // exceptions are swallowed, so a server failure shows up only as the client's read
        // failing.
        Thread t = new Thread(() -> {
            try (SSLSocket s = (SSLSocket) server.accept()) {
                new DataOutputStream(s.getOutputStream()).writeUTF("сервер получил: "
                    + new DataInputStream(s.getInputStream()).readUTF());
            } catch (Exception ignored) {
            }
        });
        t.start();
        // The JTLS provider object is passed directly and never registered.
        java.security.Provider jtls = new ru.ZalteVio.ssl.android.Provider();
        // The client trusts only the server's own certificate, held in a JCP CertStore from which
        // the GostX509 trust managers are built.
        KeyStore trusted = KeyStore.getInstance("CertStore", jcp);
        trusted.load(null, null);
        trusted.setCertificateEntry("server", serverKeys.getCertificate("server"));
        TrustManagerFactory tmf = TrustManagerFactory.getInstance("GostX509", jtls);
        tmf.init(trusted);
        SSLContext gostTls = SSLContext.getInstance("GostTLS", jtls);
        // No key managers are given, so the client presents no certificate of its own.
        gostTls.init(null, tmf.getTrustManagers(), null);
        // Port 0 made the server pick a free port; the client connects to whatever getLocalPort
        // reports.
        try (SSLSocket s = (SSLSocket) gostTls.getSocketFactory().createSocket(InetAddress.getLoopbackAddress(),
            server.getLocalPort())) {
            new DataOutputStream(s.getOutputStream()).writeUTF("привет");
            System.out.println("JTLS: " + new DataInputStream(s.getInputStream()).readUTF());
        }
        // Joining waits until the server thread has sent its reply and closed its socket, and only
        // then is the listening socket closed.
        t.join();
        server.close();
    }

    /** JCSP public key as a JCP key (from its X.509 encoding). */
    static final class KeyFactoryHelper {
        /**
         * Decodes an X.509 public key encoding with JCP's 2012 256-bit key factory; it suits only
         * 256-bit keys.
         */
        static java.security.PublicKey toJcp(JCP jcp, byte[] x509) throws Exception {
            return java.security.KeyFactory.getInstance("GOST3410_2012_256", jcp)
                .generatePublic(new java.security.spec.X509EncodedKeySpec(x509));
        }
    }
}
