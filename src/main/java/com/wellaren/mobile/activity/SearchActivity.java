/*
 * Runs the shared feed item screen in Search mode; for a search intent, it takes the query text
 * and saves it as a recent suggestion.
 */
package com.wellaren.mobile.activity;

import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.provider.SearchRecentSuggestions;

import com.wellaren.mobile.base.activity.BaseFeedItemExActivity;
import com.wellaren.mobile.context.ActivityMode;

public class SearchActivity extends BaseFeedItemExActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.activityMode = ActivityMode.Search;
		Intent intent = getIntent();
		// activityMode and searchQuery are set before super.onCreate, so they are in place when
		// the base class sets itself up. The suggestion authority matches the one whose history
		// SettingsActivity clears.
		if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
			searchQuery = intent.getStringExtra(SearchManager.QUERY);
			SearchRecentSuggestions suggestions = new SearchRecentSuggestions(
					this, getPackageName() + ".suggestion.provider",
					1);
			suggestions.saveRecentQuery(searchQuery, null);
		}
		super.onCreate(savedInstanceState);
		appContext.analytics.trackView(getPackageName(),appContext.config.getGoogleAnalyticUaCode(), "SearchActivity"); 
	}
	

	@Override
	protected void onPause() {
		super.onPause();
	}

}
