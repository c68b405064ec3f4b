/*
 * Runs actions that need a permission. safeCalledAction runs the host's action or asks with
 * REQUEST_CODE, and the fragment's result callback must pass the answer to
 * onRequestPermissionsResult. That method runs the action when the permission is granted, and
 * always runs it for SOFT_REQUEST_CODE. Every refusal under REQUEST_CODE sets a stored flag
 * meaning only the settings are left. Separately, per-type counters and timestamps in the
 * preferences limit how often a permission is suggested, and requestLocation stores the newest
 * known location.
 */
package ru.taltavia.faktura.multibank.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import ru.taltavia.faktura.multibank.model.PermissionType;

/**
 * Runs actions that need a permission: asks for it when needed and goes on when it is given.
 */
public class PermissionUtils {

	/** the request code of an action that waits for its permission */
	public static final int REQUEST_CODE = 731;
	/** the request code of an action that runs whatever the answer */
	public static final int SOFT_REQUEST_CODE = 732;

	/**
	 * Set on each refusal under REQUEST_CODE and never cleared here.
	 */
	private static final String SHOW_SETTINGS_KEY = "permission_need_show_settings";

	/**
	 * A screen with an action that needs a permission.
	 */
	public interface Host {
		String getPermission();

		int getDeniedText();

		void action();

		Fragment getFragment();
	}

	/**
	 * A form control with an action that needs a permission (run through its screen).
	 */
	public interface HostControl {
		String getPermission();

		int getDeniedText();

		void action();
	}

	/**
	 * A screen that shows its own page when the permission is refused.
	 */
	public interface PageHost extends Host {
		void showDenied();
	}

	public static int checkSelfPermission(Context context, String permission) {
		return ContextCompat.checkSelfPermission(context, permission);
	}

