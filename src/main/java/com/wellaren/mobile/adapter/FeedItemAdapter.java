/*
 * Binds feed items to rows of one layout fixed at construction, using the view holder pattern.
 * getView looks up a row's child views once, stores them in a FeedItemViewHolder as the row's tag,
 * and reuses them when the list recycles the row. On each bind it resolves the item's full feed
 * from the application's feedsById map and hands everything to the static bindViewHolder. Grid
 * rows get only title, read colour and thumbnail; classic rows also get subtitle, date, marks and
 * a playback bar.
 */
package com.wellaren.mobile.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.wellaren.mobile.context.ApplicationContext;
import com.wellaren.mobile.data.Feed;
import com.wellaren.mobile.data.FeedItem;
import com.wellaren.mobile.util.ErrorLogger;
import com.wellaren.mobile.util.TimeFormatter;
import com.meecel.feedreader.RssDemonWhiteAd.R;

import java.util.List;

/**
 * Item rows of the list screens, in the grid, classic-simple or classic-rich layout. showFeed is
 * true when the list mixes feeds, so rows name their feed.
 */
public class FeedItemAdapter extends ArrayAdapter<FeedItem> {
	private final ApplicationContext appContext;
	/**
	 * Fixed for the adapter's lifetime, so every recycled row carries a holder built for this same
	 * layout and the tag cast in getView holds.
	 */
	private final int layoutResId;
	private final boolean showFeed;

