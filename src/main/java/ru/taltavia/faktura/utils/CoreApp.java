/*
 * Application subclass that keeps a static reference to itself for code that has no Context, and
 * tracks whether the interface language is Russian. The flag starts as true, is set from the
 * configuration in onCreate and is set again on every configuration change; Request reads it to
 * choose the locale parameter.
 */
package ru.taltavia.faktura.utils;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;

import java.util.Locale;

/**
 * The application base: the app context, the app's version and its language.
 */
public class CoreApp extends Application {

	protected static CoreApp instance;
	/**
	 * Stays true until onCreate runs, so anything that reads it earlier sees Russian.
	 */
	private static boolean isRu = true;

	public String versionName;

	public static Context getAppContext() {
		return instance == null ? null : instance.getApplicationContext();
	}

	public static void defineIsRu(String language) {
		// A null language counts as Russian; "ru", "RU" and "ru-RU" give true and "en" gives
		// false.
		isRu = language == null || language.toLowerCase(Locale.ROOT).startsWith("ru");
	}

	public static boolean isRu() {
		return isRu;
	}

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// Set here already so that getAppContext works for content providers and other code that
		// runs before onCreate.
		instance = this;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		defineIsRu(getLanguage(getResources().getConfiguration()));
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		defineIsRu(getLanguage(newConfig));
	}

	/**
	 * The language of the configuration.
	 */
	protected String getLanguage(Configuration config) {
		// From Android N on, the configuration holds a list of locales and the first is the
		// preferred one; older versions have a single field.
		Locale locale = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
				? config.getLocales().get(0) : config.locale;
		return locale == null ? null : locale.getLanguage();
	}
}
