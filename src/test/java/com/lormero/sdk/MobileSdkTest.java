/*
 * Robolectric tests for MobileSdk that start a loopback HTTP endpoint, run the SDK against it and
 * read each posted JSON body from a queue. The main test checks four things: the first send of
 * device fields, a send triggered by session attributes, a send triggered through the JavaScript
 * bridge with a custom event, and that a cookie set by the endpoint appears in getCookies. The SDK
 * may post more than once, so the test skips bodies until the one it expects arrives. The second
 * test checks that run() without a customer id and setSessionId(null) both throw.
 */
package com.lormero.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** Device-data SDK: init, capabilities, run(); a local endpoint receives the collected fields. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MobileSdkTest {

    private HttpServer endpoint;
    /**
     * Filled by the server thread and drained by next(), so the test thread can block waiting for
     * bodies.
     */
    private final LinkedBlockingQueue<String> received = new LinkedBlockingQueue<String>();

    @Before
    public void startEndpoint() throws Exception {
        // Port 0 lets the system pick a free loopback port; the target URL reads it back from
        // getAddress().
        endpoint = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        endpoint.createContext("/api/fl", exchange -> {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            // Reads the whole request body to end of stream before answering.
            while ((n = in.read(buf)) > 0)
                body.write(buf, 0, n);
            received.add(new String(body.toByteArray(), StandardCharsets.UTF_8));
            // The cookie the main test later expects to find in getCookies.
            exchange.getResponseHeaders().add("Set-Cookie", "gib=abc123; Path=/");
            // A length of -1 sends the response with no body.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        endpoint.start();
    }

    @After
    public void stopEndpoint() {
        endpoint.stop(0);
    }

    private JSONObject next() throws Exception {
        // Waits up to 10 seconds per body; a null result fails the test with the message below.
        String body = received.poll(10, TimeUnit.SECONDS);
        assertNotNull("nothing reached the endpoint", body);
        return new JSONObject(body);
    }

    @Test
    public void runSendsDeviceFieldsAndSessionAttributes() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        android.provider.Settings.Secure.putString(app.getContentResolver(),
            android.provider.Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        // run()'s bind reaches the service that the manifest declares, as on a device
        System.setProperty("robolectric.bindRealServices", "true");

        MobileSdk sdk = MobileSdk.init(app)
            .setCustomerId("customer-a-044525000")
            .setTargetURL("http://127.0.0.1:" + endpoint.getAddress().getPort() + "/api/fl")
            .enableCapability(MobileSdk.Capability.CellsCollectionCapability)
            .enableCapability(MobileSdk.Capability.ActivityCollectionCapability)
            .run();
        // Runs the tasks queued on the main looper, so work posted by run() actually starts under
        // Robolectric.
        ShadowLooper.idleMainLooper();

        JSONObject first = next();
        assertEquals("customer-a-044525000", first.getString("CustomerId"));
        assertTrue(first.has(MobileSdk.PARAM_PHONE_BRAND));
        // The raw id and its hashed companion field must both be present.
        assertTrue(first.has(MobileSdk.PARAM_ANDROID_ID) && first.has(MobileSdk.PARAM_ANDROID_ID + "Hash"));
        assertTrue(first.has(MobileSdk.PARAM_NETWORK_OPERATOR_NAME));

        sdk.setSessionId("s-42").setAttribute("user_id", "1001").sendAttributesImmediately();
        JSONObject second = next();
        // Earlier sends can still be queued, so bodies are skipped until one carries SessionId.
        while (!second.has("SessionId"))
            second = next();
        assertEquals("s-42", second.getString("SessionId"));
        assertEquals("1001", second.getJSONObject(MobileSdk.PARAM_CUSTOM_ATTR).getString("user_id"));
        // the page's JavaScript bridge (window.AndroidSdk.send()) asks for a send with the events so far
        sdk.initAppWebView(new android.webkit.WebView(app));
        sdk.setCustomEvent("payment-confirmed");
        // The send is triggered through the bridge class rather than through sdk directly.
        new JavascriptInterface().send();
        JSONObject third = next();
        // Skips sends made before the custom event was recorded.
        while (third.getJSONArray(MobileSdk.PARAM_CUSTOM_EVENTS).length() == 0)
            third = next();
        assertTrue(third.getJSONArray(MobileSdk.PARAM_CUSTOM_EVENTS).toString().contains("payment-confirmed"));
        // Cookies arrive asynchronously, so this polls up to 50 times at 100 ms, about 5 seconds
        // in all.
        for (int i = 0; i < 50 && !sdk.getCookies().containsKey("gib"); i++)
            Thread.sleep(100);
        assertEquals("abc123", sdk.getCookies().get("gib"));
        // Stops the SDK before stopEndpoint shuts the server down.
        sdk.stop();
    }

    @Test
    public void runWithoutCustomerIdAndNullSessionAreRefused() throws Exception {
        MobileSdk sdk = MobileSdk.init(RuntimeEnvironment.getApplication());
        x0.b((String) null);
        try {
            // run() must throw b0 here; reaching fail() means the call was accepted.
            sdk.run();
            fail();
        } catch (b0 expected) {
        }
        try {
            sdk.setSessionId(null);
            fail();
        } catch (b0 expected) {
        }
    }
}