	public FeedItemAdapter(Context context, List<FeedItem> items, int layoutResId, boolean showFeed) {
		super(context, layoutResId, items);
		this.appContext = (ApplicationContext) context.getApplicationContext();
		this.layoutResId = layoutResId;
		this.showFeed = showFeed;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FeedItemViewHolder holder;
		// Only a fresh row pays for findViewById; recycled rows reuse the holder from their tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(layoutResId, parent, false);
			holder = new FeedItemViewHolder();
			if (layoutResId == R.layout.feeditem_grid_item) {
				holder.gridThumb = (ImageView) convertView.findViewById(R.id.feeditem_item_thumb);
				holder.gridTitle = (TextView) convertView.findViewById(R.id.feeditem_item_title);
			} else {
				// Ids missing from a classic layout leave their holder field null; bindViewHolder
				// checks for null only on snippet and thumb.
				holder.snippet = (TextView) convertView.findViewById(R.id.feeditem_item_snippet);
				holder.title = (TextView) convertView.findViewById(R.id.feeditem_item_title);
				holder.subtitle = (TextView) convertView.findViewById(R.id.feeditem_item_subtitle);
				holder.pubDate = (TextView) convertView.findViewById(R.id.feeditem_item_pubdate);
				holder.podcastText = (TextView) convertView.findViewById(R.id.feeditem_item_podcasttxt);
				holder.star = (ImageView) convertView.findViewById(R.id.feeditem_item_star);
				holder.podcast = (ImageView) convertView.findViewById(R.id.feeditem_item_podcast);
				holder.playlist = (ImageView) convertView.findViewById(R.id.feeditem_item_playlist);
				holder.article = (ImageView) convertView.findViewById(R.id.feeditem_item_article);
				holder.progressBar = (ProgressBar) convertView.findViewById(R.id.feeditem_item_progressbar);
				holder.thumb = (ImageView) convertView.findViewById(R.id.feeditem_item_thumb);
				holder.content = (LinearLayout) convertView.findViewById(R.id.feeditem_item_content);
				holder.podcastLayout = (LinearLayout) convertView.findViewById(R.id.feeditem_item_podcast_layout);
			}
			convertView.setTag(holder);
		} else {
			holder = (FeedItemViewHolder) convertView.getTag();
		}
		FeedItem item = getItem(position);
		// The item's feed is looked up by id in feedsById so that its title can serve as subtitle;
		// with no map or no feed reference, feed stays null and the author is shown instead.
		Feed feed = appContext.feedsById == null || item.getFeed() == null ? null
				: appContext.feedsById.get(item.getFeed().getFeedId());
		bindViewHolder(appContext, layoutResId, holder, item, showFeed, feed);
		return convertView;
	}

	/**
	 * Fills a row's views from the item; views the layout lacks are null and skipped.
	 */
	public static void bindViewHolder(ApplicationContext appContext, int layoutResId,
			FeedItemViewHolder holder, FeedItem item, boolean showFeed, Feed feed) {
		// Any exception is logged and ends binding, leaving the remaining views as the recycled
		// row had them.
		try {
			if (layoutResId == R.layout.feeditem_grid_item) {
				holder.gridTitle.setText(item.getTitle());
				appContext.themeManager.applyTextColors(item.getIsRead(), null, null, null, null, null,
						holder.gridTitle, null, null);
				// A thumbnail the data store does not hold gives null and falls back to the
				// default icon.
				Bitmap bitmap = appContext.dataStore.get(item.getThumbnail());
				if (bitmap != null) {
					holder.gridThumb.setImageBitmap(bitmap);
				} else {
					holder.gridThumb.setImageResource(R.drawable.rss_yellow);
				}
				return;
			}
			holder.title.setText(item.getTitle());
			if (holder.snippet != null) {
				holder.snippet.setText(item.getSnippet());
				// An empty or null snippet removes the snippet line entirely.
				holder.snippet.setVisibility(isEmpty(item.getSnippet()) ? View.GONE : View.VISIBLE);
			}
			// Mixed lists name the feed and single-feed lists the author; when the feed is
			// unknown, the author is used even if showFeed is set.
			String subtitle = showFeed && feed != null ? feed.getTitle() : item.getAuthor();
			holder.subtitle.setText(subtitle);
			// INVISIBLE rather than GONE keeps the subtitle's space in the layout.
			holder.subtitle.setVisibility(isEmpty(subtitle) ? View.INVISIBLE : View.VISIBLE);
			holder.pubDate.setText(item.getPubDate() == null ? "" : DateUtils.formatDateTime(appContext,
					item.getPubDate().getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME
							| DateUtils.FORMAT_ABBREV_MONTH));
			holder.star.setVisibility(item.getIsStar() ? View.VISIBLE : View.GONE);
			holder.playlist.setVisibility(item.getIsQueued() ? View.VISIBLE : View.GONE);
			// Article mark: red while the download is pending, green once it is complete, hidden
			// for any other status.
			if (item.getArticleStatus() == FeedItem.ArticleStatusEnum.DownloadPending) {
				holder.article.setImageResource(R.drawable.article_red);
				holder.article.setVisibility(View.VISIBLE);
			} else if (item.getArticleStatus() == FeedItem.ArticleStatusEnum.DownloadCompleted) {
				holder.article.setImageResource(R.drawable.article_green);
				holder.article.setVisibility(View.VISIBLE);
			} else {
				holder.article.setVisibility(View.GONE);
			}
			// The podcast mark uses the same colours, but only for items with an enclosure link.
			if (item.getEnclosureLink() != null
					&& item.getEnclosureStatus() == FeedItem.EnclosureStatusEnum.DownloadPending) {
				holder.podcast.setImageResource(R.drawable.podcast_red);
				holder.podcast.setVisibility(View.VISIBLE);
			} else if (item.getEnclosureLink() != null
					&& item.getEnclosureStatus() == FeedItem.EnclosureStatusEnum.DownloadCompleted) {
				holder.podcast.setImageResource(R.drawable.podcast_green);
				holder.podcast.setVisibility(View.VISIBLE);
			} else {
				holder.podcast.setVisibility(View.GONE);
			}
			// The playback position shows for podcasts whose length is known.
			Integer duration = item.getEnclosureDuration();
			if (item.getEnclosureLink() != null && duration != null && duration.intValue() > 0) {
				// A missing position counts as 0; for example, a duration of 300 with no position
				// gives a bar with max 300 at progress 0.
				int position = item.getEnclosureCurrentPosition() == null ? 0
						: item.getEnclosureCurrentPosition().intValue();
				holder.progressBar.setMax(duration.intValue());
				holder.progressBar.setProgress(position);
				holder.podcastText.setText(TimeFormatter.format(position) + " / "
						+ TimeFormatter.format(duration.intValue()));
				holder.podcastLayout.setVisibility(View.VISIBLE);
			} else {
				holder.podcastLayout.setVisibility(View.GONE);
			}
			if (holder.thumb != null) {
				Bitmap bitmap = appContext.dataStore.get(item.getThumbnail());
				// Setting a possibly null bitmap clears the recycled row's old image before the
				// view is hidden.
				holder.thumb.setImageBitmap(bitmap);
				holder.thumb.setVisibility(bitmap == null ? View.GONE : View.VISIBLE);
			}
			appContext.themeManager.applyTextColors(item.getIsRead(), holder.title, holder.snippet,
					holder.subtitle, holder.pubDate, null, holder.podcastText, null, null);
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
	}

	private static boolean isEmpty(String text) {
		return text == null || text.length() == 0;
	}
}
