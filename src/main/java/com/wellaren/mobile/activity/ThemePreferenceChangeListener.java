/*
 * Handles a theme preference change by storing the unread and read text colours for the new theme,
 * then reloading the theme manager's colours so they take effect.
 */
package com.wellaren.mobile.activity;

import android.preference.Preference;

import com.meecel.feedreader.RssDemonWhiteAd.R;

final class ThemePreferenceChangeListener implements
		Preference.OnPreferenceChangeListener {
	private SettingsActivity activity;

	ThemePreferenceChangeListener(SettingsActivity conParentPreference) {
		this.activity = conParentPreference;

	}

	public boolean onPreferenceChange(Preference pref, Object newValue) {
		// Only the exact value DARK_THEME picks the dark title and footer colours; any other value
		// picks the light pair.
		if (newValue.equals("DARK_THEME")) {
			activity.appContext
					.settings
					.setUnreadColor(activity.appContext.getResources().getColor(
							R.color.theme_dark_title));
			activity.appContext
					.settings
					.setReadColor(activity.appContext.getResources().getColor(
							R.color.theme_dark_footer));
		} else {
			activity.appContext
					.settings
					.setUnreadColor(activity.appContext.getResources().getColor(
							R.color.theme_light_title));
			activity.appContext
					.settings
					.setReadColor(activity.appContext.getResources().getColor(
							R.color.theme_light_footer));
		}
		activity.appContext.themeManager.loadThemeColors();
		// Returning true lets the preference keep the new value.
		return true;
	}
}
