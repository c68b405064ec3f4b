package ru.taltavia.faktura.multibank.datamanager;

import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import org.json.JSONException;
import org.json.JSONObject;

import ru.taltavia.faktura.multibank.ui.activity.BaseActivity;
import ru.taltavia.faktura.multibank.util.FakturaApp;
import ru.taltavia.faktura.network.AbstractSession;

/**
 * The signed-in client's session: its id (sent with the requests), its time, the device's instance
 * id (kept over restarts; a PIN is bound to it on the server) and the client's flags.
 */
public class Session extends AbstractSession {

	private static final String INSTANCE_ID_PREF = "session_instance_id";
	private static final String SESSION = "session";
	private static final String SESSION_ID = "sessionId";
	private static final String INSTANCE_ID = "instanceId";
	private static final String SESSION_TIME = "sessionTime";
	private static final String REGISTRATION = "registration";

	private static Session instance;
	private static volatile boolean registration;

	private String instanceId;
	private boolean mw;

	private Session() {
		instanceId = prefs().getString(INSTANCE_ID_PREF, null);
	}

	public static synchronized Session getInstance() {
		if (instance == null) {
			instance = new Session();
		}
		return instance;
	}

	private static SharedPreferences prefs() {
		return FakturaApp.getPrefs();
	}

	public static String getInstanceId() {
		return getInstance().instanceId;
	}

	public static void clearInstanceId() {
		getInstance().instanceId = null;
		prefs().edit().remove(INSTANCE_ID_PREF).apply();
	}

	/**
	 * Takes the session from a server object: either the session object itself or an object that
	 * holds it under "session" (or holds its "sessionId").
	 */
	public static void parse(JSONObject json) {
		if (json == null) {
			return;
		}
		JSONObject session = json.optJSONObject(SESSION);
		if (session == null) {
			session = json;
		}
		String sessionId = session.optString(SESSION_ID, null);
		if (TextUtils.isEmpty(sessionId)) {
			sessionId = json.optString(SESSION_ID, null);
		}
		if (!TextUtils.isEmpty(sessionId)) {
			registration = session.optBoolean(REGISTRATION, false);
			setSessionTime(session.optLong(SESSION_TIME, 0) * 1000L);
			setSessionId(sessionId);
		}
		String newInstanceId = session.optString(INSTANCE_ID, null);
		if (!TextUtils.isEmpty(newInstanceId) && !"null".equals(newInstanceId)) {
			getInstance().instanceId = newInstanceId;
			prefs().edit().putString(INSTANCE_ID_PREF, newInstanceId).apply();
		}
	}

	public static void parse(com.google.gson.JsonObject json) {
		if (json == null) {
			return;
		}
		try {
			parse(new JSONObject(json.toString()));
		} catch (JSONException e) {
			FakturaApp.crashlytics.recordException(e);
		}
	}

	/**
	 * A client is signed in: there is a session, it is not a registration one, and its time has not
	 * run out.
	 */
	public static boolean logged() {
		return getSessionId() != null && !registration && !isSessionExpired();
	}

	public static boolean expired() {
		return isSessionExpired();
	}

	public static void resetSession() {
		clearSession();
		registration = false;
		getInstance().mw = false;
	}

	/**
	 * A screen that needs a session is left when there is none.
	 */
	public static void checkSession(BaseActivity activity, Fragment fragment) {
		// a registration session serves the registration's own screens
		if (activity != null && requiresSession(fragment) && (getSessionId() == null || isSessionExpired())) {
			activity.onLogout(true, !expired());
		}
	}

	public static boolean containsFragmentRequiredSession(BaseActivity activity) {
		if (activity == null) {
			return false;
		}
		for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
			if (fragment != null && fragment.isAdded() && requiresSession(fragment)) {
				return true;
			}
		}
		return false;
	}

	private static boolean requiresSession(Fragment fragment) {
		return fragment instanceof AvailableHost && !((AvailableHost) fragment).availableWithoutSession();
	}

	public boolean isMW() {
		return mw;
	}

	public void setMW(boolean mw) {
		this.mw = mw;
	}
}
