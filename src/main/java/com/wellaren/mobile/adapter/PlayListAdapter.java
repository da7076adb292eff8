/*
 * Binds playlist items to playlist_item rows, reading the player's current item and the static
 * play mode of PlayListActivity on every bind, so rows follow changes to those only when the list
 * is redrawn. State marks are joined by mark into one line of localized strings. feedTitle
 * resolves the feed name lazily and caches it on the item's feed.
 */
package com.wellaren.mobile.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.meecel.feedreader.RssDemonWhiteAd.R;
import com.wellaren.mobile.activity.PlayListActivity;
import com.wellaren.mobile.activity.PlayMode;
import com.wellaren.mobile.context.ApplicationContext;
import com.wellaren.mobile.data.Feed;
import com.wellaren.mobile.data.FeedItem;
import com.wellaren.mobile.data.FeedItem.EnclosureStatusEnum;
import com.wellaren.mobile.util.ErrorLogger;

import java.util.List;

/**
 * Playlist rows: title, feed and state marks; the player's current item is marked and bold. The
 * drag handle shows in PlayList mode only, where the order can change.
 */
public class PlayListAdapter extends ArrayAdapter<FeedItem> {
	private final ApplicationContext appContext;

	public PlayListAdapter(Context context, List<FeedItem> items) {
		super(context, R.layout.playlist_item, items);
		this.appContext = (ApplicationContext) context.getApplicationContext();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView != null ? convertView
				: LayoutInflater.from(getContext()).inflate(R.layout.playlist_item, parent, false);
		FeedItem item = getItem(position);
		FeedItem current = appContext.playerManager.getCurrentItem();
		// Items match by feedItemId with equals, so the current item is found even when it is a
		// different object.
		boolean isCurrent = current != null && current.getFeedItemId().equals(item.getFeedItemId());

		row.findViewById(R.id.playlist_item_handle).setVisibility(
				PlayListActivity.playMode == PlayMode.PlayList ? View.VISIBLE : View.GONE);
		row.findViewById(R.id.playlist_item_current).setVisibility(isCurrent ? View.VISIBLE : View.INVISIBLE);
		TextView title = (TextView) row.findViewById(R.id.playlist_item_title);
		// Items without a title show their link.
		title.setText(item.getTitle() != null ? item.getTitle() : item.getLink());
		title.setTypeface(null, isCurrent ? Typeface.BOLD : Typeface.NORMAL);
		((TextView) row.findViewById(R.id.playlist_item_feed)).setText(feedTitle(item.getFeed()));

		// Marks come in a fixed order: star, then download state, then queued; queued shows only
		// in Podcast mode.
		StringBuilder state = new StringBuilder();
		if (item.getIsStar())
			mark(state, R.string.playlist_mark_star);
		if (item.getEnclosureStatus() == EnclosureStatusEnum.DownloadCompleted)
			mark(state, R.string.playlist_mark_downloaded);
		else if (item.getEnclosureStatus() == EnclosureStatusEnum.DownloadPending)
			mark(state, R.string.playlist_mark_pending);
		if (item.getIsQueued() && PlayListActivity.playMode == PlayMode.Podcast)
			mark(state, R.string.playlist_mark_queued);
		((TextView) row.findViewById(R.id.playlist_item_state)).setText(state);
		return row;
	}

	private void mark(StringBuilder state, int resId) {
		// The separator goes only between marks, so one mark gives its text alone and two give
		// "first · second".
		if (state.length() > 0)
			state.append(" · ");
		state.append(getContext().getString(resId));
	}

	/** The item holds only its feed's id; the title comes from the loaded feeds or the database. */
	private String feedTitle(Feed feed) {
		try {
			// A null feed, or a feed that already carries a title, returns at once.
			if (feed == null || feed.getTitle() != null)
				return feed == null ? "" : feed.getTitle();
			// The in-memory feedsById map is tried before dataManager.
			Feed loaded = appContext.feedsById != null ? appContext.feedsById.get(feed.getFeedId()) : null;
			if (loaded == null)
				loaded = appContext.dataManager.getFeed(feed.getFeedId());
			if (loaded != null) {
				// Storing the title on the item's feed makes later binds of this row take the
				// early return.
				feed.setTitle(loaded.getTitle());
				return loaded.getTitle();
			}
		} catch (Exception e) {
			ErrorLogger.log(e);
		}
		return "";
	}
}
