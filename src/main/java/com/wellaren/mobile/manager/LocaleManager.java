package com.wellaren.mobile.manager;

import android.content.Context;
import android.content.res.Configuration;

import com.wellaren.mobile.context.ApplicationContext;
import com.wellaren.mobile.model.LanguageEntry;

import java.util.List;
import java.util.Locale;

/**
 * Covers Configuration.locale and Resources.updateConfiguration, both deprecated.
 */
@SuppressWarnings("deprecation")
public final class LocaleManager {
	/**
	 * Filled once by applyLocale and reused by later calls for the rest of the process.
	 */
	public static Locale currentLocale = null;
	/**
	 * Captured at class load, before applyLocale first calls Locale.setDefault, so it keeps the
	 * device locale.
	 */
	public static Locale defaultLocale = Locale.getDefault();

	// Find a supported locale string, for example en_US
	private static String findLocaleCode(ApplicationContext appContext, String localeCode) {
		// For example, "en_US" with only "en" supported returns "en". No match, or any failure
		// such as a null code, falls back to "en".
		try {
			// Look for an exact match among the supported languages
			List<LanguageEntry> languageEntries = appContext.config.getLanguages();
			for (LanguageEntry languageEntry : languageEntries) {
				if (languageEntry.value.equals(localeCode)) {
					return languageEntry.value;
				}
			}

			// If exact matching locale not found, to be safe, use parent language instead. For example, use zh instead of zh_CN
			String[] parts = localeCode.split("_");
			String language = null;
			if (parts.length > 0) {
				language = parts[0];
			}
			
			for (LanguageEntry languageEntry : languageEntries) {
				if (languageEntry.value.equals(language)) {
					return languageEntry.value;
				}
			}
		} catch (Exception ex) {

		}
		return Locale.ENGLISH.getLanguage();
	}

	// Create locale object using string representation
	private static Locale parseLocale(String localeCode) {
		// "pt_BR" gives language pt and country BR; "de" gives language only. A failure such as a
		// null code gives English.
		try {
			String[] parts = localeCode.split("_");
			String language = null;
			if (parts.length > 0) {
				language = parts[0];
			}
			String country = null;
			if (parts.length > 1) {
				country = parts[1];
			}

			if (country != null) {
				return new Locale(language, country);
			} else {
				return new Locale(language);
			}
		} catch (Exception ex) {

		}
		return Locale.ENGLISH;
	}

	// Apply locale, set default locale too
	public static void applyLocale(Context context) {
		applyLocale((ApplicationContext) context.getApplicationContext());
	}

	public static void applyLocale(ApplicationContext appContext) {
		// Compute current locale by parsing app settings
		if (currentLocale == null) {
			String localeCode = appContext.settings.getLocale();
			String supportedLocaleCode = findLocaleCode(appContext, localeCode);
			currentLocale = parseLocale(supportedLocaleCode);

			// Save current locale in case something is wrong
			appContext.settings.setLocale(supportedLocaleCode);
		}

		// Apply current locale to default locale
		Locale.setDefault(currentLocale);
		Configuration config = new Configuration();
		config.locale = currentLocale;
		appContext.getBaseContext().getResources()
				.updateConfiguration(config, appContext.getBaseContext().getResources().getDisplayMetrics());
	}
}
