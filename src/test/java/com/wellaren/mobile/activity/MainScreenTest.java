/*
 * Robolectric tests for the main tabs and menu, the settings screen, backup, licence and about.
 * Rows are written straight through DAOs, and AppConfig switches are set by reflection on the live
 * app.config. List choices are made by calling the preference's change listener, as the framework
 * would. AsyncTask work runs inline, and idle() drains the main looper. The default locale is
 * saved and restored because the language test changes it.
 */
package com.wellaren.mobile.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.Preference;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.meecel.feedreader.RssDemonWhiteAd.R;
import com.wellaren.mobile.context.ApplicationContext;
import com.wellaren.mobile.data.Feed;
import com.wellaren.mobile.data.FeedItem;
import com.wellaren.mobile.manager.AppConfig;
import com.wellaren.mobile.manager.DatabaseHelper;
import com.wellaren.mobile.manager.LocaleManager;
import com.wellaren.mobile.model.LanguageEntry;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/** The main screen, settings, backup, licence and about. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
	private ApplicationContext app;
	private DatabaseHelper db;
	private Locale locale;

	@Before
	public void setUp() {
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		app = (ApplicationContext) RuntimeEnvironment.getApplication();
		db = new DatabaseHelper(app);
		// Kept so that tearDown can undo the language test's locale change.
		locale = Locale.getDefault();
	}

	@After
	public void tearDown() {
		// Clearing currentLocale and resetting the default locale keeps German from leaking into
		// later tests.
		LocaleManager.currentLocale = null;
		Locale.setDefault(locale);
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * The feed has an ETag set, so the undelete test can see it cleared.
	 */
	private Feed feed() throws Exception {
		Feed feed = new Feed();
		feed.setTitle("F");
		feed.setHttpETag("etag");
		db.getFeedDao().create(feed);
		return feed;
	}

	/**
	 * deleted true makes a row marked as deleted, which is the kind of row undelete removes.
	 */
	private FeedItem item(Feed feed, boolean deleted) throws Exception {
		FeedItem item = new FeedItem();
		item.setFeed(feed);
		item.setTitle("item");
		item.setGuid("g1");
		item.setPubDate(new Date());
		item.setIsDeleted(deleted);
		db.getFeedItemDao().create(item);
		return item;
	}

	/**
	 * Sets a private AppConfig field by name on the running config; the values are strings such as
	 * "false".
	 */
	private void config(String field, String value) throws Exception {
		Field f = AppConfig.class.getDeclaredField(field);
		f.setAccessible(true);
		f.set(app.config, value);
	}

	/**
	 * A new screen is built each time, so it reflects the config as it stands when the screen is
	 * created.
	 */
	private SettingsActivity settings() {
		return Robolectric.buildActivity(SettingsActivity.class).setup().get();
	}

	// What ListPreference does when the user picks an entry.
	private static void pick(Preference preference, String value) {
		// Throws NullPointerException if the screen set no change listener on that preference.
		if (preference.getOnPreferenceChangeListener().onPreferenceChange(preference, value))
			((ListPreference) preference).setValue(value);
	}

	@Test
	public void mainScreenShowsTabsAndOpensSettings() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ShadowTabHost tabs = shadowOf(main.getTabHost());
		// Tags and screen classes pair up by index, and each tab's intent must name its class.
		String[] tags = { "LATEST", "UNREAD", "STAR", "PODCAST", "ALL", "SOURCE" };
		Class<?>[] screens = { LatestActivity.class, UnreadActivity.class, StarActivity.class,
				PodcastActivity.class, AllActivity.class, SourceActivity.class };
		for (int i = 0; i < tags.length; i++)
			assertEquals(screens[i].getName(), shadowOf(tabs.getSpecByTag(tags[i]))
					.getContentAsIntent().getComponent().getClassName());
		shadowOf(main).clickMenuItem(R.id.main_option_menu_settings);
		assertEquals(SettingsActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void refreshRecountsAndReloadsCurrentTab() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The tab is built on its own and set as main's current activity, and the feed and item
		// are added only afterwards. The count of 1 can therefore appear only if refresh reloaded
		// the tab.
		UnreadActivity tab = Robolectric.buildActivity(UnreadActivity.class).setup().get();
		idle();
		shadowOf(main).setCurrentActivity(tab);
		Feed feed = feed();
		item(feed, false);
		shadowOf(main).clickMenuItem(R.id.main_option_menu_refresh);
		idle();
		assertEquals(1, db.getFeedDao().queryForId(feed.getFeedId()).getUnreadCount());
		assertEquals(1, ((ListView) tab.findViewById(R.id.feeditem_list)).getAdapter().getCount());
		// The progress view must be hidden again once the refresh is done.
		assertEquals(View.GONE, main.findViewById(R.id.main_progress).getVisibility());
	}

	@Test
	public void undeleteDropsTombstonesAndShowsHint() throws Exception {
		Feed feed = feed();
		FeedItem deleted = item(feed, true);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(main).clickMenuItem(R.id.main_option_menu_undelete);
		idle();
		// The deleted item's row must be gone, not just unmarked, and the feed's ETag must be
		// cleared.
		assertNull(db.getFeedItemDao().queryForId(deleted.getFeedItemId()));
		assertEquals("", db.getFeedDao().queryForId(feed.getFeedId()).getHttpETag());
		assertEquals(app.getString(R.string.undelete_hint), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void settingsDropWhatTheConfigTurnsOff() throws Exception {
		// All four keys exist by default. Turning off podcasts, the source tab and article
		// download together removes them, and turning the source tab back on alone brings the feed
		// list options back.
		String[] gated = { "SETTINGS_MEDIA", "SETTINGS_UPDATES_WIFIONLY_PODCAST",
				"SETTINGS_DISPLAY_FEEDLIST_OPTIONS", "SETTINGS_UPDATES_ARTICLEDOWNLOADPROVIDER" };
		SettingsActivity screen = settings();
		for (String key : gated)
			assertNotNull(key, screen.findPreference(key));
		config("supportPodcast", "false");
		config("showTabSource", "false");
		config("allowDownloadArticle", "false");
		screen = settings();
		for (String key : gated)
			assertNull(key, screen.findPreference(key));
		config("showTabSource", "true");
		config("allowFavorite", "false");
		screen = settings();
		assertNotNull(screen.findPreference("SETTINGS_DISPLAY_FEEDLIST_OPTIONS"));
		assertNull(screen.findPreference("SETTINGS_DISPLAY_DISPLAYFAVORITE"));
	}

	@Test
	public void languageThemeAndQuickActionBarTakeEffect() {
		LanguageEntry german = new LanguageEntry();
		german.name = "Deutsch";
		german.value = "de";
		// The language list comes from config, so adding "de" lets the preference accept it.
		app.config.getLanguages().add(german);
		SettingsActivity screen = settings();
		pick(screen.findPreference("SETTINGS_DISPLAY_LANGUAGE"), "de");
		assertEquals("de", app.getResources().getConfiguration().locale.getLanguage());
		assertEquals("de", app.settings.getLocale());

		pick(screen.findPreference("SETTINGS_DISPLAY_COLORTHEME"), "DARK_THEME");
		// The dark theme swaps the unread colour and the theme of activities built later.
		// isLightTheme defaults to true here, so a missing attribute would fail the check.
		assertEquals(app.getResources().getColor(R.color.theme_dark_title), app.settings.getUnreadColor());
		Activity later = Robolectric.buildActivity(LicenseActivity.class).setup().get();
		assertFalse(later.getTheme().obtainStyledAttributes(new int[] { android.R.attr.isLightTheme })
				.getBoolean(0, true));

		Preference toolbarIcons = screen.findPreference("SETTINGS_DISPLAY_TOOLBARICONS");
		assertTrue(toolbarIcons.isEnabled());
		// NONE turns off the quick action bar and disables the toolbar icons choice.
		pick(screen.findPreference("SETTINGS_DISPLAY_QUICKACTIONBAR"), "NONE");
		assertFalse(toolbarIcons.isEnabled());
	}

	@Test
	public void darkThemeReachesTheItemListsAndTheFeedList() {
		pick(settings().findPreference("SETTINGS_DISPLAY_COLORTHEME"), "DARK_THEME");
		// Both an item list and the feed list must be built dark after the choice.
		for (Class<? extends Activity> type : List.of(AllActivity.class, SourceActivity.class)) {
			Activity list = Robolectric.buildActivity(type).setup().get();
			assertFalse(type.getSimpleName(), list.getTheme()
					.obtainStyledAttributes(new int[] { android.R.attr.isLightTheme }).getBoolean(0, true));
		}
	}

	@Test
	public void clearSearchHistoryEmptiesSuggestions() {
		// Points at the suggestions table of the provider at package name +
		// ".suggestion.provider"; display1, query and date are that table's columns.
		Uri uri = Uri.parse("content://" + app.getPackageName() + ".suggestion.provider/suggestions");
		ContentValues values = new ContentValues();
		values.put("display1", "kiwi");
		values.put("query", "kiwi");
		values.put("date", 1L);
		app.getContentResolver().insert(uri, values);
		SettingsActivity screen = settings();
		Preference clear = screen.findPreference("SETTINGS_CLEARSEARCHHISTORY");
		// Clicking the clear entry must empty the table and disable the entry.
		screen.onPreferenceTreeClick(screen.getPreferenceScreen(), clear);
		assertEquals(0, app.getContentResolver().query(uri, null, null, null, null).getCount());
		assertFalse(clear.isEnabled());
	}

	/**
	 * Opens the backup screen, presses backup, and drains the looper so the copy has finished.
	 */
	private BackupRestoreActivity backup() {
		BackupRestoreActivity screen = Robolectric.buildActivity(BackupRestoreActivity.class).setup().get();
		screen.findViewById(R.id.backuprestore_backup).performClick();
		idle();
		return screen;
	}

	@Test
	public void backupCopiesDatabaseOrReportsFailure() throws Exception {
		// A saved feed makes sure the database file exists and has content.
		feed();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		BackupRestoreActivity screen = backup();
		File copy = new File(new File(app.getExternalFilesDir(null), app.config.getApplicationFolder()), "feeds.db");
		// The copy must land in the app folder under external files, with exactly the length of
		// feeds.db.
		assertTrue(copy.length() > 0);
		assertEquals(app.getDatabasePath("feeds.db").length(), copy.length());
		assertEquals(app.getString(R.string.backuprestoreactivity_backupsuccess), ShadowToast.getTextOfLatestToast());
		// The screen's dialog with id 4 must not be left showing, and the screen must close.
		assertFalse(shadowOf(screen).getDialogById(4).isShowing());
		assertTrue(screen.isFinishing());

		// Read-only storage must fail with the failure toast and keep the screen open.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED_READ_ONLY);
		screen = backup();
		assertEquals(app.getString(R.string.backuprestoreactivity_backupfailure), ShadowToast.getTextOfLatestToast());
		assertFalse(screen.isFinishing());
	}

	/**
	 * The licence screen must show the license_absent text, and the about screen must show version
	 * "1.0" formatted into about_version.
	 */
	@Test
	public void licenceAndAboutScreensShowTheirText() {
		Activity licence = Robolectric.buildActivity(LicenseActivity.class).setup().get();
		assertEquals(app.getString(R.string.license_absent),
				((TextView) licence.findViewById(R.id.license_status)).getText().toString());
		Activity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		assertEquals(app.getString(R.string.about_version, "1.0"),
				((TextView) about.findViewById(R.id.about_version)).getText().toString());
	}
}
