package com.lormero.sdk;

import android.app.Application;
import android.app.backup.FileBackupHelper;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.IBinder;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;

import java.net.MalformedURLException;
import java.net.URL;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Map;

@SuppressWarnings({"unused", "WeakerAccess"})
public class MobileSdk {

	public enum Capability {
		CellsCollectionCapability,
		AccessPointsCollectionCapability,
		LocationCapability,
		GlobalIdentificationCapability,
		CloudIdentificationCapability,
		ActivityCollectionCapability
	}

	public final static int FORMAT_DISABLED = -1;
	public final static int FORMAT_CLEAR_TEXT = 1;
	public final static int FORMAT_HASHED = 2;
	public final static int FORMAT_ENCRYPTED = 4;

	// available device id fields for setFormat()
	public static final String PARAM_ANDROID_ID = "AndroidID";
	public static final String PARAM_OLD_ANDROID_ID = "OldAndroidID";
	public static final String PARAM_IMSI1 = "IMSI1";
	public static final String PARAM_IMSI2 = "IMSI2";
	public static final String PARAM_SUBSCRIBER_ID = "SubscriberID";
	public static final String PARAM_IMEI = "IMEI";
	public static final String PARAM_SIM_SERIAL_NUMBER = "SIMSerialNumber";
	public static final String PARAM_SIM1_SERIAL_NUMBER = "SIM1SerialNumber";
	public static final String PARAM_MOBILE_EQUIP_ID = "MobileEquipID";
	public static final String PARAM_PHONE_SERIAL = "PhoneSerial";
	public static final String PARAM_SERIAL = "Serial";

	public static final String PARAM_PHONE_TYPE = "PhoneType";
	public static final String PARAM_NETWORK_COUNTRY = "NetworkCounty";
	public static final String PARAM_ACCELEROMETER_NAME = "AccelerometerName";
	public static final String PARAM_ACCELEROMETER_VENDOR = "AccelerometerVendor";
	public static final String PARAM_DATA_ENABLED = "DataEnabled";

	public static final String PARAM_NETWORK_OPERATOR_NAME = "NetworkOperatorName";
	public static final String PARAM_NETWORK_OPERATOR_ID = "NetworkOperatorID";
	public static final String PARAM_SIM_OPERATOR_NAME = "SIMOperatorName";
	public static final String PARAM_SIM_OPERATOR_ID = "SIMOperatorID";
	public static final String PARAM_SIM_COUNTRY = "SIMCountry";

	public static final String PARAM_MMS_USER_AGENT_URL = "MMSUserAgentURL";
	public static final String PARAM_MMS_USER_AGENT = "MMSUserAgent";
	public static final String PARAM_IN_ROAMING = "InRoaming";
	public static final String PARAM_HAS_ICC_CARD = "HasICCCard";
	public static final String PARAM_SIM_TAC = "TypeAllocationCode";

	public static final String PARAM_WIFI_BSSID = "WifiBssid";
	public static final String PARAM_WIFI_SSID = "WifiSsid";
	public static final String PARAM_WIFI_MAC_ADDRESS = "WifiMacAddress";
	public static final String PARAM_WIFI_CAPABILITIES = "WifiCapabilities";

	public static final String PARAM_PHONE_BOARD = "PhoneBoard";
	public static final String PARAM_PHONE_BOOTLOADER = "PhoneBootloader";
	public static final String PARAM_PHONE_BRAND = "PhoneBrand";
	public static final String PARAM_PHONE_DEVICE = "PhoneDevice";
	public static final String PARAM_PHONE_DISPLAY = "PhoneDisplay";
	public static final String PARAM_PHONE_FINGERPRINT = "PhoneFingerprint";
	public static final String PARAM_PHONE_HARDWARE = "PhoneHardware";
	public static final String PARAM_PHONE_HOST = "PhoneHost";
	public static final String PARAM_PHONE_ID = "PhoneID";
	public static final String PARAM_PHONE_MANUFACTURER_MODEL = "PhoneManufacturerModel";
	public static final String PARAM_PHONE_PRODUCT = "PhoneProduct";
	public static final String PARAM_PHONE_RADIO = "PhoneRadio";

	public static final String PARAM_SIM_STATE = "SIMState";

	public static final String PARAM_GROUP_ID_LEVEL = "GroupIDLevel";
	public static final String PARAM_APP_VERSION = "AppVersion";
	public static final String PARAM_SDK_VERSION = "SDKVersion";

	public static final String PARAM_DEFAULT_SMS_APP = "DefaultSMSApp";
	public static final String PARAM_DEVICE_SOFT_VERSION = "DeviceSoftVersion";

	public static final String PARAM_SHARED_IDS = "SharedIds";

