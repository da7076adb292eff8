/*
 * Enables the given preference screen only when the new value is exactly TOOLBAR and disables it
 * otherwise, always accepting the change; newValue must be a String or the cast fails.
 */
package com.wellaren.mobile.activity;

import android.preference.Preference;
import android.preference.PreferenceScreen;

final class ToolbarPreferenceChangeListener implements
		Preference.OnPreferenceChangeListener {
	private final PreferenceScreen screen;
	private SettingsActivity activity;

	ToolbarPreferenceChangeListener(SettingsActivity conParentPreference,
			PreferenceScreen screen) {
		this.activity = conParentPreference;
		this.screen = screen;
	}

	public boolean onPreferenceChange(Preference pref, Object newValue) {
		if (((String) newValue).equals("TOOLBAR")) {
			this.screen.setEnabled(true);
		} else
			this.screen.setEnabled(false);
		return true;
	}
}
