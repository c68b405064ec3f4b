/*
 * Keeps the chosen language under one preference key and applies it in two ways. The one-argument
 * updateBaseContextLocale returns a new context configured with that locale. The three-argument
 * one saves the choice, changes the app's and the activity's Resources configuration in place, and
 * recreates the activity so its views load again. Both set the JVM default locale.
 */
package ru.taltavia.faktura.multibank.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;

import java.util.Locale;

/**
 * The language the user chose in the app (kept in the preferences) and its use in contexts.
 */
public class LanguageUtils {

	private static final String LANGUAGE_KEY = "app_language";

	/**
	 * The chosen language, or null when the system's one is used.
	 */
	public static String getLanguageKey() {
		return FakturaApp.getPrefs().getString(LANGUAGE_KEY, null);
	}

	/**
	 * Keeps the language and applies it to the app and to the current activity.
	 */
	public static void updateBaseContextLocale(Context app, String languageKey, Activity activity) {
		// Saved before recreate, and apply updates the in-memory preferences at once, so
		// getLanguageKey already returns the new key afterwards.
		FakturaApp.getPrefs().edit().putString(LANGUAGE_KEY, languageKey).apply();
		if (app != null) {
			apply(app.getResources(), languageKey);
		}
		if (activity != null) {
			apply(activity.getResources(), languageKey);
			activity.recreate();
		}
	}

	/**
	 * A context with the chosen language (the given one when none is chosen).
	 */
	public static Context updateBaseContextLocale(Context context) {
		// With no app instance, the preferences are not read and the context is returned
		// unchanged.
		String language = FakturaApp.getInstance() == null ? null : getLanguageKey();
		if (language == null) {
			return context;
		}
		Locale locale = new Locale(language);
		Locale.setDefault(locale);
		// A copy of the configuration, so the given context's resources are left untouched.
		Configuration configuration = new Configuration(context.getResources().getConfiguration());
		configuration.setLocale(locale);
		return context.createConfigurationContext(configuration);
	}

	@SuppressWarnings("deprecation")
	private static void apply(Resources resources, String languageKey) {
		// A null key changes nothing here, although it has still been saved.
		if (languageKey == null) {
			return;
		}
		Locale locale = new Locale(languageKey);
		Locale.setDefault(locale);
		Configuration configuration = resources.getConfiguration();
		// Below Android N, the deprecated locale field is set instead.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			configuration.setLocale(locale);
		} else {
			configuration.locale = locale;
		}
		resources.updateConfiguration(configuration, resources.getDisplayMetrics());
	}
}
