/*
 * Keeps at most one feed selected in the widget feed list: the tapped feed's flag is toggled,
 * every other feed is cleared and the list is redrawn. Tapping the selected feed again leaves none
 * selected.
 */
package com.wellaren.mobile.activity;

import android.view.View;
import android.widget.AdapterView;

import com.wellaren.mobile.data.Feed;

final class WidgetFeedItemClickListener implements AdapterView.OnItemClickListener {
	private WidgetConfigureActivity activity;

	WidgetFeedItemClickListener(WidgetConfigureActivity con) {
		this.activity = con;
	}

	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Feed feed = (Feed) activity.feedAdapter.getItem(position);
		feed.setIsSelected(!feed.getIsSelected());
		int count = activity.feedAdapter.getCount();
		for (int i = 0; i < count; i++) {
			Feed selFeed = (Feed) activity.feedAdapter.getItem(i);
			if (i != position) {
				selFeed.setIsSelected(false);
			}
		}
		activity.feedAdapter.notifyDataSetChanged();
	}
}
