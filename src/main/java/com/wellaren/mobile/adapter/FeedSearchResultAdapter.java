/*
 * Binds each FeedSource search result to a managesource_search_item row and lets its check box
 * toggle the subscription through the owning ManageSourceSearchActivity.
 */
package com.wellaren.mobile.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.wellaren.mobile.activity.ManageSourceSearchActivity;
import com.wellaren.mobile.model.FeedSource;
import com.meecel.feedreader.RssDemonWhiteAd.R;

import java.util.List;

/**
 * Rows of feed search results: title, description and a check box that subscribes to the feed.
 */
public final class FeedSearchResultAdapter extends ArrayAdapter<FeedSource> {
	private final ManageSourceSearchActivity activity;

	public FeedSearchResultAdapter(ManageSourceSearchActivity activity, List results) {
		super(activity, R.layout.managesource_search_item, results);
		this.activity = activity;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView != null ? convertView
				: activity.getLayoutInflater().inflate(R.layout.managesource_search_item, parent, false);
		final FeedSource source = getItem(position);
		((TextView) view.findViewById(R.id.managesource_search_item_title)).setText(source.title);
		((TextView) view.findViewById(R.id.managesource_search_item_content)).setText(source.content);
		final CheckBox check = (CheckBox) view.findViewById(R.id.managesource_search_item_check);
		check.setChecked(source.subscribed);
		// A new listener is set on every bind, so a recycled row's check box always acts on the
		// source it now shows.
		check.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The check box has already toggled when onClick runs, so isChecked gives the new
				// state, which is stored on the source before the activity is told.
				source.subscribed = check.isChecked();
				activity.subscribe(source);
			}
		});
		return view;
	}
}