	public static boolean permissionGranted(Context context, String permission) {
		return context != null && checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * Runs the host's action now if the permission is given, else asks for it.
	 */
	public static void safeCalledAction(Host host) {
		String permission = host.getPermission();
		Fragment fragment = host.getFragment();
		// A null permission means none is needed, so the action runs at once. A detached fragment
		// has a null context, which counts as not granted.
		if (permission == null || permissionGranted(fragment.getContext(), permission)) {
			host.action();
		} else {
			// The answer arrives in this fragment's onRequestPermissionsResult with REQUEST_CODE.
			fragment.requestPermissions(new String[]{permission}, REQUEST_CODE);
		}
	}

	/**
	 * Asks for the permission if needed; the action runs whether it is given or not.
	 */
	/**
	 * Asks for the permission once, from a screen that does not act on the answer (a plain
	 * fragment; a Host goes to the overload below).
	 */
	public static void softCheckPermissionWithIgnoringResult(Object screen, String permission) {
		// A Host goes to the overload and may run its action; a plain fragment only asks; any
		// other object is ignored.
		if (screen instanceof Host) {
			softCheckPermissionWithIgnoringResult((Host) screen, permission);
		} else if (screen instanceof Fragment) {
			Fragment fragment = (Fragment) screen;
			if (!permissionGranted(fragment.getContext(), permission)) {
				fragment.requestPermissions(new String[]{permission}, SOFT_REQUEST_CODE);
			}
		}
	}

	/**
	 * Runs the action at once when the permission is granted; otherwise it asks, and the soft code
	 * then makes onRequestPermissionsResult run the action whatever the answer.
	 */
	public static void softCheckPermissionWithIgnoringResult(Host host, String permission) {
		Fragment fragment = host.getFragment();
		if (permissionGranted(fragment.getContext(), permission)) {
			host.action();
		} else {
			fragment.requestPermissions(new String[]{permission}, SOFT_REQUEST_CODE);
		}
	}

	public static boolean onRequestPermissionsResult(Host host, int requestCode, int[] grantResults) {
		// Shows the denial message by default.
		return onRequestPermissionsResult(host, requestCode, grantResults, true);
	}

	/**
	 * Goes on with the host's action after the answer; returns whether it ran.
	 *
	 * @param showDenied tell the user why the action cannot run when the permission is refused
	 */
	public static boolean onRequestPermissionsResult(Host host, int requestCode, int[] grantResults, boolean showDenied) {
		// Only the first result is read, since every request made here asks for a single
		// permission.
		boolean granted = grantResults != null && grantResults.length > 0
				&& grantResults[0] == PackageManager.PERMISSION_GRANTED;
		// Checked before granted is used, so a soft request runs the action and returns true even
		// when refused.
		if (requestCode == SOFT_REQUEST_CODE) {
			host.action();
			return true;
		}
		// Codes from other requests are left alone and return false.
		if (requestCode != REQUEST_CODE) {
			return false;
		}
		if (granted) {
			host.action();
			return true;
		}
		// Read by isNeedShowSettings; set whether or not the denial is shown.
		FakturaApp.getPrefs().edit().putBoolean(SHOW_SETTINGS_KEY, true).apply();
		if (showDenied) {
			// A PageHost shows its own page instead of a toast.
			if (host instanceof PageHost) {
				((PageHost) host).showDenied();
			} else {
				Context context = host.getFragment().getContext();
				// A denied text of 0 means no message is shown.
				if (context != null && host.getDeniedText() != 0) {
					Toast.makeText(context, host.getDeniedText(), Toast.LENGTH_LONG).show();
				}
			}
		}
		return false;
	}

	/**
	 * Keeps the last known location for the requests that send it, when the app may read it.
	 */
	@SuppressLint("MissingPermission")
	public static void requestLocation(FragmentActivity activity) {
		// Without fine location, for example with only coarse location granted, nothing is stored.
		if (activity == null || !permissionGranted(activity, Manifest.permission.ACCESS_FINE_LOCATION)) {
			return;
		}
		LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		if (manager == null) {
			return;
		}
		Location best = null;
		// Only enabled providers are asked, and the newest fix by getTime wins: a fix taken at
		// 5000 ms beats one taken at 3000 ms.
		for (String provider : manager.getProviders(true)) {
			Location location = manager.getLastKnownLocation(provider);
			if (location != null && (best == null || location.getTime() > best.getTime())) {
				best = location;
			}
		}
		if (best != null) {
			FakturaApp.setLastKnownLocation(best);
		}
	}

	/**
	 * The user refused a permission before, so the system will not ask again: only the settings
	 * can give it.
	 */
	public static boolean isNeedShowSettings() {
		return FakturaApp.getPrefs().getBoolean(SHOW_SETTINGS_KEY, false);
	}

	/**
	 * The permission is not given, the user has not said "no more", and the suggestion's period
	 * has passed since it was last made (as often as the type's degree of annoyance allows).
	 */
	public static boolean isNeedAskTakePermission(PermissionType type) {
		SharedPreferences prefs = FakturaApp.getPrefs();
		// Any of these — already granted, "no more" chosen, or already taken — ends suggestions.
		if (permissionGranted(FakturaApp.getAppContext(), type.getManifestPermission())
				|| prefs.getBoolean(type.getNoMoreSuggestTake(), false)
				|| prefs.getBoolean(type.getAlreadyTookKey(), false)) {
			return false;
		}
		// A cap on suggestions: with a degree of 3 and 3 recorded, the permission is never
		// suggested again.
		if (prefs.getInt(type.getTimesWhenSuggestKey(), 0) >= type.getDegreeOfAnnoyance()) {
			return false;
		}
		long last = prefs.getLong(type.getDateWhenSuggestGiveKey(), 0L);
		// last is 0 when the permission was never suggested, so the first check passes. With a
		// 7-day period and a suggestion 6 days ago, the result is false.
		return System.currentTimeMillis() - last >= type.getRequestPeriod();
	}

	/**
	 * Neither this nor saveTimesWhenSuggestTakePermission is called by isNeedAskTakePermission;
	 * the caller records each suggestion with both, or the limits never advance.
	 */
	public static void saveDateWhenSuggestTakePermission(PermissionType type) {
		FakturaApp.getPrefs().edit().putLong(type.getDateWhenSuggestGiveKey(), System.currentTimeMillis()).apply();
	}

	public static void saveTimesWhenSuggestTakePermission(PermissionType type) {
		SharedPreferences prefs = FakturaApp.getPrefs();
		prefs.edit().putInt(type.getTimesWhenSuggestKey(), prefs.getInt(type.getTimesWhenSuggestKey(), 0) + 1).apply();
	}

	public static void saveDateSendingCollect(PermissionType type) {
		// Types without a collect key are skipped.
		if (type.getDateSendingCollectKey() != null) {
			FakturaApp.getPrefs().edit().putLong(type.getDateSendingCollectKey(), System.currentTimeMillis()).apply();
		}
	}
}
