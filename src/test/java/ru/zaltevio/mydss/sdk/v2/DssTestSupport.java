/*
 * Helpers shared by the DSS tests, which call startServer, initNonQual and storedUser in setup and
 * shutdown in tearDown. All waiting goes through await, which idles the main looper, where SDK
 * callbacks arrive, and polls a condition; awaitActivity, listOperations and UserResult build on
 * it. awaitActivity takes the SDK's started intents and creates the matching activity itself.
 * scanWithCamera feeds QR frames built by frame into the scanner's pending camera callback until
 * the scanner closes.
 */
package ru.zaltevio.mydss.sdk.v2;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import org.robolectric.Robolectric;

import java.util.concurrent.atomic.AtomicReference;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import ru.zaltevio.mydss.sdk.v2.camera.CameraManager;
import java.util.function.BooleanSupplier;

import ru.zaltevio.mydss.sdk.v2.utils.DSSError;
import ru.zaltevio.mydss.sdk.v2.utils.DSSInitCallback;
import ru.zaltevio.mydss.sdk.v2.utils.DSSNetworkError;
import ru.zaltevio.mydss.sdk.v2.utils.DSSUserCallback;
import stubs.dss.DssServer;
import stubs.keystore.AndroidKeyStoreProvider;

/** Starts the stand-in DSS server and the SDK for the tests; waits on the SDK's background work. */
final class DssTestSupport {

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static DssServer startServer() throws Exception {
        // The key store provider is installed before the server starts and before any SDK call.
        AndroidKeyStoreProvider.install();
        // the CSP's JNI bridge stand-in is built beside the SDK's native stand-ins
        System.setProperty("cspjni.path", System.getProperty("java.library.path"));
        // the device here has no fingerprint sensor
        ((org.robolectric.shadows.ShadowBiometricManager) org.robolectric.shadow.api.Shadow.extract(
                app().getSystemService(android.hardware.biometrics.BiometricManager.class))).setCanAuthenticate(false);
        // Returns the server already started.
        return new DssServer().start();
    }

    static void initNonQual() {
        AtomicReference<Object> result = new AtomicReference<>();
        // Non-qualified init with production root certificates and debug logging; the callback
        // keeps either the instance or the error.
        MyDss.initNonQual(app(), MyDss.RootCertificateType.Production, MyDss.DSS_LOG_DEBUG, new DSSInitCallback() {
            @Override public void success(MyDss instance) { result.set(instance); }
            @Override public void error(DSSError error) { result.set(error); }
        });
        await(() -> result.get() != null);
        // On failure, the error's type and message go into the assertion text.
        assertTrue("init: " + describe(result.get()), result.get() instanceof MyDss);
    }

    /** A user registered through a Kinit QR code and stored under the PIN, as read back from storage. */
    static DSSUser storedUser(DssServer server, String pin) throws Exception {
        // Parses the server's Kinit QR text; the cast fails if the SDK reads it as another kind of
        // code.
        DSSQRCodeKinit qr = (DSSQRCodeKinit) MyDss.analyzeQR(server.kinitQr("Иванов", null));
        UserResult created = new UserResult();
        // The user created from the QR is then stored under the PIN, with each step awaited before
        // the next one starts.
        DSSUsersManagerNonQual.createDSSUserWithInitQR("ivanov", "Иванов", qr, null, "Pixel", null, created);
        UserResult stored = new UserResult();
        DSSUsersManagerNonQual.store(created.await(), "ivanov", pin, stored);
        stored.await();
        // Returns the user as read back from storage, not the object that store returned.
        return DSSUsersManager.listStorage().get(0);
    }

    static DSSOperation[] listOperations(DSSUser user) {
        AtomicReference<Object> list = new AtomicReference<>();
        DSSOperationsManager.getOperationsList(user, null, null, new ru.zaltevio.mydss.sdk.v2.utils.DSSOperationsNetworkCallback() {
            @Override public void success(DSSOperation[] operations) { list.set(operations); }
            @Override public void error(DSSNetworkError error) { list.set(error); }
        });
        await(() -> list.get() != null);
        assertTrue(describe(list.get()), list.get() instanceof DSSOperation[]);
        return (DSSOperation[]) list.get();
    }

