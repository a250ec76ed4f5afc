/*
 * Reads the language code stored under "language" in the default preferences and makes it both the
 * JVM default locale and the locale of the context's resources.
 */
package com.ixvilin.application.util;

import java.util.Locale;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.preference.PreferenceManager;

public class LocalHelper {
	private static final String SELECTED_LANGUAGE = "language";

	// Applies the stored UI language, or defaultLanguage when none is stored yet.
	public static void onCreate(Context context, String defaultLanguage) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		String language = prefs.getString(SELECTED_LANGUAGE, defaultLanguage);
		Locale locale = new Locale(language);
		Locale.setDefault(locale);
		Resources res = context.getResources();
		Configuration config = res.getConfiguration();
		config.locale = locale;
		// Resource lookups made after this call use the new language; views that are already on
		// screen keep their current text.
		res.updateConfiguration(config, res.getDisplayMetrics());
	}
}
