/*
 * Runs the app as a program under Robolectric. main runs the start test through JUnit and turns
 * its failures into messages and an exit code. The test reads steps from a file or standard input,
 * gives the device a fingerprint sensor if any step is "finger", and may set an application code.
 * launch then prepares the device, starts BankServer and DssServer and opens the manifest's
 * launcher activity, on which Steps runs the steps and saves pictures. fingerprintSensor must be
 * set before device reads it, and device runs before the servers and the activity.
 */
package ru.taltavia.faktura.multibank.start;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.hardware.Camera;
import android.hardware.fingerprint.FingerprintManager;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowFingerprintManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.List;

import ru.taltavia.faktura.multibank.util.FakturaApp;
import ru.taltavia.faktura.network.request.Request;
import stubs.bank.BankServer;
import stubs.dss.DssServer;
import stubs.keystore.AndroidKeyStoreProvider;

/**
 * The program's start under Robolectric: starts the stand-in servers, lets Robolectric create the
 * manifest's application, launches the manifest's launcher activity and runs the steps of the file
 * named by the property "steps" (standard input without it), saving pictures into the folder named by
 * "screens". Started by {@link #main} (mvn -Pstart, see README.md, "Start the app").
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "+w360dp-h640dp-xhdpi")
public class AppStart {

	public static void main(String[] args) {
		// runClasses runs the test in its own Robolectric environment and collects the failures
		// instead of throwing them.
		Result result = JUnitCore.runClasses(AppStart.class);
		for (Failure failure : result.getFailures()) {
			Throwable cause = failure.getException();
			// Walks the cause chain down to its root, stopping early at a ClassNotFoundException
			// so that a class missing from the build is reported in one line. Other failures print
			// the assertion's message or the whole trace.
			while (cause.getCause() != null && !(cause instanceof ClassNotFoundException)) {
				cause = cause.getCause();
			}
			if (cause instanceof ClassNotFoundException) {
				System.err.println("START FAILED: a class that src/main/AndroidManifest.xml names is not in the build: " + cause.getMessage());
			} else {
				System.err.println(failure.getException() instanceof AssertionError ? "START FAILED: " + failure.getMessage() : failure.getTrace());
			}
		}
		// Robolectric leaves threads that would keep the JVM alive
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	/** The signing server of this start: its operator console for the jobs' tests (Kinit codes, operations). */
	public static DssServer signing;

	/** Whether the device has a fingerprint sensor with an enrolled finger (the start gives it one when the steps use "finger"). */
	public static boolean fingerprintSensor;

	/**
	 * Starts the stand-in servers on this machine and points the app at them: the bank server through
	 * the base address of its requests (the Retrofit API follows it); the signing server's address
	 * reaches the SDK in the codes that its operator console under /admin/ issues.
	 */
	public static void startServers() throws Exception {
		// Port 0 takes a free port, and Request's base URL is set before the launcher can send its
		// first request.
		BankServer bank = BankServer.start(0);
		Request.setBaseUrl(bank.getBaseUrl());
		// The DssServer is kept in signing so that code running steps can reach its console.
		DssServer dss = signing = new DssServer().start();
		System.out.println("bank server " + bank.getBaseUrl() + ", signing server " + dss.url() + " (console " + dss.url() + "/admin/)");
	}

	/**
	 * What a device has and Robolectric lacks: its Android id (the app sends it as the device's id),
	 * the hardware key store, the CSP's native bridge (built with the other native stand-ins), a back
	 * camera, the fingerprint sensor when asked for, and the content providers that the manifest
	 * declares, created as the process starts.
	 */
	private static void device() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Robolectric has no ANDROID_ID, and the app sends this value as the device's id.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5e1f0c0a2b3d4e6f");
		AndroidKeyStoreProvider.install();
		// cspjni.path is pointed at the JVM's library path, where the native bridge is looked up.
		System.setProperty("cspjni.path", System.getProperty("java.library.path"));
		Camera.CameraInfo back = new Camera.CameraInfo();
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		ShadowCamera.addCameraInfo(0, back);
		FingerprintManager fingerprints = (FingerprintManager) app.getSystemService(Context.FINGERPRINT_SERVICE);
		ShadowFingerprintManager sensor = Shadow.extract(fingerprints);
		// The sensor and one enrolled finger exist only when fingerprintSensor was set; otherwise
		// there is no hardware and there are no fingers.
		sensor.setIsHardwareDetected(fingerprintSensor);
		sensor.setDefaultFingerprints(fingerprintSensor ? 1 : 0);
		ProviderInfo[] providers = app.getPackageManager().getPackageInfo(app.getPackageName(),
				PackageManager.GET_PROVIDERS | PackageManager.GET_META_DATA).providers;
		// providers is null when the manifest declares none; an empty array lets the loop run zero
		// times.
		providers = providers == null ? new ProviderInfo[0] : providers;
		// the higher initOrder first, as the system creates them
		java.util.Arrays.sort(providers, (a, b) -> Integer.compare(b.initOrder, a.initOrder));
		for (ProviderInfo provider : providers) {
			// An authority may list several names separated by ';', and the first is enough to
			// find the provider. A provider that already exists is only released; otherwise it is
			// built from its class name and created with its ProviderInfo.
			ContentProviderClient created = app.getContentResolver().acquireContentProviderClient(provider.authority.split(";")[0]);
			if (created != null) {
				created.close();
			} else {
				Robolectric.buildContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class)).create(provider);
			}
		}
	}

	@Test
	public void start() throws Exception {
		// An empty steps property means reading from standard input.
		String path = System.getProperty("steps", "");
		List<String[]> steps;
		try (Reader in = new InputStreamReader(path.isEmpty() ? System.in : new FileInputStream(path), StandardCharsets.UTF_8)) {
			steps = Steps.parse(in);
		}
		for (String[] step : steps) {
			// A "finger" step anywhere turns the sensor on before launch calls device.
			fingerprintSensor |= step[0].equals("finger");
		}
		// another bank's build, as far as the code picks its screens by the application code (the app's test screen sets it so)
		String code = System.getProperty("applicationCode", "");
		if (!code.isEmpty()) {
			FakturaApp.setApplicationCode(code);
		}
		// Pictures go to target/screens unless the screens property names another folder.
		launch(new File(System.getProperty("screens", "target/screens"))).run(steps);
	}

	/**
	 * As the start does: the servers, then the manifest's launcher activity; the jobs' tests run their
	 * steps on what this returns (Robolectric has already created the application).
	 */
	public static Steps launch(File screens) throws Exception {
		// Device state comes first, then the servers, so both exist before the launcher activity
		// is created.
		device();
		startServers();
		return open(screens);
	}

	/** The manifest's launcher activity, as a tap on the app's icon opens it (the servers already run). */
	public static Steps open(File screens) {
		return new Steps(launcher(), screens);
	}

	/** The launcher activity created and shown. */
	static ActivityController<? extends Activity> launcher() {
		Application app = RuntimeEnvironment.getApplication();
		// Built from the manifest's MAIN/LAUNCHER activity; null means that no such activity is
		// declared.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		if (launch == null) {
			throw new AssertionError("src/main/AndroidManifest.xml names no launcher activity (action MAIN, category LAUNCHER)");
		}
		Class<? extends Activity> launcher;
		try {
			// A launcher class named in the manifest but missing from the build becomes an
			// AssertionError naming it, which main prints after "START FAILED:".
			launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		} catch (ClassNotFoundException e) {
			throw new AssertionError("the manifest's launcher activity " + e.getMessage() + " is not in the build");
		}
		// setup takes the activity through creation, start, resume and visibility, as opening it
		// from the icon would.
		return Robolectric.buildActivity(launcher, launch).setup();
	}
}
