/*
 * Gathers application, key and device details sent to the server, either written straight into a
 * network Request or collected into a string map. addConstantAppInfo adds key-based registration
 * fields and then calls addVariableAppInfo for the device fields. getParameters builds the same
 * set as a map, choosing between registration fields and the stored instance id from Session.
 * getLocationParameters supplies the last known location as a separate map.
 */
package ru.taltavia.faktura.multibank.api.datadroid;

import android.content.Context;
import android.location.Location;
import android.os.Build;
import android.security.keystore.KeyProperties;
import android.text.TextUtils;
import android.util.Base64;

import java.util.HashMap;
import java.util.Map;

import ru.taltavia.faktura.multibank.BuildConfig;
import ru.taltavia.faktura.multibank.api.fcm.FcmRegisterHelper;
import ru.taltavia.faktura.multibank.datamanager.KeyStoreGeneration;
import ru.taltavia.faktura.multibank.datamanager.Session;
import ru.taltavia.faktura.multibank.util.FakturaApp;
import ru.taltavia.faktura.multibank.util.SystemInformation;
import ru.taltavia.faktura.network.exception.DataException;
import ru.taltavia.faktura.network.request.Request;
import ru.taltavia.faktura.security.KeyStoreClient;
import ru.taltavia.faktura.utils.CoreApp;

public class LoginParametersHelper {

	/**
	 * Both the Request path and the map path take the stage from here, so they always report the
	 * same value.
	 */
	private static String getApplicationStage() {
		return "production";
	}

	public static void addConstantAppInfo(Request request) throws DataException {
		try {
			final Context context = CoreApp.getAppContext();
			// The key is generated before its public half is read and encoded on the next step.
			KeyStoreGeneration.generate(context, "app.key", "public", "12345", KeyProperties.KEY_ALGORITHM_RSA);
			request.appendParameter("publicKey",
					Base64.encodeToString(KeyStoreClient.getAppPublicKey().getEncoded(), Base64.DEFAULT));
			request.appendParameter("applicationId", BuildConfig.APPLICATION_ID);
			request.appendParameter("applicationStage", getApplicationStage());
			request.appendParameter("deviceId", SystemInformation.getBuildSerial(context));
			// The device fields are appended after the key-based ones, so a single call adds the
			// full set.
			addVariableAppInfo(request);
		} catch (Exception e) {
			FakturaApp.crashlytics.recordException(e);
			e.printStackTrace();
			throw new DataException(KeyStoreClient.KEY_GENERATION_ERROR, e);
		}
	}

	/**
	 * Adds only device and environment fields with no key material, and declares no checked
	 * exception.
	 */
	public static void addVariableAppInfo(Request request) {
		final Context context = CoreApp.getAppContext();
		request.appendParameter("applicationCode", FakturaApp.getApplicationCode());
		request.appendParameter("deviceType", "android");
		final String osId = SystemInformation.getDeviceAndroidId(context);
		// TextUtils.isEmpty covers both null and "", so this parameter is never empty; a missing
		// id is sent as "unknown".
		request.appendParameter("osId", TextUtils.isEmpty(osId) ? "unknown" : osId);
		request.appendParameter("deviceName", Build.MODEL);
		// Passed here as an int; getParameters converts the same value with String.valueOf.
		request.appendParameter("osVersion", Build.VERSION.SDK_INT);
		request.appendParameter("vendor", Build.MANUFACTURER);
		request.appendParameter("model", Build.BOARD);
		request.appendParameter("wifiMacAddress", SystemInformation.getDeviceMacAddress(context));
		request.appendParameter("imei", SystemInformation.getDeviceInternationalMobileEquipmentIdentity(context));
		request.appendParameter("hasHceModule", SystemInformation.isHceAvailable(context));
		request.appendParameter("root", SystemInformation.checkDeviceIsRooted());
		request.appendParameter("pushEnabled", FcmRegisterHelper.pushEnabled(context));
	}

	public static Map<String, String> getParameters() {
		final HashMap<String, String> params = new HashMap<>();
		final Context context = CoreApp.getAppContext();
		// With no stored instance id, the four registration fields are sent; otherwise instanceId
		// is sent in their place. For example, an empty id yields publicKey, applicationId,
		// applicationStage and deviceId, and no instanceId key.
		if (TextUtils.isEmpty(Session.getInstanceId())) {
			try {
				KeyStoreGeneration.generate(context, "app.key", "public", "12345", KeyProperties.KEY_ALGORITHM_RSA);
				params.put("publicKey",
						Base64.encodeToString(KeyStoreClient.getAppPublicKey().getEncoded(), Base64.DEFAULT));
				params.put("applicationId", BuildConfig.APPLICATION_ID);
				params.put("applicationStage", getApplicationStage());
				params.put("deviceId", SystemInformation.getBuildSerial(context));
			} catch (Exception e) {
				FakturaApp.crashlytics.recordException(e);
				e.printStackTrace();
			}
		} else {
			params.put("instanceId", Session.getInstanceId());
		}
		// From here on, the fields match those of addVariableAppInfo and are added in both
		// branches.
		params.put("applicationCode", FakturaApp.getApplicationCode());
		params.put("deviceType", "android");
		String osId = SystemInformation.getDeviceAndroidId(context);
		params.put("osId", TextUtils.isEmpty(osId) ? "unknown" : osId);
		params.put("deviceName", Build.MODEL);
		// Map values must be strings, so numbers and booleans are converted; an SDK level of 30
		// becomes "30".
		params.put("osVersion", String.valueOf(Build.VERSION.SDK_INT));
		params.put("vendor", Build.MANUFACTURER);
		params.put("model", Build.BOARD);
		params.put("wifiMacAddress", SystemInformation.getDeviceMacAddress(context));
		params.put("imei", SystemInformation.getDeviceInternationalMobileEquipmentIdentity(context));
		params.put("hasHceModule", String.valueOf(SystemInformation.isHceAvailable(context)));
		params.put("root", String.valueOf(SystemInformation.checkDeviceIsRooted()));
		params.put("pushEnabled", String.valueOf(FcmRegisterHelper.pushEnabled(context)));
		return params;
	}

	public static Map<String, String> getLocationParameters() {
		final HashMap<String, String> params = new HashMap<>();
		// When no location is known, an empty map is returned rather than null.
		final Location location = FakturaApp.getLastKnownLocation();
		if (location != null) {
			params.put("latitude", String.valueOf(location.getLatitude()));
			params.put("longitude", String.valueOf(location.getLongitude()));
			params.put("accuracy", String.valueOf(location.getAccuracy()));
		}
		return params;
	}
}
