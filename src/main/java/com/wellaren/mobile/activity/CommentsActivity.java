/*
 * Takes the comments feed URI from the intent data and starts CommentsFeedLoadTask, which is given
 * the activity itself. Each showBackgroundProgress needs a matching hideBackgroundProgress, and
 * the bar stays visible until the count falls back to zero.
 */
package com.wellaren.mobile.activity;

import android.app.ListActivity;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import com.wellaren.mobile.adapter.CommentsAdapter;
import com.wellaren.mobile.context.ApplicationContext;
import com.wellaren.mobile.data.Feed;
import com.meecel.feedreader.RssDemonWhiteAd.R;

/**
 * Lists the comments of an item: the comments feed named by the intent data, loaded by
 * CommentsFeedLoadTask.
 */
public class CommentsActivity extends ListActivity {
	ApplicationContext appContext;
	CommentsAdapter commentsAdapter;
	Uri commentsUri;
	Feed feed;
	int progressCount = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		appContext = (ApplicationContext) getApplication();
		appContext.themeManager.applyTheme(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comments);
		// Null when the intent carries no data.
		commentsUri = getIntent().getData();
		new CommentsFeedLoadTask(this).execute();
	}

	void showBackgroundProgress() {
		progressCount++;
		((ProgressBar) findViewById(R.id.comments_progress)).setVisibility(View.VISIBLE);
	}

	void hideBackgroundProgress() {
		progressCount--;
		// A count that drops below zero is reset, e.g. a hide at 0 gives -1 and then 0, so the
		// next show still needs only one hide.
		if (progressCount <= 0) {
			((ProgressBar) findViewById(R.id.comments_progress)).setVisibility(View.GONE);
			progressCount = 0;
		}
	}
}
