/*
 * Finds the start item by id in appContext.items; if it is absent, it falls back to a one-item
 * list read from the data manager, and finishes at once when that yields nothing. The Gallery
 * adapter binds each page with bindPage, and onItemSelected calls showItem, so the selected page
 * becomes feedItem, which the options menu and FeedItemQueueTask read. dispatchTouchEvent passes
 * every touch to a gesture detector first. A mostly horizontal fling moves the selection by one,
 * and the touch is then cancelled for the pages. Background progress is counted across tasks.
 */
package com.wellaren.mobile.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.wellaren.mobile.context.ApplicationContext;
import com.wellaren.mobile.data.Feed;
import com.wellaren.mobile.data.FeedItem;
import com.wellaren.mobile.data.FeedItem.ArticleStatusEnum;
import com.wellaren.mobile.util.ErrorLogger;
import com.meecel.feedreader.RssDemonWhiteAd.R;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Pages through the items of the list it was opened from, starting at the item named by the
 * "feeditemid" extra. The item on show is marked read and kept in appContext.scrollItemId, so the
 * list scrolls to it on return. The pages take the touches (scrolling, links), so a horizontal
 * swipe is read here, before them, and moves the gallery.
 */
public class FeedItemDetailActivity extends Activity implements AdapterView.OnItemSelectedListener {
	ApplicationContext appContext;
	FeedItem feedItem;
	Gallery itemGallery;
	List<FeedItem> items;
	int progressCount = 0;
	private GestureDetector pageSwipeDetector;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		appContext = (ApplicationContext) getApplication();
		appContext.themeManager.applyTheme(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.detail);
		itemGallery = (Gallery) findViewById(R.id.itemGallery);
		// -1 when the extra is missing; then the search finds nothing and the data manager is
		// asked for id -1.
		long feedItemId = getIntent().getLongExtra("feeditemid", -1);
		int position = -1;
		items = appContext.items;
		// The loop does not stop at a match, so with duplicate ids the last one wins; a null list
		// skips the search.
		for (int i = 0; items != null && i < items.size(); i++) {
			if (items.get(i).getFeedItemId().longValue() == feedItemId) {
				position = i;
			}
		}
		if (position < 0) {
			// Opened from outside a list (the widget): the item is paged on its own.
			items = new ArrayList<FeedItem>();
			try {
				FeedItem item = appContext.dataManager.getFeedItem(feedItemId);
				if (item != null) {
					items.add(item);
				}
			} catch (Exception ex) {
				ErrorLogger.log(ex);
			}
			position = 0;
		}
		// Empty only when the fallback found no item or threw.
		if (items.isEmpty()) {
			finish();
			return;
		}
		itemGallery.setAdapter(new BaseAdapter() {
			public int getCount() {
				return items.size();
			}

			public Object getItem(int position) {
				return items.get(position);
			}

			public long getItemId(int position) {
				// The position serves as the id.
				return position;
			}

			public View getView(int position, View convertView, ViewGroup parent) {
				// A recycled page is rebound in full, since bindPage sets every field, including
				// the thumbnail's visibility.
				return bindPage(convertView != null ? convertView : getLayoutInflater()
						.inflate(R.layout.detail_item, parent, false), items.get(position));
			}
		});
		itemGallery.setOnItemSelectedListener(this);
		// showItem is called directly as well, so feedItem is set for the menu before any
		// selection callback arrives.
		itemGallery.setSelection(position);
		showItem(position);
		pageSwipeDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onFling(MotionEvent down, MotionEvent up, float velocityX, float velocityY) {
				// dx is the horizontal travel; a null down event counts as no swipe.
				float dx = down == null ? 0 : up.getX() - down.getX();
				// Only a fling that travels further sideways than vertically is taken: 120 left
				// and 40 down pages, but 40 left and 120 down does not, so vertical scrolling
				// still reaches the page.
				if (down == null || Math.abs(dx) <= Math.abs(up.getY() - down.getY())) {
					return false;
				}
				// A leftward swipe (negative dx) goes to the next item, a rightward one to the
				// previous.
				int next = itemGallery.getSelectedItemPosition() + (dx < 0 ? 1 : -1);
				// At either end the selection stays put, but the fling is still consumed.
				if (next >= 0 && next < items.size()) {
					itemGallery.setSelection(next);
				}
				return true;
			}
		});
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// The detector sees every event before the views do; it is null if onCreate finished early
		// without creating it.
		if (pageSwipeDetector != null && pageSwipeDetector.onTouchEvent(event)) {
			// The page drops the swipe, so a link under the finger is not opened.
			event.setAction(MotionEvent.ACTION_CANCEL);
		}
		// The cancelled event is still passed on, so the page ends its gesture.
		return super.dispatchTouchEvent(event);
	}

	private View bindPage(View view, final FeedItem item) {
		((TextView) view.findViewById(R.id.feeditem_detail_title)).setText(item.getTitle());
		// The lists keep their feeds in feedsById; an item opened from the widget reads its own.
		Feed feed = appContext.feedsById == null ? null : appContext.feedsById.get(item.getFeed()
				.getFeedId());
		try {
			if (feed == null) {
				// A lookup failure leaves feed null, so the page shows no feed title instead of
				// failing.
				feed = appContext.dataManager.getFeed(item.getFeed().getFeedId());
			}
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
		((TextView) view.findViewById(R.id.feeditem_detail_feed)).setText(feed == null ? null
				: feed.getTitle());
		((TextView) view.findViewById(R.id.feeditem_detail_date)).setText(item.getPubDate() == null
				? null : DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(
						item.getPubDate()));
		// The downloaded article is shown when there is one, else the feed's description.
		String text = item.getArticleStatus() == ArticleStatusEnum.DownloadCompleted
				&& item.getArticle() != null ? item.getArticle() : item.getDescription();
		TextView content = (TextView) view.findViewById(R.id.feeditem_detail_content);
		// Null text gives an empty page; otherwise the HTML is rendered as styled text.
		content.setText(text == null ? "" : Html.fromHtml(text));
		// Makes the links in the rendered HTML clickable.
		content.setMovementMethod(LinkMovementMethod.getInstance());
		view.findViewById(R.id.feeditem_detail_playlist).setVisibility(
				item.getEnclosureLink() != null && item.getIsQueued() ? View.VISIBLE : View.GONE);
		ImageView thumb = (ImageView) view.findViewById(R.id.feeditem_detail_thumb);
		Bitmap bitmap = null;
		final String name = item.getThumbnail();
		try {
			// A lookup that throws leaves bitmap null, and a null bitmap hides the thumbnail.
			bitmap = appContext.dataStore.get(name);
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
		thumb.setImageBitmap(bitmap);
		thumb.setVisibility(bitmap == null ? View.GONE : View.VISIBLE);
		// The listener is set even on a hidden thumbnail; the viewer gets the item's id and the
		// image name.
		thumb.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(FeedItemDetailActivity.this, ImageViewerActivity.class);
				intent.putExtra("feedItemId", item.getFeedItemId());
				intent.putExtra("imageName", name);
				startActivity(intent);
			}
		});
		return view;
	}

	/**
	 * Makes the item at position the current one, marks it read and remembers it for the list.
	 */
	private void showItem(int position) {
		feedItem = items.get(position);
		// Updated on every selection, so the list returns to the last item shown, not the first.
		appContext.scrollItemId = feedItem.getFeedItemId();
		if (!feedItem.getIsRead()) {
			// The flag is set in memory before the store call, so a failed store still shows the
			// item as read here.
			feedItem.setIsRead(true);
			try {
				appContext.dataManager.setRead(feedItem, true);
			} catch (Exception ex) {
				ErrorLogger.log(ex);
			}
		}
	}

	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		showItem(position);
	}

	public void onNothingSelected(AdapterView<?> parent) {
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.detail_option_menu, menu);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem playlist = menu.findItem(R.id.detail_option_menu_playlist);
		// Hidden without an enclosure; the title follows the queued flag.
		playlist.setVisible(feedItem.getEnclosureLink() != null);
		playlist.setTitle(feedItem.getIsQueued() ? R.string.detail_playlist_remove
				: R.string.detail_playlist_add);
		menu.findItem(R.id.detail_option_menu_comments).setVisible(
				feedItem.getCommentsLink() != null);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.detail_option_menu_playlist) {
			// The task is given the activity, not the item.
			new FeedItemQueueTask(this).execute();
			return true;
		} else if (item.getItemId() == R.id.detail_option_menu_comments) {
			// The link is not null here, because onPrepareOptionsMenu hides this entry when it is.
			startActivity(new Intent(this, CommentsActivity.class).setData(Uri.parse(feedItem
					.getCommentsLink())));
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	void showBackgroundProgress() {
		progressCount++;
		((ProgressBar) findViewById(R.id.detail_progress)).setVisibility(View.VISIBLE);
	}

	void hideBackgroundProgress() {
		// Counted like the list screens, so the bar hides when the last task ends.
		progressCount--;
		// A count below zero is reset, so the next show needs only one hide.
		if (progressCount <= 0) {
			((ProgressBar) findViewById(R.id.detail_progress)).setVisibility(View.GONE);
			progressCount = 0;
		}
	}
}