    /**
     * Resets the SDK's options and instance so the next test's init starts fresh; each step is
     * guarded in case setup stopped before it was reached.
     */
    static void shutdown(DssServer server) {
        DSSUsersManager.clearOptions();
        if (MyDss.getInstance() != null) MyDss.getInstance().destroy();
        if (server != null) server.stop();
    }

    /** Runs the main looper (where AsyncTask results arrive) until done, at most 60 s. */
    static void await(BooleanSupplier done) {
        // The 60 s deadline is checked only after an idle and a failed check, so a condition met
        // by the last idle still passes.
        long end = System.currentTimeMillis() + 60000;
        while (!done.getAsBoolean()) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            try {
                // The sleep gives background threads time to post their results between idles.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Types digits on the SDK's number keyboard of the activity. */
    static void typeDigits(Activity activity, String digits) {
        int[] keys = {R.id.dsssdk_key0, R.id.dsssdk_key1, R.id.dsssdk_key2, R.id.dsssdk_key3, R.id.dsssdk_key4,
                R.id.dsssdk_key5, R.id.dsssdk_key6, R.id.dsssdk_key7, R.id.dsssdk_key8, R.id.dsssdk_key9};
        for (char c : digits.toCharArray()) {
            // c - '0' gives the key's index, so '7' presses keys[7]; a non-digit character falls
            // outside the array.
            activity.findViewById(keys[c - '0']).performClick();
            // Idles after each press so the screen takes the digits one at a time and in order.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Waits for the SDK to start an activity of the type, then creates it. */
    static <T extends Activity> T awaitActivity(Class<T> type) {
        AtomicReference<Intent> found = new AtomicReference<>();
        await(() -> {
            Intent i;
            // Takes started intents off the queue in order; intents for other activities are
            // removed and dropped.
            while ((i = shadowOf(app()).getNextStartedActivity()) != null) {
                if (i.getComponent().getClassName().equals(type.getName())) {
                    found.set(i);
                    return true;
                }
            }
            return false;
        });
        // The activity is created and set up with the found intent, because Robolectric records
        // started activities but does not launch them.
        return Robolectric.buildActivity(type, found.get()).setup().get();
    }

    /**
     * Waits for the scanner screen; its camera (the shadow camera) then shows the text as a QR code, one frame each time
     * the scanner asks for one, until the scanner takes the code and closes. As a hand-held camera, each frame sees the
     * code from another distance, and after a round of distances turned by a quarter: ZXing's detector misses some
     * codes in a sharp frame at one scale (it takes a false finder pattern), and the scanner then asks for the next frame.
     */
    static void scanWithCamera(String text) throws Exception {
        android.hardware.Camera.CameraInfo back = new android.hardware.Camera.CameraInfo();
        back.facing = android.hardware.Camera.CameraInfo.CAMERA_FACING_BACK;
        // A back camera is registered and the camera permission is granted before the scanner
        // opens, so that it has a camera to open.
        org.robolectric.shadows.ShadowCamera.addCameraInfo(0, back);
        shadowOf(app()).grantPermissions(android.Manifest.permission.CAMERA);
        UIScannerActivity scanner = awaitActivity(UIScannerActivity.class);
        // surfaceCreated is called by hand to start the scanner's camera, which is read from the
        // scanner right after.
        scanner.surfaceCreated(((android.view.SurfaceView) scanner.findViewById(R.id.dsssdk_preview)).getHolder());
        android.hardware.Camera camera = openedCamera(scanner);
        android.hardware.Camera.Size size = camera.getParameters().getPreviewSize();
        // the scanner's pending request for a frame (the shadow camera keeps a one-shot callback after its frame)
        java.lang.reflect.Field asked = org.robolectric.shadows.ShadowCamera.class.getDeclaredField("previewCallback");
        asked.setAccessible(true);
        org.robolectric.shadows.ShadowCamera shadow = shadowOf(camera);
        // At most 4 × 6 = 24 frames: every distance in each of four rotations.
        for (int shot = 0; shot < 4 * CAMERA_DISTANCES.length; shot++) {
            // Waits until the scanner asks for a frame or starts closing.
            await(() -> scanner.isFinishing() || request(asked, shadow) != null);
            if (scanner.isFinishing()) return;
            android.hardware.Camera.PreviewCallback callback = request(asked, shadow);
            asked.set(shadow, null); // a one-shot callback gets one frame
            callback.onPreviewFrame(frame(text, shot, size.width, size.height), camera);
        }
        // If every frame has been used up, the scanner must still close.
        await(scanner::isFinishing);
    }

    private static android.hardware.Camera.PreviewCallback request(java.lang.reflect.Field asked, Object shadow) {
        try {
            return (android.hardware.Camera.PreviewCallback) asked.get(shadow);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Reaches the platform Camera through the scanner's private cameraManager field, then that
     * manager's camera field, whose object gives it through getCamera.
     */
    private static android.hardware.Camera openedCamera(UIScannerActivity scanner) throws Exception {
        java.lang.reflect.Field managerField = UIScannerActivity.class.getDeclaredField("cameraManager");
        managerField.setAccessible(true);
        CameraManager manager = (CameraManager) managerField.get(scanner);
        java.lang.reflect.Field cameraField = CameraManager.class.getDeclaredField("camera");
        cameraField.setAccessible(true);
        Object open = cameraField.get(manager);
        java.lang.reflect.Method getCamera = open.getClass().getMethod("getCamera");
        getCamera.setAccessible(true);
        return (android.hardware.Camera) getCamera.invoke(open);
    }

    /** The code's side in a frame 480 high, shot by shot. */
    private static final int[] CAMERA_DISTANCES = {480, 240, 360, 200, 300, 420};

    /** A camera preview frame (NV21) whose brightness plane shows the text as a QR code, as the shot sees it. */
    private static byte[] frame(String text, int shot, int width, int height) throws Exception {
        // Scales the side to the preview's short edge: in a 640×480 preview, shot 1 gives 240 ×
        // 480 / 480 = 240; in 1280×720, shot 0 gives 480 × 720 / 480 = 720.
        int side = CAMERA_DISTANCES[shot % CAMERA_DISTANCES.length] * Math.min(width, height) / 480;
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
        // n is the width QRCodeWriter actually produced; left and top centre it, so a side of 240
        // in 640×480 gives left 200 and top 120.
        int n = m.getWidth(), left = (width - n) / 2, top = (height - n) / 2;
        // NV21 holds width × height brightness bytes and half as many colour bytes, hence 3/2;
        // filling with 255 makes the background white.
        byte[] yuv = new byte[width * height * 3 / 2];
        java.util.Arrays.fill(yuv, (byte) 255);
        for (int y = 0; y < n; y++)
            for (int x = 0; x < n; x++) {
                int sx = x, sy = y;
                // shot / 6 % 4 quarter turns: shots 0–5 get none, 6–11 one, 12–17 two and 18–23
                // three; each turn reads the pixel from (n − 1 − sy, sx).
                for (int turn = 0; turn < shot / CAMERA_DISTANCES.length % 4; turn++) {
                    int t = sx;
                    sx = n - 1 - sy;
                    sy = t;
                }
                // A dark module sets brightness 0; only the brightness plane is written.
                if (m.get(sx, sy)) yuv[(top + y) * width + left + x] = 0;
            }
        return yuv;
    }

    /**
     * Gives an error's type and message for assertion texts; anything else prints through
     * String.valueOf, so null prints as "null".
     */
    static String describe(Object o) {
        if (o instanceof DSSError) return "DSSError " + ((DSSError) o).getType() + " " + ((DSSError) o).getMessage();
        if (o instanceof DSSNetworkError) return "DSSNetworkError " + ((DSSNetworkError) o).getType() + " " + ((DSSNetworkError) o).getMessage();
        return String.valueOf(o);
    }

    /** A user callback that keeps what came back. */
    static final class UserResult implements DSSUserCallback {
        /**
         * success and both error overloads write to this one reference; await tells them apart by
         * type.
         */
        final AtomicReference<Object> value = new AtomicReference<>();
        @Override public void success(DSSUser user) { value.set(user); }
        @Override public void error(DSSError error) { value.set(error); }
        @Override public void error(DSSNetworkError error) { value.set(error); }

        /**
         * Waits until any callback arrives, then fails with the error's description unless it was
         * a user.
         */
        DSSUser await() {
            DssTestSupport.await(() -> value.get() != null);
            assertTrue(describe(value.get()), value.get() instanceof DSSUser);
            return (DSSUser) value.get();
        }
    }
}
