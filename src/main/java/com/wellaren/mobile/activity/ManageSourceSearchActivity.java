/*
 * Holds the search screen's views in package-visible fields so the search and subscribe tasks can
 * reach them, and starts one task per search or per subscribe request. Tasks report their start
 * and end through showBackgroundProgress and hideBackgroundProgress, which share a counter so
 * overlapping tasks keep the indicator visible until the last one ends.
 */
package com.wellaren.mobile.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.wellaren.mobile.adapter.FeedSearchResultAdapter;
import com.wellaren.mobile.context.ApplicationContext;
import com.wellaren.mobile.model.FeedSource;
import com.meecel.feedreader.RssDemonWhiteAd.R;

/**
 * Searches the feed finder (FeedSearchTask) and lists the results with a subscribe check box each.
 */
public class ManageSourceSearchActivity extends Activity implements View.OnClickListener {
	ApplicationContext appContext;
	Button searchButton;
	EditText queryText;
	ListView resultListView;
	View emptyView;
	FeedSearchResultAdapter searchResultAdapter;
	/**
	 * Number of tasks currently between a showBackgroundProgress call and its matching
	 * hideBackgroundProgress call.
	 */
	private int progressCount = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		appContext = (ApplicationContext) getApplicationContext();
		appContext.themeManager.applyTheme(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.managesource_search);
		setTitle(R.string.search);
		searchButton = (Button) findViewById(R.id.managesource_search_button);
		queryText = (EditText) findViewById(R.id.managesource_search_query);
		resultListView = (ListView) findViewById(R.id.managesource_search_list);
		emptyView = findViewById(R.id.managesource_search_empty);
		searchButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		String query = queryText.getText().toString().trim();
		// A blank or whitespace-only query starts no task.
		if (query.length() == 0) {
			Toast.makeText(this, R.string.managesource_empty_query, Toast.LENGTH_LONG).show();
			return;
		}
		new FeedSearchTask(this, query).execute();
	}

	/**
	 * Stores or removes the result's feed as its check box says.
	 */
	public final void subscribe(FeedSource source) {
		new ManageSourceSubscribeTask(this, source).execute();
	}

	final void showBackgroundProgress() {
		progressCount++;
		findViewById(R.id.managesource_search_progress).setVisibility(View.VISIBLE);
	}

	final void hideBackgroundProgress() {
		// Extra hide calls do nothing once the count is 0, so it never goes negative; e.g. two
		// running tasks, the first ends: 2 to 1, the indicator stays; the second ends: 1 to 0, it
		// hides.
		if (progressCount > 0 && --progressCount == 0) {
			findViewById(R.id.managesource_search_progress).setVisibility(View.GONE);
		}
	}
}