	static final String PARAM_ANDROID_SDK_INT = "AndroidSDK";
	static final String PARAM_ANDROID_RELEASE = "AndroidRelease";
	static final String PARAM_IS_DEVICE_SECURED = "IsDeviceSecured";
	static final String PARAM_GOOGLE_SERVICE_FRAMEWORK_ID = "GoogleServiceFrameworkID";
	static final String PARAM_NON_MARKET_APPS_ENABLED = "NonMarketAppsEnabled";
	static final String PARAM_DEVELOPER_MODE_ENABLED = "DeveloperModeEnabled";
	static final String PARAM_DEBUGGER_CONNECTED = "DebuggerConnected";
	static final String PARAM_VERIFY_APPS_ENABLED = "VerifyAppsEnabled";
	static final String PARAM_SELINUX_STATE = "SELinuxState";
	static final String PARAM_CALL_ACTIVE = "CallActive";

	protected static final String PARAM_DISPLAY_WIDTH = "DisplayWidth";
	protected static final String PARAM_DISPLAY_HEIGHT = "DisplayHeight";
	protected static final String PARAM_DISPLAY_DENSITY = "DisplayDensity";
	protected static final String PARAM_DISPLAY_DENSITY_DPI = "DisplayDensityDpi";
	protected static final String PARAM_DISPLAY_XDPI = "DisplayXDPI";
	protected static final String PARAM_DISPLAY_YDPI = "DisplayYDPI";
	protected static final String PARAM_CUSTOM_EVENTS = "CustomEvents";

	protected static final String PARAM_CUSTOM_ATTR = "CustomAttr";
	protected static final String PARAM_CALL_FORWARDING = "CallForwarding";

	// These values are enum ordinals, so reordering the constants in v.a changes the public log
	// levels.
	public static final int LEVEL_NO = v.a.NO.ordinal();
	public static final int LEVEL_ERR = v.a.ERROR.ordinal();
	public static final int LEVEL_WARN = v.a.WARN.ordinal();
	public static final int LEVEL_INFO = v.a.INFO.ordinal();
	public static final int LEVEL_VERBOSE = v.a.VERBOSE.ordinal();

	final static long APP_START_TIME = System.currentTimeMillis();
	private final static String TAG = "MobileSdk";

	private final Context context;

	private static MobileSdk sdk = null;
	private boolean run = false;

	private MobileSdkService srv = null;
	private l attributes = new l();
	private h handler = null;

	private static boolean isMainProcess = false;
	private static JavascriptInterface javascriptInterface = null;

