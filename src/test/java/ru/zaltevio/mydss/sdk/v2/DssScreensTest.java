package ru.zaltevio.mydss.sdk.v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicReference;

import ru.zaltevio.mydss.sdk.v2.camera.CameraManager;
import ru.zaltevio.mydss.sdk.v2.utils.DSSError;
import ru.zaltevio.mydss.sdk.v2.utils.DSSInitCallback;
import stubs.dss.DssServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DssScreensTest {

    private DssServer server;

    @Before
    public void setUp() throws Exception {
        server = DssTestSupport.startServer();
    }

    @After
    public void tearDown() {
        DssTestSupport.shutdown(server);
    }

    @Test
    public void qualifiedInitGoesThroughSecurityWarnings() {
        AtomicReference<Object> result = new AtomicReference<>();
        MyDss.init(DssTestSupport.app(), MyDss.RootCertificateType.Development, MyDss.DSS_NO_LOGGING, null, new DSSInitCallback() {
            @Override public void success(MyDss instance) { result.set(instance); }
            @Override public void error(DSSError error) { result.set(error); }
        });
        DssTestSupport.awaitActivity(UISecurityWarningsActivity.class);
        // development mode first, then the missing antivirus; root and spy apps were not found
        AlertDialog dev = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(((TextView) dev.findViewById(R.id.dsssdk_text_warning_message)).getText().toString().contains("тестовым сервером"));
        dev.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog antivirus = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(((TextView) antivirus.findViewById(R.id.dsssdk_text_warning_message)).getText().toString().contains("антивирус"));
        antivirus.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        DssTestSupport.await(() -> result.get() != null);
        assertTrue(DssTestSupport.describe(result.get()), result.get() instanceof MyDss);
    }

    @Test
    public void profileChangesAreAcceptedWithScannedVerificationCode() throws Exception {
        DssTestSupport.initNonQual();
        DSSUser user = DssTestSupport.storedUser(server, "123456");
        String qrText = server.verificationQr(user.getMyDSSKeyID());
        DssTestSupport.UserResult status = new DssTestSupport.UserResult();
        DSSUsersManager.updateStatus(user, status);
        status.await();

        DssTestSupport.UserResult result = new DssTestSupport.UserResult();
        DSSUsersManager.acceptAccountChanges(user, result);
        UIViewProfileActivity profile = DssTestSupport.awaitActivity(UIViewProfileActivity.class);
        assertEquals(2, ((RecyclerView) profile.findViewById(R.id.dsssdk_recyclerView)).getAdapter().getItemCount());
        profile.findViewById(R.id.dsssdk_btn_confirm_profile).performClick();

        // the scanner's camera is the shadow camera; it is given a frame showing the QR code
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        shadowOf(DssTestSupport.app()).grantPermissions(Manifest.permission.CAMERA);
        UIScannerActivity scanner = DssTestSupport.awaitActivity(UIScannerActivity.class);
        scanner.surfaceCreated(((SurfaceView) scanner.findViewById(R.id.dsssdk_preview)).getHolder());
        Camera camera = openedCamera(scanner);
        Camera.Size size = camera.getParameters().getPreviewSize();
        shadowOf(camera).invokePreviewCallback(frame(qrText, size.width, size.height));

        result.await();
        assertEquals("Active", server.deviceState(user.getMyDSSKeyID()));
    }

    @Test
    public void loaderShowsWhileOperationLoads() throws Exception {
        DssTestSupport.initNonQual();
        DSSUser user = DssTestSupport.storedUser(server, "123456");
        server.addOperation(user.getMyDSSKeyID(), "Платёж", "Оплата", "Payment");
        DSSOperationsManager.confirmOperation(user, DssTestSupport.listOperations(user)[0], DSSOperationsManager.SignMode.Online, false, false, null);

        UILoaderActivity loader = DssTestSupport.awaitActivity(UILoaderActivity.class);
        assertTrue(loader.findViewById(R.id.dsssdk_loader_progress).isShown());
        DssTestSupport.awaitActivity(UIViewOperationActivity.class);
        assertTrue(loader.isFinishing());
    }

    private static Camera openedCamera(UIScannerActivity scanner) throws Exception {
        Field managerField = UIScannerActivity.class.getDeclaredField("cameraManager");
        managerField.setAccessible(true);
        CameraManager manager = (CameraManager) managerField.get(scanner);
        Field cameraField = CameraManager.class.getDeclaredField("camera");
        cameraField.setAccessible(true);
        Object open = cameraField.get(manager);
        java.lang.reflect.Method getCamera = open.getClass().getMethod("getCamera");
        getCamera.setAccessible(true);
        return (Camera) getCamera.invoke(open);
    }

    /** A camera preview frame (NV21) whose brightness plane shows the text as a QR code. */
    private static byte[] frame(String text, int width, int height) throws Exception {
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, Math.min(width, height), Math.min(width, height));
        byte[] yuv = new byte[width * height * 3 / 2];
        java.util.Arrays.fill(yuv, (byte) 255);
        for (int y = 0; y < m.getHeight(); y++)
            for (int x = 0; x < m.getWidth(); x++)
                if (m.get(x, y)) yuv[y * width + x] = 0;
        return yuv;
    }
}
