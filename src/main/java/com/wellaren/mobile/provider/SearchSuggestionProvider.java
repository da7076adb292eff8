/*
 * Registers the recent-query store: the no-argument constructor binds the provider to AUTHORITY in
 * query-only mode, which must be done before any suggestion is read or written.
 */
package com.wellaren.mobile.provider;

import android.content.SearchRecentSuggestionsProvider;

/**
 * Recent search queries, saved by SearchActivity and cleared from the settings screen under the
 * authority package name + ".suggestion.provider" in mode 1 (DATABASE_MODE_QUERIES).
 */
public class SearchSuggestionProvider extends SearchRecentSuggestionsProvider {
	public static final String AUTHORITY = "com.meecel.feedreader.RssDemonWhiteAd.suggestion.provider";

	public SearchSuggestionProvider() {
		setupSuggestions(AUTHORITY, DATABASE_MODE_QUERIES);
	}
}
