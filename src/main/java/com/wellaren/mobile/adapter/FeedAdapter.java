/*
 * Shows each feed as one feedlist_item row. getView passes the feed at a position, with the
 * application context and inflater captured at construction, to getFeedView, which does all the
 * binding. getFeedView is static and takes its context and inflater as arguments, so it can bind
 * rows without an adapter instance. The theme manager colours the title and unread count, and the
 * favicon is looked up in the application's icon cache.
 */
package com.wellaren.mobile.adapter;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellaren.mobile.base.activity.BaseFeedActivity;
import com.wellaren.mobile.context.ApplicationContext;
import com.wellaren.mobile.data.Feed;
import com.meecel.feedreader.RssDemonWhiteAd.R;

import java.util.List;

/**
 * Feed rows of the feed list: icon, title and unread count.
 */
public class FeedAdapter extends ArrayAdapter<Feed> {
	private final ApplicationContext appContext;
	private final LayoutInflater inflater;

	public FeedAdapter(BaseFeedActivity activity, List<Feed> feeds) {
		super(activity, R.layout.feedlist_item, feeds);
		// The cast requires the application object to be an ApplicationContext.
		this.appContext = (ApplicationContext) activity.getApplicationContext();
		this.inflater = LayoutInflater.from(activity);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return getFeedView(this.appContext, this.inflater, getItem(position), convertView, parent);
	}

	/** Also binds the feed rows under a category (CategoryAdapter). */
	static View getFeedView(ApplicationContext appContext, LayoutInflater inflater, Feed feed,
			View convertView, ViewGroup parent) {
		View view = convertView != null ? convertView : inflater.inflate(R.layout.feedlist_item, parent, false);
		TextView title = (TextView) view.findViewById(R.id.feedlist_item_title);
		TextView unread = (TextView) view.findViewById(R.id.feedlist_item_unread);
		ImageView icon = (ImageView) view.findViewById(R.id.feedlist_item_icon);
		title.setText(feed.getTitle());
		unread.setText(String.valueOf(feed.getUnreadCount()));
		appContext.themeManager.setFeedTextColor(feed, title, unread);
		// The favicon comes from the icon cache when it holds one; otherwise the default icon.
		Drawable drawable = null;
		if (appContext.iconCache != null && feed.getFavIconUrlMD5() != null
				&& appContext.iconCache.contains(feed.getFavIconUrlMD5())) {
			drawable = appContext.iconCache.get(feed.getFavIconUrlMD5());
		}
		// Both branches set the icon, so a recycled row never keeps the previous feed's favicon.
		if (drawable != null) {
			icon.setImageDrawable(drawable);
		} else {
			icon.setImageResource(R.drawable.rss_yellow);
		}
		return view;
	}
}
