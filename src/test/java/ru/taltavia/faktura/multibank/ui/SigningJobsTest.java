package ru.taltavia.faktura.multibank.ui;

import android.Manifest;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.github.barteksc.pdfviewer.PDFView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;

import ru.taltavia.faktura.multibank.AppProcess;
import ru.taltavia.faktura.multibank.start.AppStart;
import ru.taltavia.faktura.multibank.start.SignIn;
import ru.taltavia.faktura.multibank.start.Steps;
import ru.zaltevio.mydss.sdk.v2.DSSUser;
import ru.zaltevio.mydss.sdk.v2.DSSUsersManager;
import ru.zaltevio.mydss.sdk.v2.MyDss;
import ru.zaltevio.mydss.sdk.v2.R;
import ru.zaltevio.mydss.sdk.v2.UIScannerActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The jobs of signing through the signing SDK, run from the start signed in as ivanov; the bank's
 * operator (the signing server's console) issues the Kinit code and the operations.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "+w360dp-h640dp-xhdpi")
public class SigningJobsTest {
	@Rule
	public TemporaryFolder screens = new TemporaryFolder();

	@After
	public void end() throws Exception {
		AppProcess.end();
		// the signing SDK keeps its instance and users for the process
		for (DSSUser user : DSSUsersManager.listStorage()) DSSUsersManager.delete(user);
		MyDss.getInstance().destroy();
	}

	/** Signed in, the documents to sign with a signing user that the client registers with the bank's Kinit code. */
	private Steps registered() throws Exception {
		Steps app = SignIn.mainPage(screens.getRoot()).does("click profileOrBackButton\nwait 500\nclick Документы\nwait 1000");
		backCamera();
		app.does("click dss_register\nwait 300");
		scan((UIScannerActivity) app.activity(), AppStart.signing.kinitQr("Иванов", null));
		return app.does("wait 2000");
	}

	/** The operator gives the registered user an operation; the client opens the list again and the operation. */
	private static Steps operation(Steps app, String caption) {
		AppStart.signing.addOperation(DSSUsersManager.listStorage().get(0).getMyDSSKeyID(), caption,
				"Залог автомобиля по кредиту", "Dogovor zaloga 7");
		return app.does("back\nwait 500\nclick Документы\nwait 2000\nclick " + caption + "\nwait 500\nclick sign_doc_button\nwait 2000");
	}

	@Test
	public void aSigningUserRegistersAndConfirmsTheBanksOperation() throws Exception {
		Steps app = registered();
		assertEquals(1, DSSUsersManager.listStorage().size());
		assertTrue(app.texts().toString(), app.texts().contains("#title_signed Добавлено устройство robolectric"));
		assertFalse(app.texts().toString(), app.texts().contains("#dss_register Подключить электронную подпись"));

		operation(app, "Договор залога № 7");
		assertEquals("UIViewOperationActivity", app.activity().getClass().getSimpleName());
		app.does("click dsssdk_ic_menu\nwait 300\nclick Исходный документ\nwait 2000");
		PDFView pdf = first(app.activity().getWindow().getDecorView(), PDFView.class);
		assertTrue(pdf != null && pdf.isShown());
		app.does("back\nwait 500\nclick dsssdk_btn_confirm_operation\nwait 2000");
		assertEquals("SignDocumentSuccessFragment", app.screenName());
		assertTrue(app.texts().toString(), app.texts().contains("#sign_doc_success_name Договор залога № 7"));

		// the next operation waits for its own confirmation
		operation(app.does("back\nwait 500"), "Договор залога № 8");
		assertEquals("UIViewOperationActivity", app.activity().getClass().getSimpleName());
		app.does("click dsssdk_btn_confirm_operation\nwait 2000");
		assertTrue(app.texts().toString(), app.texts().contains("#sign_doc_success_name Договор залога № 8"));
	}

	@Test
	public void aWrongCodeRegistersNoOneAndADeclinedOperationLeavesTheList() throws Exception {
		Steps app = SignIn.mainPage(screens.getRoot()).does("click profileOrBackButton\nwait 500\nclick Документы\nwait 1000");
		backCamera();
		app.does("click dss_register\nwait 300");
		scan((UIScannerActivity) app.activity(), "CODE-OF-ANOTHER-BANK");
		app.does("wait 1000");
		assertEquals("DocumentsForSignFragment", app.screenName());
		assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("CODE-OF-ANOTHER-BANK"));
		assertTrue(app.texts().toString(), app.texts().contains("#dss_register Подключить электронную подпись"));
		assertEquals(0, DSSUsersManager.listStorage().size());

		app.does("click dss_register\nwait 300");
		scan((UIScannerActivity) app.activity(), AppStart.signing.kinitQr("Иванов", null));
		operation(app.does("wait 2000"), "Договор поручительства № 3").does("click dsssdk_btn_decline_operation\nwait 2000");
		assertEquals("DocumentsForSignFragment", app.screenName());
		assertFalse(app.texts().toString(), app.texts().contains("#title_signed Договор поручительства № 3"));
	}

	/** The device's back camera, allowed. */
	private static void backCamera() {
		Camera.CameraInfo back = new Camera.CameraInfo();
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		ShadowCamera.addCameraInfo(0, back);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
	}

	/** The camera of the SDK's scanner sees the QR code of the text, a frame at each distance, until the scanner reads it. */
	private static void scan(UIScannerActivity scanner, String text) throws Exception {
		scanner.surfaceCreated(((SurfaceView) scanner.findViewById(R.id.dsssdk_preview)).getHolder());
		Object manager = field(UIScannerActivity.class, "cameraManager").get(scanner);
		Object open = field(manager.getClass(), "camera").get(manager);
		Method getCamera = open.getClass().getMethod("getCamera");
		getCamera.setAccessible(true);
		Camera camera = (Camera) getCamera.invoke(open);
		Camera.Size size = camera.getParameters().getPreviewSize();
		Field asked = field(ShadowCamera.class, "previewCallback");
		ShadowCamera shadow = shadowOf(camera);
		int[] sides = {480, 240, 360, 200, 300, 420};
		for (int shot = 0; shot < 4 * sides.length && !scanner.isFinishing(); shot++) {
			long end = System.currentTimeMillis() + 10000;
			while (asked.get(shadow) == null && !scanner.isFinishing() && System.currentTimeMillis() < end) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(10);
			}
			Camera.PreviewCallback callback = (Camera.PreviewCallback) asked.get(shadow);
			if (callback == null) break;
			asked.set(shadow, null);
			callback.onPreviewFrame(frame(text, sides[shot % sides.length] * Math.min(size.width, size.height) / 480,
					size.width, size.height), camera);
		}
	}

	private static <T extends View> T first(View view, Class<T> type) {
		if (type.isInstance(view)) return type.cast(view);
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = first(((ViewGroup) view).getChildAt(i), type);
				if (found != null) return found;
			}
		return null;
	}

	private static Field field(Class<?> type, String name) throws NoSuchFieldException {
		Field f = type.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	/** A preview frame (NV21) whose brightness plane shows the text's QR code in its middle. */
	private static byte[] frame(String text, int side, int width, int height) throws Exception {
		BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
		int n = m.getWidth(), left = (width - n) / 2, top = (height - n) / 2;
		byte[] yuv = new byte[width * height * 3 / 2];
		Arrays.fill(yuv, (byte) 255);
		for (int y = 0; y < n; y++)
			for (int x = 0; x < n; x++)
				if (m.get(x, y)) yuv[(top + y) * width + left + x] = 0;
		return yuv;
	}
}
