package ru.taltavia.faktura.multibank.start;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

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

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * The program's start under Robolectric: starts the stand-in servers, lets Robolectric create the
 * manifest's application, launches the manifest's launcher activity and runs the steps of the file
 * named by the property "steps" (standard input without it), saving pictures into the folder named by
 * "screens". Started by {@link #main} (mvn -Pstart, see START.md).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

	public static void main(String[] args) {
		Result result = JUnitCore.runClasses(AppStart.class);
		for (Failure failure : result.getFailures()) {
			Throwable cause = failure.getException();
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

	/**
	 * Starts each stand-in server that is in the build and points the app's address setting at it.
	 */
	public static void startServers() throws Exception {
		serve("stubs.bank.BankServer", "ru.taltavia.faktura.network.request.Request", "setBaseUrl");
	}

	private static void serve(String server, String setting, String setter) throws Exception {
		Class<?> type;
		Class<?> settings;
		try {
			type = Class.forName(server);
			settings = Class.forName(setting);
		} catch (ClassNotFoundException e) {
			System.out.println("(" + e.getMessage() + " is not in the build: " + server + " not started)");
			return;
		}
		Object running = type.getMethod("start", int.class).invoke(null, 0);
		String url = (String) type.getMethod("getBaseUrl").invoke(running);
		settings.getMethod(setter, String.class).invoke(null, url);
		System.out.println(type.getSimpleName() + " at " + url);
	}

	@Test
	public void start() throws Exception {
		String path = System.getProperty("steps");
		List<String[]> steps;
		try (Reader in = new InputStreamReader(path == null ? System.in : new FileInputStream(path), StandardCharsets.UTF_8)) {
			steps = Steps.parse(in);
		}
		startServers();
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		if (launch == null) {
			throw new AssertionError("src/main/AndroidManifest.xml names no launcher activity (action MAIN, category LAUNCHER)");
		}
		Class<? extends Activity> launcher;
		try {
			launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		} catch (ClassNotFoundException e) {
			throw new AssertionError("the manifest's launcher activity " + e.getMessage() + " is not in the build");
		}
		File screens = new File(System.getProperty("screens", "target/screens"));
		new Steps(Robolectric.buildActivity(launcher, launch).setup(), screens).run(steps);
	}
}
