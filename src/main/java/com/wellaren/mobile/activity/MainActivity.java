/*
 * Builds the tabs from config.getShowTabs(), a comma-separated list of tags, adding a tab only for
 * a known tag whose own show flag is on; each tab hosts its list activity through an Intent. The
 * options menu starts the refresh or undelete task with this activity, or opens settings. Those
 * tasks report through the counted progress methods.
 */
package com.wellaren.mobile.activity;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TabHost;

import com.wellaren.mobile.context.ApplicationContext;
import com.wellaren.mobile.manager.AppConfig;
import com.wellaren.mobile.util.ErrorLogger;
import com.meecel.feedreader.RssDemonWhiteAd.R;

/**
 * Launcher screen: one tab per mode that the config shows, in the order of its tab list, and the
 * options menu for refresh, undelete and settings.
 */
@SuppressWarnings("deprecation")
public class MainActivity extends TabActivity {
	public static String keyPart = "";
	ApplicationContext appContext;
	private int progressCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		appContext = (ApplicationContext) getApplicationContext();
		appContext.themeManager.applyTheme(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		AppConfig config = appContext.config;
		TabHost tabHost = getTabHost();
		// Tags are trimmed and tabs follow the list's order, e.g. "STAR, LATEST" gives STAR then
		// LATEST; an unknown tag, or one whose flag is off, adds no tab.
		for (String tab : config.getShowTabs().split(",")) {
			tab = tab.trim();
			if (tab.equals("LATEST") && config.isShowTabLatest())
				addTab(tabHost, tab, LatestActivity.class, R.string.tab_latest, R.drawable.tab_latest);
			else if (tab.equals("UNREAD") && config.isShowTabUnread())
				addTab(tabHost, tab, UnreadActivity.class, R.string.tab_unread, R.drawable.tab_unread);
			else if (tab.equals("STAR") && config.isShowTabStar())
				addTab(tabHost, tab, StarActivity.class, R.string.tab_star, R.drawable.tab_star);
			else if (tab.equals("PODCAST") && config.isShowTabPodcast())
				addTab(tabHost, tab, PodcastActivity.class, R.string.tab_podcast, R.drawable.tab_podcast);
			else if (tab.equals("ALL") && config.isShowTabAll())
				addTab(tabHost, tab, AllActivity.class, R.string.tab_all, R.drawable.tab_all);
			else if (tab.equals("SOURCE") && config.isShowTabSource())
				addTab(tabHost, tab, SourceActivity.class, R.string.tab_source, R.drawable.tab_source);
		}
	}

	private void addTab(TabHost tabHost, String tag, Class<?> activityClass, int label, int icon) {
		// The tag is the config's name, so a spec can be found by tag; the content Intent makes
		// the tab host start that activity in the tab area.
		tabHost.addTab(tabHost.newTabSpec(tag)
				.setIndicator(getString(label), getResources().getDrawable(icon))
				.setContent(new Intent(this, activityClass)));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main_option_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.main_option_menu_refresh) {
			new MainActivityRefreshTask(this).execute();
		} else if (item.getItemId() == R.id.main_option_menu_undelete) {
			new UndeleteTask(this).execute();
		} else if (item.getItemId() == R.id.main_option_menu_settings) {
			startActivity(new Intent(this, SettingsActivity.class));
		} else {
			// Unhandled items go to the base class; only the three handled ones return true here.
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	// Each call needs one matching hideBackgroundProgress; the bar hides when the count is zero.
	void showBackgroundProgress() {
		try {
			progressCount++;
			findViewById(R.id.main_progress).setVisibility(View.VISIBLE);
		} catch (Exception e) {
			ErrorLogger.log(e);
		}
	}

	void hideBackgroundProgress() {
		try {
			// The count never goes below zero, so an unmatched hide is ignored.
			if (progressCount > 0)
				progressCount--;
			// Also runs when the count was already zero, so an extra hide keeps the bar hidden.
			if (progressCount == 0)
				findViewById(R.id.main_progress).setVisibility(View.GONE);
		} catch (Exception e) {
			ErrorLogger.log(e);
		}
	}
}
