/*
 * Shows the preference screens from the settings XML and removes entries that the app
 * configuration turns off. It fills the language list from the configuration and wires listeners
 * for language, theme and quick action bar changes. Clicking the backup, license or about entries
 * opens that screen, and clicking the clear-history entry clears search history. The locale is
 * reapplied on every resume and on every configuration change.
 */
package com.wellaren.mobile.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceGroup;
import android.preference.PreferenceScreen;
import android.provider.SearchRecentSuggestions;

import com.wellaren.mobile.context.ApplicationContext;
import com.wellaren.mobile.manager.LocaleManager;
import com.wellaren.mobile.model.LanguageEntry;
import com.meecel.feedreader.RssDemonWhiteAd.R;

import java.util.List;

/**
 * Settings activity.
 */

public class SettingsActivity extends PreferenceActivity {
	ApplicationContext appContext;
	private PreferenceScreen backupRestoreScreen;
	private PreferenceScreen licenseScreen;
	private PreferenceScreen clearHistoryScreen;
	private PreferenceScreen aboutScreen;
	private PreferenceScreen mediaScreen;

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Reapplies the app locale after each configuration change, as onResume does.
		LocaleManager.applyLocale(this);
	}
	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.settings);
		appContext = (ApplicationContext) this.getApplicationContext();
		backupRestoreScreen = (PreferenceScreen)findPreference("SETTINGS_BACKUPRESTORE");
		licenseScreen = (PreferenceScreen)findPreference("SETTINGS_LICENSE");
		aboutScreen = (PreferenceScreen)findPreference("SETTINGS_ABOUT");
		clearHistoryScreen = (PreferenceScreen)findPreference("SETTINGS_CLEARSEARCHHISTORY");
		mediaScreen = (PreferenceScreen)findPreference("SETTINGS_MEDIA");
		
		Preference podcastWifiOnly = findPreference("SETTINGS_UPDATES_WIFIONLY_PODCAST");
		// Without podcast support, the media screen and the podcast Wi-Fi-only option are both
		// removed.
		if (appContext.config.isSupportPodcast() == false)
		{
			getPreferenceScreen().removePreference(mediaScreen);
			PreferenceGroup autoUpdateMediaCategory = (PreferenceGroup) findPreference("SETTINGS_UPDATES_OPTIONS");
			autoUpdateMediaCategory.removePreference(podcastWifiOnly);
		}
		PreferenceGroup favorite = (PreferenceGroup) findPreference("SETTINGS_DISPLAY_FEEDLIST_OPTIONS");
		// If feed tabs are not shown, the whole feed list options group is removed. If they are
		// shown, only the favorite checkbox inside it is removed, and only when favorites are not
		// allowed.
		if (appContext.config.isShowTabsFeed() == false){
			PreferenceScreen display = (PreferenceScreen) findPreference("SETTINGS_DISPLAY_SCREEN");
			display.removePreference(favorite);
		}
		else{
			CheckBoxPreference istar = (CheckBoxPreference) findPreference("SETTINGS_DISPLAY_DISPLAYFAVORITE");
			if (appContext.config.isAllowFavorite() == false){
				PreferenceGroup feedListOptions = (PreferenceGroup) findPreference("SETTINGS_DISPLAY_FEEDLIST_OPTIONS");
				feedListOptions.removePreference(istar);
			}
		}

		Preference autoUpdateArticle = findPreference("SETTINGS_UPDATES_ARTICLEDOWNLOADPROVIDER");
		if (appContext.config.isAllowDownloadArticle() == false)
		{
			PreferenceGroup favorite2 = (PreferenceGroup) findPreference("SETTINGS_UPDATES_OPTIONS");
			favorite2.removePreference(autoUpdateArticle);
		}

		ListPreference langPreference = (ListPreference) findPreference("SETTINGS_DISPLAY_LANGUAGE");
		// Entries and values are parallel arrays of the same length, filled in list order: the
		// second language's name goes to entries[1] and its value to values[1].
		String[] entries = new String[appContext.config.getLanguages().size()];
		String[] values = new String[appContext.config.getLanguages().size()];
		int i = 0;
		for (LanguageEntry languageEntry : (List<LanguageEntry>) appContext.config.getLanguages()) {
			entries[i] = languageEntry.name;
			values[i] = languageEntry.value;
			i++;
		}
		langPreference.setEntries(entries);
		langPreference.setEntryValues(values);
		// A new language is saved at once and the cached locale dropped, so applyLocale takes it.
		langPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				appContext.settings.setLocale((String) newValue);
				LocaleManager.currentLocale = null;
				LocaleManager.applyLocale(appContext);
				return true;
			}
		});

	    Preference colorThemePreference = (Preference) findPreference("SETTINGS_DISPLAY_COLORTHEME");
	    colorThemePreference.setOnPreferenceChangeListener(new ThemePreferenceChangeListener(this));
		final PreferenceScreen toolbarScreen = (PreferenceScreen)findPreference("SETTINGS_DISPLAY_TOOLBARICONS");
		final ListPreference quickActionbarPreference = (ListPreference)findPreference("SETTINGS_DISPLAY_QUICKACTIONBAR");
		// The toolbar icons screen is enabled only while the quick action bar is set to TOOLBAR;
		// the change listener below receives that screen.
		if (quickActionbarPreference.getValue().equals("TOOLBAR"))
		{
			toolbarScreen.setEnabled(true);
		}
		else
		{
			toolbarScreen.setEnabled(false);
		}
		
		quickActionbarPreference.setOnPreferenceChangeListener(new ToolbarPreferenceChangeListener(this, toolbarScreen));
		
		String modulename =  "SettingsActivity"; 
		appContext.analytics.trackView(getPackageName(),appContext.config.getGoogleAnalyticUaCode(), modulename); 
	}

	@SuppressWarnings("deprecation")
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
		// Each of these three entries starts its own activity with a distinct request code.
		if (preference == backupRestoreScreen) {
			Intent serverIntent = new Intent(this, BackupRestoreActivity.class);
			startActivityForResult(serverIntent, 1);
		}
		else if (preference == licenseScreen) {
			Intent serverIntent = new Intent(this, LicenseActivity.class);
			startActivityForResult(serverIntent, 2);
		}
		else if (preference == aboutScreen) {
			Intent serverIntent = new Intent(this, AboutActivity.class);
			startActivityForResult(serverIntent, 3);
		}
		else if (preference == clearHistoryScreen) {
			// Uses the same suggestion authority that SearchActivity saves queries under, then
			// disables the entry on this screen instance.
			SearchRecentSuggestions suggestions = new SearchRecentSuggestions(
					this, appContext.getPackageName() + ".suggestion.provider",
					1);
			suggestions.clearHistory();
			clearHistoryScreen.setEnabled(false);
		}
		// Every click, handled here or not, also goes to the default handling.
		return super.onPreferenceTreeClick(preferenceScreen, preference);
	}

	@Override
	protected void onResume() {
		// The locale is applied before super.onResume, so the screen resumes with it.
		LocaleManager.applyLocale(this);
		super.onResume();
	}
	

}
