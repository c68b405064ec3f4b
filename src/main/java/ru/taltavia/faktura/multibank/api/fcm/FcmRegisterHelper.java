/*
 * Handles push registration: it checks for Google Play services, fetches the Firebase push token,
 * and keeps that token in the app's key preferences. It also forwards local-notification requests
 * to MyFcmListenerService. register blocks until the token task finishes, so callers run it off
 * the main thread. The token is then saved with storeRegistrationId, read back with
 * getRegistrationId and removed with clearRegistrationId, all under the single key REGULAR_REG_ID.
 */
package ru.taltavia.faktura.multibank.api.fcm;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import java.util.concurrent.ExecutionException;

import ru.taltavia.faktura.multibank.R;
import ru.taltavia.faktura.multibank.datamanager.BanksHelper;
import ru.taltavia.faktura.multibank.model.BankInfo;
import ru.taltavia.faktura.multibank.util.FakturaApp;
import ru.taltavia.faktura.multibank.util.analytics.Analytics;
import ru.taltavia.faktura.network.exception.ConnectionException;
import ru.taltavia.faktura.utils.FakturaLog;

public class FcmRegisterHelper {

	private static final String TAG = FcmRegisterHelper.class.getSimpleName();

	/**
	 * Ключ, по которому хранится идентификатор регистрации для push-уведомлений.
	 */
	private static final String REGULAR_REG_ID = "regular_reg_id";
	public static final String TEST_PUSH_ENABLED_KEY = "test_pek";
	/**
	 * Request code handed to the Play services error dialog; the activity gets it back as the
	 * result code when the user finishes the resolution flow.
	 */
	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

	/**
	 * The reminder is posted only when a bank is selected and that bank allows notification
	 * registration; otherwise the call does nothing.
	 */
	public static void sendLocalNotification(Context context) {
		BankInfo info = BanksHelper.getSelectedBank();
		if (context != null && info != null && info.mayRegisterForNotifications()) {
			String text = context.getString(R.string.local_notification_text);
			MyFcmListenerService.sendLocalNotification(context, text);
		}
	}

	/**
	 * Unlike the overload above, this one skips the bank check and posts any string resource the
	 * caller names.
	 */
	public static void sendLocalNotification(Context context, int textId) {
		if (context != null) {
			MyFcmListenerService.sendLocalNotification(context, context.getString(textId));
		}
	}

	/**
	 * Returns true only on SUCCESS. For other results it shows the platform's fix-it dialog when
	 * the user can resolve the problem, or logs and records "gps_not_supported" when the user
	 * cannot, and returns false in both cases. A null activity returns false before any check.
	 */
	public static boolean checkPlayServices(Activity activity) {
		if (activity == null) {
			return false;
		}
		GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
		int resultCode = googleApiAvailability.isGooglePlayServicesAvailable(activity);

		if (resultCode != ConnectionResult.SUCCESS) {
			if (googleApiAvailability.isUserResolvableError(resultCode)) {
				googleApiAvailability.getErrorDialog(activity, resultCode,
						PLAY_SERVICES_RESOLUTION_REQUEST).show();
			} else {
				FakturaLog.e(TAG, "This device is not supported.");
				Analytics.logEvent("gps_not_supported");
			}
			return false;
		}

		return true;
	}

	/**
	 * Push counts as enabled exactly when Play services report SUCCESS; no dialog is shown, unlike
	 * checkPlayServices.
	 */
	public static boolean pushEnabled(Context context) {
		return checkPlayServicesAvailable(context);
	}

	public static boolean checkPlayServicesAvailable(Context context) {
		GoogleApiAvailability availability = GoogleApiAvailability.getInstance();
		int resultCode = availability.isGooglePlayServicesAvailable(context);
		return resultCode == ConnectionResult.SUCCESS;
	}

	/**
	 * Получаем pushId
	 *
	 * @throws ConnectionException не удалось получить push id
	 */
	public static String register() throws ConnectionException {
		// Tasks.await blocks the calling thread until the instance ID task completes or fails.
		try {
			InstanceIdResult result = Tasks.await(FirebaseInstanceId.getInstance().getInstanceId());
			// A null result is turned into the same ConnectionException as a failed task, so
			// callers handle one exception type.
			if (result == null) {
				FakturaApp.crashlytics.recordException(new RuntimeException("Error DROID-10274 : result == null ..."));
				throw new ConnectionException(R.string.get_registration_id_error, null);
			}
			String regId = result.getToken();
			FakturaLog.d(TAG, "Device registered, registration ID=" + regId);
			return regId;
		} catch (ExecutionException | InterruptedException e) {
			FakturaApp.crashlytics.recordException(e);
			FakturaLog.e(TAG, "Error :" + e.getMessage());
			FakturaApp.crashlytics.recordException(e);
			throw new ConnectionException(R.string.get_registration_id_error, e);
		}
	}

	/**
	 * apply writes to disk in the background, but getRegistrationId sees the new value at once
	 * through the in-memory preferences.
	 */
	public static void storeRegistrationId(String registrationId) {
		FakturaApp.getKeysPrefs().edit()
				.putString(REGULAR_REG_ID, registrationId)
				.apply();
	}

	public static void clearRegistrationId() {
		FakturaApp.getKeysPrefs().edit()
				.remove(REGULAR_REG_ID)
				.apply();
	}

	/**
	 * Returns null when no token has been stored or after clearRegistrationId.
	 */
	public static String getRegistrationId() {
		return FakturaApp.getKeysPrefs().getString(REGULAR_REG_ID, null);
	}
}
