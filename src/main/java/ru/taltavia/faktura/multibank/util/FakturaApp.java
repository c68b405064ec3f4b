/*
 * Sets up process-wide services when the app starts, then acts as a static hub for per-build and
 * per-session settings. onCreate runs these steps in order: crash reporting and notification
 * channels, session and analytics, the application code read from resources, lite mode, dependency
 * injection, the image loader, an optional device-data SDK, the X.509 provider patch with MyDss
 * init, a per-device animation flag, and AppMetrica when a key is set. The bank-check helpers
 * compare applicationCode case-insensitively against fixed codes, so they give meaningful answers
 * only after onCreate or setApplicationCode has run.
 */
package ru.taltavia.faktura.multibank.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.location.Location;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;
import androidx.multidex.MultiDex;

import com.google.android.gms.security.ProviderInstaller;
import com.google.firebase.FirebaseApp;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.lormero.sdk.MobileSdk;
import com.squareup.picasso.OkHttpDownloader;
import com.squareup.picasso.Picasso;
import com.yandex.metrica.YandexMetrica;
import com.yandex.metrica.YandexMetricaConfig;

import java.security.Provider;
import java.security.Security;
import java.security.cert.CertificateFactory;
import java.util.Collections;

import org.koin.java.standalone.KoinJavaStarter;

import ru.alrotia.android.X509Provider;
import ru.zaltevio.mydss.sdk.v2.MyDss;
import ru.zaltevio.mydss.sdk.v2.utils.DSSError;
import ru.zaltevio.mydss.sdk.v2.utils.DSSInitCallback;
import ru.taltavia.faktura.multibank.BuildConfig;
import ru.taltavia.faktura.multibank.ModuleKt;
import ru.taltavia.faktura.multibank.R;
import ru.taltavia.faktura.multibank.api.fcm.MyFcmListenerService;
import ru.taltavia.faktura.multibank.datamanager.Session;
import ru.taltavia.faktura.multibank.model.LoginResponse;
import ru.taltavia.faktura.multibank.ui.activity.BaseActivity;

import ru.taltavia.faktura.multibank.util.analytics.Analytics;
import ru.taltavia.faktura.utils.CoreApp;

@SuppressWarnings("unused")
public class FakturaApp extends CoreApp {

	public static final String APP_PREFS = "app_preference",
			GCM_PREFS = "gcm_preference";

	public static final String DEVICE_NAME_NOKIA_2_1 = "Nokia 2.1", DEVISE_NAME_VSMART_START = "Star";
	public static final String KEY_WORD_FOR_FIND_J4PLUS_AND_J6PLUS = "SM-J";

	/**
	 * ZERO is the application code that isDefault matches, and it also forces hasFullscreenBg on.
	 */
	private static final String ZERO = "0",
			ABSOLUTBANK = "absolutbank",
			EXPRESSBANK = "express-bank",
			TKB = "tkbbank",
			ITB = "itb",
			NORDEA = "nordea",
			EXPOBANK = "expobank",
			BMWBANK = "bmwbank",
			KBHMB = "kbhmb",
			AGROPROMKREDIT = "apkbank",
			AVTOGRADBANK = "avtogradbank",
			MARITIMEBANK = "maritimebank",
			NSKBL = "nskbl",
			IPOTEKA24 = "ipoteka24",
			KUBANK = "kubank",
			RAZVITIESTOLICA = "razvitiestolica",
			VESTA = "vesta",
			ALEF = "alefbank",
			ALEXBANK = "alexbank",
			AKCEPT = "akcept",
			VENETS = "venets-bank",
			DERZHAVA = "derzhava",
			WILDBERRIES = "wildberries";

	/**
	 * These are mutable statics; isMyDssInit is written from the MyDss callback, so it stays false
	 * until init succeeds.
	 */
	public static boolean
			isMyDssInit = false,
			NEED_DISABLE_FADE_ANIMATION = false,
			isEnableAppMetrica = false;

	public static Boolean isAppGallery = false;

	//для сториз
	public static boolean IS_STORIES_ALREADY_LOAD = false, IS_DOCUMENTS_ALREADY_LOAD = false;

	public static boolean NEED_GO_TO_INVEST = false;

	/**
	 * One tracker instance is registered in onCreate and later queried for the current
	 * BaseActivity and foreground state.
	 */
	private ActivityLifecycleHandler callbacks = new ActivityLifecycleHandler();
	/**
	 * Stays null when the is_launch_lormero flag is off or init throws; onLogin and onLogout check
	 * for null before using it.
	 */
	private MobileSdk groupIbSdk;

