/*
 * Answers device questions through static lookups that take a Context where one is needed and
 * return null or false when it is null. The serial falls back to the Android ID, so callers get a
 * per-device string whenever the platform withholds the serial. The MAC and IMEI lookups always
 * return the same marker. The feature checks ask the package manager, and the root check looks
 * only at build tags and fixed file paths.
 */
package ru.taltavia.faktura.multibank.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import java.io.File;

/**
 * Facts about the device that the bank's server is told at sign-in.
 */
public class SystemInformation {

	/**
	 * The one marker returned for every value the app may not read.
	 */
	private static final String UNKNOWN = "unknown";

	@SuppressLint("HardwareIds")
	public static String getBuildSerial(Context context) {
		String serial = Build.SERIAL;
		// When the platform reports no serial or its own unknown marker, the Android ID is
		// returned instead, which is null when the context is null.
		return serial == null || Build.UNKNOWN.equals(serial) ? getDeviceAndroidId(context) : serial;
	}

	@SuppressLint("HardwareIds")
	public static String getDeviceAndroidId(Context context) {
		return context == null ? null : Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/**
	 * The apps may not read the MAC address on current Android versions: a fixed unknown value.
	 */
	public static String getDeviceMacAddress(Context context) {
		return UNKNOWN;
	}

	/**
	 * The apps may not read the IMEI on current Android versions: a fixed unknown value.
	 */
	public static String getDeviceInternationalMobileEquipmentIdentity(Context context) {
		return UNKNOWN;
	}

	public static boolean isHceAvailable(Context context) {
		// A null context gives false instead of throwing.
		return context != null && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_NFC_HOST_CARD_EMULATION);
	}

	public static boolean isCamerasAvailable(Context context) {
		// A null context gives false instead of throwing.
		return context != null && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
	}

	/**
	 * A su binary in one of the usual places, or a test-keys build.
	 */
	public static boolean checkDeviceIsRooted() {
		String tags = Build.TAGS;
		if (tags != null && tags.contains("test-keys")) {
			return true;
		}
		// The first path that exists ends the search. Only the file's existence is checked, not
		// whether it can be run.
		for (String path : new String[]{"/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/app/Superuser.apk"}) {
			if (new File(path).exists()) {
				return true;
			}
		}
		return false;
	}
}