	public static class WebViewClient extends android.webkit.WebViewClient {

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			v.d(TAG, "App WebView navigated to: " + url);
			// Fires on every page start, including redirects, not only on the first load.
			s.a.a(2, view);
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			// For testing/debugging
			if ((0 != (view.getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE))) {
				handler.proceed();
			}
		}
	}

	public static class AccessibilityDelegate extends View.AccessibilityDelegate {

		@Override
		public boolean onRequestSendAccessibilityEvent(ViewGroup host, View child, AccessibilityEvent event) {

			// The event is forwarded only when a lifecycle handler and its callback both exist;
			// super is always called so normal accessibility delivery is kept.
			h lifecycleHandler = x0.b();
			if (lifecycleHandler != null) {
				h.a callback = lifecycleHandler.a();
				if (callback != null) {
					callback.a(b.a(host, child, event));
				}
			}
			return super.onRequestSendAccessibilityEvent(host, child, event);
		}
	}

	public static class BackupAgentHelper extends android.app.backup.BackupAgentHelper {
		// An arbitrary string used within the BackupHelper implementation to identify
		// the file backup data in the append-only backup log.
		static final String DATA_BACKUP_KEY = "com.lormero.sdk.backup";

		// Simply allocate a helper and install it
		@Override
		public void onCreate() {
			super.onCreate();

			// The backup key must stay the same across releases, or earlier backup data will not
			// be matched on restore.
			FileBackupHelper helper = new FileBackupHelper(this, n.c());
			addHelper(DATA_BACKUP_KEY, helper);
		}

	}

	public static void enableDebugLogs() {
		x0.a();
	}

	public static MobileSdk init(Context context) {

		// Recomputed on every call, so a call from a secondary process makes run() and stop() do
		// nothing for that process.
		isMainProcess = context.getPackageName().equals(a1.b(context));

		f0.a(context);

		// Only the first init creates the instance, and it keeps the first context; later calls
		// return it unchanged.
		if (sdk == null) {
			sdk = new MobileSdk(context);
		}

		// These defaults are reapplied on every init call, overwriting any setFormat made before
		// it for the same fields.
		x0.a(MobileSdk.PARAM_IMSI1, FORMAT_HASHED);
		x0.a(MobileSdk.PARAM_IMSI2, FORMAT_HASHED);
		x0.a(MobileSdk.PARAM_SUBSCRIBER_ID, FORMAT_HASHED);
		x0.a(MobileSdk.PARAM_IMEI, FORMAT_HASHED);
		x0.a(MobileSdk.PARAM_SIM1_SERIAL_NUMBER, FORMAT_HASHED);
		x0.a(MobileSdk.PARAM_MOBILE_EQUIP_ID, FORMAT_HASHED);
		x0.a(MobileSdk.PARAM_PHONE_SERIAL, FORMAT_HASHED);
		x0.a(MobileSdk.PARAM_SERIAL, FORMAT_HASHED);

		// Android ID is always sent in clear text, with hashing added on top.
		x0.a(MobileSdk.PARAM_ANDROID_ID, FORMAT_CLEAR_TEXT | FORMAT_HASHED);

		return sdk;
	}

	private MobileSdk(Context context) {
		this.context = context;

		// Only the main process registers lifecycle callbacks, so secondary processes never set
		// handler.
		if (isMainProcess) {
			x0.b(context);
			v.a(context);

			// registerActivityLifecycleCallbacks needs API 14; on older devices handler stays
			// null.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				Application app = (Application)context.getApplicationContext();
				handler = new h();
				x0.a(handler);
				app.registerActivityLifecycleCallbacks(handler);
			}
		}
	}

	private ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder service ) {
			// A binder from another process is not the local class and is ignored, so the service
			// never starts then.
			if(service instanceof MobileSdkService.c) {
				MobileSdkService.c binder = (MobileSdkService.c) service;
				startService(binder.a());
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName arg0) {
			stopService();
		}
	};

	private void startService(MobileSdkService srv) {
		// Guarded so that a repeated connection does not start the service or attach attributes
		// twice.
		if (!run) {
			v.c(TAG, "Starting MobileSdk service...");
			this.srv = srv;
			srv.k();
			attributes.a(srv);
			run = true;
		}
	}

	private void stopService() {
		if(run) {
			v.a();
			context.unbindService(serviceConnection);

			run = false;
		}
	}

	public MobileSdk run() throws b0 {

		// Secondary processes return quietly without binding, so a missing customer id is not
		// reported there.
		if (!isMainProcess) {
			return this;
		}

		// The customer id must be set before run(); setCustomerId has to come earlier in the
		// chain.
		if (x0.k() == null) {
			throw new b0("Customer id is not specified");
		}

		synchronized (this) {
			// run becomes true only in startService once the connection arrives, so a second run()
			// before that binds again.
			if (!run) {
				// Starting MobileSdkService
				Intent bindIntent = new Intent(context, MobileSdkService.class);
				context.bindService(bindIntent, serviceConnection, Context.BIND_AUTO_CREATE );

				v.f();
			}
		}

		return this;
	}

	@Deprecated
	@SuppressWarnings("EmptyMethod")
	public MobileSdk setURL(String url) {
		// Deprecated: Don't use it!
		return this;
	}

	@Deprecated
	public MobileSdk setLogLevel(int level) {
		if (a1.d(context)) {
			v.b(TAG, "setLogLevel is depricated, please remove it from code");
		}
		return this;
	}

	@Deprecated
	@SuppressWarnings("EmptyMethod")
	public MobileSdk setUrlRetries(int retries) {
		// Deprecated: Don't use it!
		return this;
	}

	@Deprecated
	public MobileSdk setGIBLogsHandler(GIBLogsHandler handler) {
		v.a(handler);
		return this;
	}

	@Deprecated
	public MobileSdk setContentProvider(ArrayList<String> allowedPackageList) {
		if (a1.d(context)) {
			v.b(TAG, "setContentProvider is deprecated, please remove it from code");
		}

		return this;
	}

	public MobileSdk setKeepAliveTimeout(int timeout) {
		// Timeout is given in seconds and stored in milliseconds, e.g. 30 becomes 30000.
		x0.a((long) (timeout * 1000));
		return this;
	}

	public MobileSdk setLogin(String login) throws b0 {
		if (login == null) {
			throw new b0("login is not specified");
		}

		v.c(TAG, "setLogin (length " + login.length() + ")");
		attributes.c(login);
		return this;
	}

	@Deprecated
	public MobileSdk setCustomerId(int customer) {
		v.c(TAG, "setCustomerId (gib-a-" + customer + ")");
		// The number is turned into a prefixed id, e.g. 42 becomes "gib-a-42".
		String cid = "gib-a-" + customer;
		x0.b(cid);
		return this;
	}

	public MobileSdk setCustomerId(String customer) {
		v.c(TAG, "setCustomerId (" + (customer == null ? "null" : customer) + ")");
		x0.b(customer);
		return this;
	}

	public MobileSdk setCustomEvent(String customEvent) {
		v.c(TAG, "setCustomEvent(" + customEvent + ")");
		attributes.b(customEvent);
		return this;
	}

	public MobileSdk setAttribute(String name, String value) {
		// Value type 1 is used when none is given.
		return setAttribute(name, value, 1);
	}

	public MobileSdk setAttribute(String name, String value, int vType) {
		attributes.a(name, value, vType);
		return this;
	}

	public MobileSdk setSessionId(String sessionId) throws b0 {
		if (sessionId == null) {
			throw new b0("sessionId is unspecified");
		}

		v.c(TAG, "setSessionId (length " + sessionId.length() + ")");
		attributes.d(sessionId);
		return this;
	}

	public MobileSdk setPublicKeyForPinning(HashSet<String> keys) throws b0 {
		v.c(TAG, "setPublicKeyForPinning (" + (keys == null? 0 : keys.size()) + " keys)");
		x0.a(keys);
		return this;
	}

	public MobileSdk setMaxPackagesPerCert(int limit) {
		x0.a(limit);
		return this;
	}

	public MobileSdk setTargetURL(String target) throws b0, MalformedURLException {
		v.c(TAG, "setTargetURL (" + ( target == null ? "null" : target) + ")");
		x0.f(target);
		return this;
	}

	public MobileSdk setLogURL(String logsURL) {
		v.c(TAG, "setLogURL(" + logsURL + ")");
		x0.c(logsURL);
		return this;
	}

	public MobileSdk setGlobalIdURL(String gidURL) throws MalformedURLException {
		// The URL is parsed first, so a malformed string throws before anything is stored or
		// logged.
		x0.a(new URL(gidURL));
		v.c(TAG, "setGlobalIdURL(" + gidURL + ")");
		return this;
	}

	public MobileSdk disableCapability(Capability capability) {
		// The setting is always stored; it reaches the service only if the service is already
		// running.
		x0.a(capability);
		v.d(TAG, "Capability '" + capability.name() + "' disabled");
		synchronized (this) {
			if (run) {
				assert srv != null;
				srv.a(capability);
			}
		}
		return this;
	}

	public MobileSdk enableCapability(Capability capability) {
		// As with disabling, the stored setting applies on the next start if the service is not
		// running yet.
		x0.b(capability);
		v.d(TAG, "Capability '" + capability.name() + "' enabled");
		synchronized (this) {
			if (run) {
				assert srv != null;
				srv.b(capability);
			}
		}
		return this;
	}

	public MobileSdk setSessionListener(SessionListener listener) {
		x0.a(listener);
		return this;
	}

	public MobileSdk setPubKey(String pubKey) throws NoSuchAlgorithmException, InvalidKeySpecException {
		x0.d(pubKey);
		return this;
	}

	public MobileSdk setFormat(String fieldName, int format) {
		// Android ID cannot be turned off: the clear-text bit is always forced, e.g. FORMAT_HASHED
		// (2) becomes 3 and FORMAT_DISABLED becomes 1.
		if ("AndroidID".equals(fieldName)) {
			if (format != FORMAT_DISABLED) {
				format |= FORMAT_CLEAR_TEXT;
			} else {
				format = FORMAT_CLEAR_TEXT;
			}
		}
		x0.a(fieldName, format);
		return this;
	}

	public MobileSdk initAppWebView(android.webkit.WebView webView) {
		// A null WebView is ignored and nothing is registered.
		if (webView == null) {
			return this;
		}

		v.d(TAG, "Application WebView specified");
		if (handler != null) {
			handler.b(a1.a(webView.getContext()));
		}
		// One interface instance is shared by every WebView passed in.
		if (javascriptInterface == null) {
			javascriptInterface = new JavascriptInterface();
		}
		// Page scripts reach the send method under the name AndroidSdk.
		webView.addJavascriptInterface(javascriptInterface, "AndroidSdk");
		x0.a(webView);
		s.a.a(2, webView);
		return this;
	}

	public MobileSdk sendAttributesImmediately() {
		attributes.c();
		return this;
	}

	public Map<String, String> getCookies() {
		synchronized (this) {
			// Returns null until the service has connected, or after stop.
			if (run) {
				return srv.e();
			}
		}
		return null;
	}

	public MobileSdk stop() {

		if (isMainProcess) {
			synchronized (this) {
				// The lifecycle handler is unregistered and cleared, so accessibility events stop
				// being forwarded.
				h lifecycleHandler = x0.b();
				if (lifecycleHandler != null) {
					Application app = (Application)context.getApplicationContext();
					app.unregisterActivityLifecycleCallbacks(lifecycleHandler);
					x0.a((h) null);
				}

				// The service is stopped only once it has connected; the flag is reset either way
				// so run() can bind again.
				if (run) {
					context.unbindService(serviceConnection);
					context.stopService(new Intent(context, MobileSdkService.class));
				}

				run = false;
			}
			v.d(TAG, "Stopped");
		}

		return this;
	}
}