	public static String applicationCode;
	private static boolean hasFullscreenBg;
	private static Location lastKnownLocation;
	private static boolean isLiteMode;

	public static FirebaseCrashlytics crashlytics;

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// The secondary dex files must be loaded before onCreate touches classes that may live in
		// them.
		MultiDex.install(this);
	}

	@Override public void onCreate() {
		super.onCreate();
		FirebaseApp.initializeApp(getApplicationContext());
		// NumberUtils parse helpers call crashlytics.recordException on bad input, so a parse
		// before this assignment would dereference a null field.
		crashlytics = FirebaseCrashlytics.getInstance();
		MyFcmListenerService.createChannels(this);

		Session.getInstance();
		Analytics.init(getApplicationContext());

		versionName = "4.5.4";
		applicationCode = getString(R.string.application_code);

		// If the resource flag is false but applicationCode is "0", the result is still true.
		hasFullscreenBg = getResources().getBoolean(R.bool.has_fullscreen_bg) || ZERO.equals(applicationCode);
		registerActivityLifecycleCallbacks(callbacks);

		// Lite mode needs both the build flag and the stored preference. The preference defaults
		// to true, so a build with has_lite_mode starts in lite mode until changeMode stores
		// false.
		isLiteMode = getAppContext().getResources().getBoolean(R.bool.has_lite_mode)
				&& FakturaApp.getPrefs().getBoolean(LITE_MODE, true);

		KoinJavaStarter.startKoin(Collections.singletonList(ModuleKt.appModule));

		createPicasso();

		if (getAppContext().getResources().getBoolean(R.bool.is_launch_lormero)) {
			startGroupib();
		}

		startMyDss();

		String deviceName = getDeviceName();
		// Matches are made against the full derived name. For example, manufacturer "samsung" with
		// model "SM-J415F" gives "Samsung SM-J415F", which contains "SM-J", so fades are turned
		// off.
		if (deviceName.contains(KEY_WORD_FOR_FIND_J4PLUS_AND_J6PLUS)
				|| deviceName.equals(DEVISE_NAME_VSMART_START)
				|| deviceName.equals(DEVICE_NAME_NOKIA_2_1))
		{
			NEED_DISABLE_FADE_ANIMATION = true;
			// A non-fatal report is recorded so the device that triggered the flag shows up in
			// crash reporting.
			crashlytics.recordException(new RuntimeException("Fade animation was disabled. Device name is: " +
					deviceName));
		}

		String key = getResources().getString(R.string.appmetrica_key);
		// If the key resource is empty, AppMetrica is never activated and isEnableAppMetrica stays
		// false for the rest of the process.
		isEnableAppMetrica = !TextUtils.isEmpty(key);
		if (isEnableAppMetrica) {
			YandexMetricaConfig config = YandexMetricaConfig.newConfigBuilder(key).build();
			YandexMetrica.activate(getApplicationContext(), config);
			YandexMetrica.enableActivityAutoTracking(this);
		}

	}

	public static boolean isDefault() {
		return ZERO.equalsIgnoreCase(applicationCode);
	}

	/**
	 * Position 1 is the highest priority, so later X.509 lookups reach X509Provider first. It
	 * receives the names of the providers found before and after ProviderInstaller ran.
	 */
	private static void patch(String defaultProvider, String secureProvider) {
		Log.d("X509CSP", "defaultProvider = " + defaultProvider + ", secureProvider = " + secureProvider);
		Security.insertProviderAt(new X509Provider(defaultProvider, secureProvider), 1);
	}

	/**
	 * The customer id is built from the bic resource. Any exception is printed and swallowed,
	 * leaving groupIbSdk null.
	 */
	private void startGroupib() {
		try {
			groupIbSdk = MobileSdk.init(getApplicationContext())
					.setCustomerId("customer-a-" + getContext().getString(R.string.single_bank_bic))
					.setTargetURL("https://sbbe.group-ib.ru/api/fl")
					.enableCapability(MobileSdk.Capability.CellsCollectionCapability)
					.enableCapability(MobileSdk.Capability.AccessPointsCollectionCapability)
					.enableCapability(MobileSdk.Capability.LocationCapability)
					.enableCapability(MobileSdk.Capability.ActivityCollectionCapability)
					.run();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public BaseActivity getCurrentBaseActivity() {
		return callbacks.getBaseActivity();
	}

	/**
	 * The change is forwarded only to the activity the tracker currently reports; if there is
	 * none, nothing happens.
	 */
	public void onBankChanged() {
		BaseActivity activity = getInstance().getCurrentBaseActivity();
		if (activity != null) {
			activity.onBankChanged();
		}
	}

	public ActivityLifecycleHandler getCallbacks() {
		return callbacks;
	}

	/**
	 * CoreApp's instance is cast to this class, which holds only while this class is the running
	 * Application.
	 */
	public static FakturaApp getInstance() {
		return (FakturaApp) instance;
	}

	public static boolean hasFullscreenBg() {
		return hasFullscreenBg;
	}

	public static boolean isApplicationInForeground() {
		return FakturaApp.getInstance().getCallbacks().isApplicationInForeground();
	}

	/**
	 * Two separate private preference files are used: app settings go to APP_PREFS, keys to
	 * GCM_PREFS.
	 */
	public static SharedPreferences getPrefs() {
		return getAppContext().getSharedPreferences(APP_PREFS, Context.MODE_PRIVATE);
	}

	public static SharedPreferences getKeysPrefs() {
		return getAppContext().getSharedPreferences(GCM_PREFS, Context.MODE_PRIVATE);
	}

	public static void setApplicationCode(String code) {
		applicationCode = code;
	}

	public static String getApplicationCode() {
		return applicationCode;
	}

	public static boolean isNordea() {
		return NORDEA.equalsIgnoreCase(applicationCode);
	}

	public static boolean isExpo() {
		return EXPOBANK.equalsIgnoreCase(applicationCode);
	}

	public static boolean isAbsolut() {
		return ABSOLUTBANK.equalsIgnoreCase(applicationCode);
	}

	public static boolean isExpress() {
		return EXPRESSBANK.equalsIgnoreCase(applicationCode);
	}

	/**
	 * This also returns true for the ITB code, so ITB builds take every TKB branch; use isITB to
	 * tell them apart.
	 */
	public static boolean isTKB() {
		return TKB.equalsIgnoreCase(applicationCode) || ITB.equalsIgnoreCase(applicationCode);
	}

	public static boolean isITB() {
		return ITB.equalsIgnoreCase(applicationCode);
	}

	public static boolean isBmw() {
		return BMWBANK.equalsIgnoreCase(applicationCode);
	}

	public static boolean isAgropromkredit() {
		return AGROPROMKREDIT.equalsIgnoreCase(applicationCode);
	}

	public static boolean isKbhmb() {
		return KBHMB.equalsIgnoreCase(applicationCode);
	}

	public static boolean isMaritimebank() {
		return MARITIMEBANK.equalsIgnoreCase(applicationCode);
	}

	public static boolean isLiteMode() {
		return isLiteMode;
	}

	public static boolean isNskbl() {
		return NSKBL.equalsIgnoreCase(applicationCode);
	}

	public static boolean isIpoteka24(){
		return IPOTEKA24.equalsIgnoreCase(applicationCode);
	}

	public static boolean isKubank(){
		return KUBANK.equalsIgnoreCase(applicationCode);
	}

	public static boolean isAvtograbank(){
		return AVTOGRADBANK.equalsIgnoreCase(applicationCode);
	}

	public static boolean isRazvitistolica(){
		return RAZVITIESTOLICA.equalsIgnoreCase(applicationCode);
	}

	public static boolean isVesta(){
		return VESTA.equalsIgnoreCase(applicationCode);
	}

	public static boolean isAlefbank(){
		return ALEF.equalsIgnoreCase(applicationCode);
	}

	public static boolean isAlexbank(){
		return ALEXBANK.equalsIgnoreCase(applicationCode);
	}

	public static boolean isAkcept(){
		return AKCEPT.equalsIgnoreCase(applicationCode);
	}

	public static boolean isVenets(){
		return VENETS.equalsIgnoreCase(applicationCode);
	}

	public static boolean isDerzhava(){
		return DERZHAVA.equalsIgnoreCase(applicationCode);
	}

	public static boolean isWildBerries(){
		return WILDBERRIES.equalsIgnoreCase(applicationCode);
	}

	private static final String LITE_MODE = "launch_lite_mode";

	/**
	 * The X.509 provider is queried before and after installIfNeeded, which may install an updated
	 * security provider, and the two names are passed to patch. If that step throws, patch is
	 * skipped but MyDss.init still runs.
	 */
	private void startMyDss() {
		try {
			Provider defaultProv = CertificateFactory.getInstance("X.509").getProvider();
			ProviderInstaller.installIfNeeded(this);
			Provider secureProv = CertificateFactory.getInstance("X.509").getProvider();

			patch(defaultProv.getName(), secureProv.getName());
		} catch (Exception e) {
			isMyDssInit = false;
		}
		// Debug builds log at debug level; release builds turn logging off. The same level is
		// applied again to the instance on success.
		int logLevel = BuildConfig.DEBUG ? MyDss.DSS_LOG_DEBUG : MyDss.DSS_NO_LOGGING;
		// Init reports back asynchronously, and only the success callback sets isMyDssInit to
		// true.
		MyDss.init(this, MyDss.RootCertificateType.Development, logLevel,
				null, new DSSInitCallback() {
					@Override public void error(DSSError dssError) {
						isMyDssInit = false;
					}

					@Override public void success(MyDss instance) {
						instance.setLogLevel(logLevel);
						isMyDssInit = true;
					}
				});
	}

	/**
	 * The in-memory value is flipped and persisted with apply, an asynchronous write, so the next
	 * onCreate reads it back. The build flag still gates it there.
	 */
	public static void changeMode() {
		isLiteMode = !isLiteMode;
		FakturaApp.getPrefs()
				.edit()
				.putBoolean(LITE_MODE, isLiteMode)
				.apply();
	}

	/**
	 * The locale is updated against the current activity, which may be null, and then defineIsRu
	 * records the chosen key.
	 */
	public static void setLanguage(String languageKey) {
		LanguageUtils.updateBaseContextLocale(instance, languageKey, getInstance().getCurrentBaseActivity());
		defineIsRu(languageKey);
	}

	/**
	 * Failures are printed and swallowed, including a missing user in the response.
	 */
	public void onLogin(LoginResponse loginResponse) {
		if (groupIbSdk != null) {
			try {
				groupIbSdk.setAttribute("user_id", loginResponse.getUser().getUserRegNumber());
				groupIbSdk.setSessionId(loginResponse.getUser().getSessionUuid());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void onLogout() {
		if (groupIbSdk != null) {
			try {
				// An empty session id is used to detach the SDK from the logged-out user.
				groupIbSdk.setSessionId("");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static Location getLastKnownLocation() {
		return lastKnownLocation;
	}

	public static void setLastKnownLocation(Location lastKnownLocation) {
		FakturaApp.lastKnownLocation = lastKnownLocation;
	}

	@Override
	protected String getLanguage(Configuration newConfig) {
		String userLanguage = LanguageUtils.getLanguageKey();
		// A language the user chose through LanguageUtils overrides the system configuration;
		// without one, the superclass decides.
		return userLanguage == null ? super.getLanguage(newConfig) : userLanguage;
	}

	public static Context getContext() {
		// The current activity's base context is preferred. Without a tracked activity, for
		// example during onCreate before any activity starts, the application context is returned.
		FragmentActivity activity = ((FakturaApp) instance).getCurrentBaseActivity();
		return activity == null ? instance.getApplicationContext() : activity.getBaseContext();
	}

	private static String getDeviceName() {
		String manufacturer = Build.MANUFACTURER;
		String model = Build.MODEL;
		// The startsWith check is case-sensitive. Model "Nokia 2.1" with manufacturer "Nokia"
		// returns just the model; otherwise the capitalized manufacturer is prefixed with a space.
		if (model.startsWith(manufacturer)) {
			return capitalize(model);
		} else {
			return capitalize(manufacturer) + " " + model;
		}
	}

	/**
	 * The first letter at the start and after each whitespace character is uppercased. Non-letters
	 * do not clear the flag, so "1abc foo" becomes "1Abc Foo". Null or empty input is returned
	 * unchanged.
	 */
	private static String capitalize(String s) {
		if (TextUtils.isEmpty(s)) {
			return s;
		}
		char[] arr = s.toCharArray();
		boolean capitalizeNext = true;
		StringBuilder phrase = new StringBuilder();
		for (char c : arr) {
			if (capitalizeNext && Character.isLetter(c)) {
				phrase.append(Character.toUpperCase(c));
				capitalizeNext = false;
				continue;
			} else if (Character.isWhitespace(c)) {
				capitalizeNext = true;
			}
			phrase.append(c);
		}

		return phrase.toString();
	}

	/**
	 * The custom singleton has to be set before any code asks Picasso for its default instance,
	 * which is why this runs inside onCreate.
	 */
	private void createPicasso() {
		Picasso picasso = new Picasso.Builder(getContext())
				.downloader(new OkHttpDownloader(getContext()))
				.build();
		Picasso.setSingletonInstance(picasso);
	}
}
