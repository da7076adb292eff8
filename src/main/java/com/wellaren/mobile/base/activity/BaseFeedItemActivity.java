/*
 * Shows a list of feed items in either a list or a grid, picked by the display-mode setting, and
 * handles actions on single items. Items come from the shared ApplicationContext. startLoading
 * runs at most one LoadItemsTask at a time, mergeItems reconciles a freshly loaded list with the
 * current adapter, and updateListViews decides on resume whether to rebind the visible rows or
 * reload. Context-menu choices and the confirm actions start background tasks, most of them keyed
 * by adapter position. Those tasks and listeners share the adapter, the load task, the progress
 * counter and appContext fields such as items and scrollItemId. onCreate binds the views and
 * clears stale shared items so that the first onResume starts a fresh load, and onResume and
 * onPause register and unregister the UI receiver in pairs.
 */
package com.wellaren.mobile.base.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.wellaren.mobile.activity.FeedItemDetailActivity;
import com.wellaren.mobile.activity.FeedItemRefreshListener;
import com.wellaren.mobile.activity.FeedIntentHandler;
import com.wellaren.mobile.adapter.FeedItemAdapter;
import com.wellaren.mobile.adapter.FeedItemViewHolder;
import com.wellaren.mobile.context.ActivityMode;
import com.wellaren.mobile.context.ApplicationContext;
import com.wellaren.mobile.context.ListStyle;
import com.wellaren.mobile.data.Category;
import com.wellaren.mobile.data.Feed;
import com.wellaren.mobile.data.FeedItem;
import com.wellaren.mobile.manager.DisplayMode;
import com.wellaren.mobile.manager.LocaleManager;
import com.wellaren.mobile.receiver.Service2UiReceiver;
import com.wellaren.mobile.task.TaskStatus;
import com.wellaren.mobile.util.ErrorLogger;
import com.meecel.feedreader.RssDemonWhiteAd.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the refresh listener and intent handler callbacks, so other components can ask it to
 * reload (startLoading), drop its adapter (clearAdapter) or react to a feed intent
 * (checkFeedIntent).
 */
public class BaseFeedItemActivity extends Activity implements
		FeedItemRefreshListener, FeedIntentHandler {
	protected ActivityMode activityMode;
	/**
	 * Holds the items currently shown. It is null before the first load and after updateViewMode,
	 * and in that case mergeItems builds a new one with the layout for the current display mode
	 * and list style.
	 */
	FeedItemAdapter adapter;
	protected ApplicationContext appContext;
	protected Category category = null;
	/**
	 * When this is set, updateTitle shows the name of category, so category must be set along with
	 * it.
	 */
	protected Long categoryId = null;
	/**
	 * Null means items from several feeds. The comparison feedId == null is passed to every
	 * adapter and bind call, and a non-null value makes the title and icon come from that feed.
	 */
	protected Long feedId = null;
	/**
	 * Compared with the size of appContext.items in updateListViews; any difference triggers a
	 * reload.
	 */
	int lastItemCount = 0;
	ListView listView;
	GridView gridView;
	/**
	 * Only one load runs at a time; startLoading replaces this only when it is null or finished.
	 */
	LoadItemsTask loadTask;
	TextView emptyView;
	/**
	 * Counts showProgress calls not yet matched by hideProgress, so overlapping tasks share one
	 * title progress bar.
	 */
	int progressCount = 0;
	protected String searchQuery = null;
	private FeedItemSwipeListener touchListener;
	private Service2UiReceiver uiReceiver;

	/**
	 * Reconciles a freshly loaded list with the adapter and reports the result in changes.mode.
	 * Mode 0 means every new item matched and was updated in place, 1 means some shown items were
	 * absent and are listed in changes.removed, and 2 means a new adapter was built from newItems.
	 * For example, shown ids 1,2,3 with new ids 1,3 give mode 1 with item 2 removed, while new ids
	 * 1,2,3,4 give mode 2. Returns null if anything throws.
	 */
	ItemChanges mergeItems(List<FeedItem> newItems) {
		try {
			if (this.adapter != null) {
				boolean updateAdapter = false;
				ItemChanges changes = new ItemChanges(this);
				changes.added = new ArrayList<FeedItem>();
				changes.removed = new ArrayList<FeedItem>();
				// Resets every flag first, so that after matching, the items still at None are
				// exactly those missing from newItems.
				for (int i = 0; i < this.adapter.getCount(); i++) {
					((FeedItem) this.adapter.getItem(i))
							.setFlag(FeedItem.FlagEnum.None);
				}
				for (FeedItem newItem : newItems) {
					boolean found = false;
					for (int i = 0; i < this.adapter.getCount(); i++) {
						FeedItem tempItem = (FeedItem) this.adapter.getItem(i);
						if (tempItem.getFeedItemId().equals(
								newItem.getFeedItemId())) {
							// Copies only the status fields onto the existing object, so the
							// adapter keeps its item instances and needs no rebuild.
							tempItem.setIsDeleted(newItem.getIsDeleted());
							tempItem.setIsRead(newItem.getIsRead());
							tempItem.setIsStar(newItem.getIsStar());
							tempItem.setArticleStatus(newItem
									.getArticleStatus());
							tempItem.setEnclosureStatus(newItem
									.getEnclosureStatus());
							tempItem.setFlag(FeedItem.FlagEnum.Update);
							found = true;
							break;
						}
					}
					if (!found) {
						// A new item appeared: rebuild the whole adapter.
						if (this.appContext.settings.getDisplayMode() == DisplayMode.Grid) {
							this.adapter = new FeedItemAdapter(this, newItems,
									R.layout.feeditem_grid_item, feedId == null);
						} else if (this.appContext.settings.getListStyle() == ListStyle.ClassicSimple) {
							this.adapter = new FeedItemAdapter(this, newItems,
									R.layout.feeditem_list_item_classic_simple,
									feedId == null);
						} else {
							this.adapter = new FeedItemAdapter(this, newItems,
									R.layout.feeditem_list_item_classic_rich,
									feedId == null);
						}
						// Discards the partly built changes; mode 2 alone tells the caller to
						// install the new adapter.
						changes = new ItemChanges(this);

						changes.mode = 2;
						return changes;
					}
				}

				// Any item not matched above kept the None flag and is reported as removed.
				for (int i = 0; i < this.adapter.getCount(); i++) {
					FeedItem tempItem = (FeedItem) this.adapter.getItem(i);
					if (tempItem.getFlag() == FeedItem.FlagEnum.None) {
						changes.removed.add(tempItem);
						updateAdapter = true;
					}
				}
				changes.mode = updateAdapter ? 1 : 0;
				return changes;
			} else {
				// There is no adapter yet, as after onCreate or a display-mode switch, so one is
				// built with the layout that matches the current settings.
				if (this.appContext.settings.getDisplayMode() == DisplayMode.Grid) {
					this.adapter = new FeedItemAdapter(this, newItems,
							R.layout.feeditem_grid_item, feedId == null);
				} else if (this.appContext.settings.getListStyle() == ListStyle.ClassicSimple) {
					this.adapter = new FeedItemAdapter(this, newItems,
							R.layout.feeditem_list_item_classic_simple,
							feedId == null);
				} else {
					this.adapter = new FeedItemAdapter(this, newItems,
							R.layout.feeditem_list_item_classic_rich,
							feedId == null);
				}
				ItemChanges changes = new ItemChanges(this);

				changes.mode = 2;
				return changes;
			}
		} catch (Exception ex) {
			ErrorLogger.log(ex);
			return null;
		}
	}

	/**
	 * Maps a position from a click or context menu to an adapter item. When the list is wrapped in
	 * a HeaderViewListAdapter, position 0 is the header row and returns null, and position 3 maps
	 * to item 2. Otherwise, and in grid mode, the position is used as is.
	 */
	final FeedItem getFeedItem(int position) {
		FeedItem feedItem = null;
		if (this.appContext.settings.getDisplayMode() == DisplayMode.List) {
			if (this.listView.getAdapter().getClass() == HeaderViewListAdapter.class) {
				if (position - 1 >= 0) {
					feedItem = (FeedItem) this.adapter.getItem(position - 1);
				}
			} else if (position >= 0) {
				feedItem = (FeedItem) this.adapter.getItem(position);
			}
		} else {
			feedItem = (FeedItem) this.adapter.getItem(position);
		}
		return feedItem;
	}

	/**
	 * Hides the bar only once every showProgress has been matched. Resetting to 0 keeps extra hide
	 * calls from driving the count negative, so a later show still works.
	 */
	void hideProgress() {
		this.progressCount--;
		if (this.progressCount <= 0) {
			((ProgressBar) findViewById(R.id.title_progress))
					.setVisibility(View.GONE);
			this.progressCount = 0;
		}
	}

	/**
	 * Returns the on-screen row view for an adapter position, or null when that row is scrolled
	 * off. Children are indexed from the first visible row: with first visible 10, position 12 is
	 * child 2.
	 */
	final View getItemView(int position) {
		if (this.appContext.settings.getDisplayMode() == DisplayMode.Grid) {
			if (position < this.gridView.getFirstVisiblePosition()
					|| position > this.gridView.getLastVisiblePosition()) {
				return null;
			}
			return this.gridView.getChildAt(position
					- this.gridView.getFirstVisiblePosition());
		} else if (position < this.listView.getFirstVisiblePosition()
				|| position > this.listView.getLastVisiblePosition()) {
			return null;
		} else {
			return this.listView.getChildAt(position
					- this.listView.getFirstVisiblePosition());
		}
	}

	/**
	 * Each call must be paired with hideProgress, or the bar stays visible.
	 */
	void showProgress() {
		this.progressCount++;
		((ProgressBar) findViewById(R.id.title_progress))
				.setVisibility(View.VISIBLE);
	}

	/**
	 * The download and the undownload article menu entries both reach this same task.
	 */
	private void toggleArticleDownload(int position) {
		try {
			new ToggleArticleDownloadTask(this, position).execute();
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
	}

	private void togglePodcastDownload(int position) {
		try {
			new ToggleEnclosureDownloadTask(this, position)
					.execute();
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
	}

	final void toggleRead(int position) {
		try {
			new ToggleReadTask(this, position).execute();
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
	}

	/**
	 * Header positions give null and do nothing. The request code 5 is passed to
	 * startActivityForResult so the result can be matched when it comes back.
	 */
	void openFeedItem(int position) {
		try {
			FeedItem feedItem = getFeedItem(position);
			if (feedItem != null) {
				Intent intent = new Intent(this, FeedItemDetailActivity.class);
				intent.putExtra("feeditemid", feedItem.getFeedItemId());
				startActivityForResult(intent, 5);
			}
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
	}

	final void toggleStar(int position) {
		try {
			new ToggleStarTask(this, position).execute();
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
	}

	/**
	 * Clearing the task lets the next startLoading create a new one without checking the old one's
	 * status.
	 */
	void clearLoadTask() {
		this.loadTask = null;
	}

	/**
	 * Shows only the view for the current display mode and sets the mode button to the icon of the
	 * other mode. The swipe listener is installed on the list only. Dropping the adapter forces
	 * the next load to build one with the matching layout, since grid and list rows use different
	 * layouts.
	 */
	final void updateViewMode() {
		ImageView button = (ImageView) findViewById(R.id.title_button_mode);
		if (this.appContext.settings.getDisplayMode() == DisplayMode.Grid) {
			this.listView.setVisibility(View.GONE);
			this.gridView.setVisibility(View.VISIBLE);
			button.setImageResource(R.drawable.ic_bar_list);
		} else {
			this.listView.setVisibility(View.VISIBLE);
			this.gridView.setVisibility(View.GONE);
			button.setImageResource(R.drawable.ic_bar_grid);
			this.touchListener = new FeedItemSwipeListener(this, this);
			this.listView.setOnTouchListener(this.touchListener);
		}
		if (this.adapter != null) {

			this.adapter.clear();
			this.adapter = null;
		}
	}

	/**
	 * Moves the selection to the item whose id equals appContext.scrollItemId. The finally block
	 * clears that id, so the jump happens at most once per request, even when no item matches or
	 * an error occurs. A match at index 5 selects 4, and a match at index 0 selects 0.
	 */
	final void scrollToCurrentItem() {
		try {
			if (this.appContext.scrollItemId == null || adapter == null
					|| adapter.isEmpty()) {
				return;
			}
			for (int i = 0; i < this.adapter.getCount(); i++) {
				if (((FeedItem) this.adapter.getItem(i)).getFeedItemId()
						.longValue() == this.appContext.scrollItemId
						.longValue()) {
					// Select the row just above the current item when there is one.
					int position = i;
					if (position - 1 >= 0) {
						position--;
					}
					if (this.appContext.settings.getDisplayMode() == DisplayMode.Grid) {
						this.gridView.setSelection(position);
						return;
					}
					this.listView.setSelection(position);
					return;
				}
			}
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		} finally {
			this.appContext.scrollItemId = null;
		}
	}

	/**
	 * Reconciles the views with appContext.items without reloading when it can. A reload starts
	 * when the count differs from lastItemCount or from the adapter count, when any position holds
	 * a different object, or when there is no adapter. Only when the adapter holds the very same
	 * objects in the same order are the visible rows rebound in place.
	 */
	private void updateListViews() {
		try {
			if (this.appContext.items == null
					|| this.appContext.items.size() == 0) {
				// No items: show the empty view and clear the adapter.
				this.emptyView.setVisibility(View.VISIBLE);
				this.emptyView.setText(getString(R.string.no_items));
				this.listView.setVisibility(View.GONE);
				this.gridView.setVisibility(View.GONE);
				if (this.adapter != null) {
					this.adapter.clear();
					this.adapter.notifyDataSetChanged();
				}
			} else if (this.adapter != null) {
				if (this.appContext.items.size() != this.lastItemCount) {
					startLoading();
				} else if (this.appContext.items.size() == this.adapter
						.getCount()) {
					for (int i = 0; i < this.appContext.items.size(); i++) {
						// Compares references, not ids, so an equal item loaded as a new object
						// still forces a reload.
						if (((FeedItem) this.adapter.getItem(i)) != ((FeedItem) this.appContext.items
								.get(i))) {
							startLoading();
							return;
						}
					}
					scrollToCurrentItem();
					// Same items as shown: rebind the visible rows in place.
					try {
						if (this.appContext.items == null
								|| this.appContext.items.size() <= 0) {
							startLoading();
						} else {
							for (int i = 0; i < this.appContext.items.size(); i++) {
								// Off-screen positions return null and are skipped.
								View convertView = getItemView(i);
								if (convertView != null) {
									FeedItem feedItem = (FeedItem) this.appContext.items
											.get(i);
									// The row's feed is looked up by the item's feed id in the
									// shared map and passed to bindViewHolder.
									Feed feed = (Feed) this.appContext.feedsById
											.get(feedItem.getFeed().getFeedId());
									// A new holder is filled from the row's child views rather
									// than reusing one, then bound with the layout id that matches
									// the current display mode and list style.
									FeedItemViewHolder holder = new FeedItemViewHolder();
									if (this.appContext.settings
											.getDisplayMode() == DisplayMode.Grid) {
										holder.gridThumb = (ImageView) convertView
												.findViewById(R.id.feeditem_item_thumb);
										holder.gridTitle = (TextView) convertView
												.findViewById(R.id.feeditem_item_title);
										FeedItemAdapter.bindViewHolder(
												this.appContext,
												R.layout.feeditem_grid_item,
												holder, feedItem,
												this.feedId == null, feed);
									} else {
										holder.snippet = (TextView) convertView
												.findViewById(R.id.feeditem_item_snippet);
										holder.title = (TextView) convertView
												.findViewById(R.id.feeditem_item_title);
										holder.subtitle = (TextView) convertView
												.findViewById(R.id.feeditem_item_subtitle);
										holder.pubDate = (TextView) convertView
												.findViewById(R.id.feeditem_item_pubdate);
										holder.podcastText = (TextView) convertView
												.findViewById(R.id.feeditem_item_podcasttxt);
										holder.star = (ImageView) convertView
												.findViewById(R.id.feeditem_item_star);
										holder.podcast = (ImageView) convertView
												.findViewById(R.id.feeditem_item_podcast);
										holder.playlist = (ImageView) convertView
												.findViewById(R.id.feeditem_item_playlist);
										holder.article = (ImageView) convertView
												.findViewById(R.id.feeditem_item_article);
										holder.progressBar = (ProgressBar) convertView
												.findViewById(R.id.feeditem_item_progressbar);
										holder.thumb = (ImageView) convertView
												.findViewById(R.id.feeditem_item_thumb);
										holder.content = (LinearLayout) convertView
												.findViewById(R.id.feeditem_item_content);
										holder.podcastLayout = (LinearLayout) convertView
												.findViewById(R.id.feeditem_item_podcast_layout);
										if (this.appContext.settings
												.getListStyle() == ListStyle.ClassicSimple) {
											FeedItemAdapter
													.bindViewHolder(
															this.appContext,
															R.layout.feeditem_list_item_classic_simple,
															holder, feedItem,
															this.feedId == null,
															feed);
										} else {
											FeedItemAdapter
													.bindViewHolder(
															this.appContext,
															R.layout.feeditem_list_item_classic_rich,
															holder, feedItem,
															this.feedId == null,
															feed);
										}
									}
								}
							}
							return;
						}
					} catch (Exception ex) {
						ErrorLogger.log(ex);
					}
					return;
				} else {
					startLoading();
				}
			} else {
				// clearAdapter dropped the adapter after a display change: rebuild it.
				startLoading();
			}
		} catch (Exception ex2) {
			ErrorLogger.log(ex2);
		}
	}

	/** Shows the current display mode's view and button and drops the adapter, rebuilt on the next load. */
	@Override
	public final void clearAdapter() {
		updateViewMode();
	}

	/**
	 * Marks the item deleted at once, so a second request for the same item does nothing, then
	 * deletes it in the background. Header positions give null and are ignored.
	 */
	public final void deleteItem(int position) {
		FeedItem feedItem = getFeedItem(position);
		if (feedItem != null && !feedItem.getIsDeleted()) {
			feedItem.setIsDeleted(true);
			new DeleteFeedItemTask(this, feedItem).execute();
		}
	}

	@Override
	public final void checkFeedIntent(Intent intent) {
		Long feedId = null;
		try {
			if (intent.getExtras() == null) {
				startLoading();
			} else {
				if (intent.getExtras().containsKey("feedid")) {
					feedId = Long.valueOf(intent.getLongExtra("feedid",
							-1L));
				} else {
					feedId = null;
				}
				if (this.feedId == null
						|| feedId == null
						|| feedId.longValue() == -1
						|| (this.feedId != null && feedId.equals(this.feedId))) {
					startLoading();
				}
			}
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
	}

	@Override
	public final void startLoading() {
		try {
			if (this.loadTask == null
					|| this.loadTask.getStatus() == TaskStatus.FINISHED) {
				this.loadTask = new LoadItemsTask(this);
				this.loadTask.execute();
			}
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
	}

	public final void notifyAdapterChanged() {
		if (this.adapter != null) {
			this.adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Sets the title icon and text. The icon is the feed's favicon from the cache, looked up by
	 * its MD5 key, or a per-mode icon when no feed is selected. Any failure while choosing the
	 * icon falls back to the default icon.
	 */
	public final void updateTitle() {
		try {
			String subTitle;
			ImageView imageView = (ImageView) findViewById(R.id.title_icon);
			try {
				if (this.feedId != null) {
					Feed feed = (Feed) this.appContext.feedsById.get(this.feedId);
					if (this.appContext.iconCache == null
							|| feed.getFavIconUrlMD5() == null
							|| !this.appContext.iconCache.contains(feed
									.getFavIconUrlMD5())) {
						imageView.setImageResource(R.drawable.rss_yellow);
					} else {
						Drawable drawable = this.appContext.iconCache
								.get(feed.getFavIconUrlMD5());
						if (drawable != null) {
							imageView.setImageDrawable(drawable);
						} else {
							imageView.setImageResource(R.drawable.rss_yellow);
						}
					}
				} else {
					switch (this.activityMode) {
					case All:
						imageView.setImageResource(R.drawable.tab_all);
						break;
					case Latest:
						imageView.setImageResource(R.drawable.tab_latest);
						break;
					case Podcast:
						imageView.setImageResource(R.drawable.tab_podcast);
						break;
					case Source:
						imageView.setImageResource(R.drawable.tab_source);
						break;
					case Star:
						imageView.setImageResource(R.drawable.tab_star);
						break;
					case Unread:
						imageView.setImageResource(R.drawable.tab_unread);
						break;
					case Search:
						imageView.setImageResource(R.drawable.search);
						break;
					default:
						imageView.setImageResource(R.drawable.rss_yellow);
						break;
					}
				}
			} catch (Exception ex) {
				imageView.setImageResource(R.drawable.rss_yellow);
			}
			TextView titleTextView = (TextView) findViewById(R.id.title_text);
			String title = "";
			// The title comes from the feed, then the category, then the activity mode.
			if (this.feedId != null) {
				title = ((Feed) this.appContext.feedsById.get(this.feedId))
						.getTitle();
			} else if (this.categoryId != null) {
				title = this.category.getName();
			} else {
				switch (this.activityMode) {
				case All:
					title = getString(R.string.tab_all);
					break;
				case Latest:
					title = getString(R.string.tab_latest);
					break;
				case Podcast:
					title = getString(R.string.tab_podcast);
					break;
				case Source:
					title = getString(R.string.tab_source);
					break;
				case Star:
					title = getString(R.string.tab_star);
					break;
				case Unread:
					title = getString(R.string.tab_unread);
					break;
				case Search:
					title = getString(R.string.search);
					break;
				default:
					title = getString(R.string.app_name);
					break;
				}
			}
			// In search mode the query takes the place of the title.
			if (this.activityMode == ActivityMode.Search) {
				subTitle = this.searchQuery;
			} else {
				subTitle = title;
			}
			// The counts come from the adapter, so they match what is shown. With 12 items of
			// which 5 are unread, the text reads, for example, Tech (5/12).
			int itemCount = 0;
			int unreadCount = 0;
			if (this.appContext.items != null) {
				itemCount = this.adapter.getCount();
				for (int i = 0; i < this.adapter.getCount(); i++) {
					if (!((FeedItem) this.adapter.getItem(i)).getIsRead()) {
						unreadCount++;
					}
				}
			}
			titleTextView.setText(subTitle
					+ String.format(" (%d/%d)", Integer.valueOf(unreadCount),
							Integer.valueOf(itemCount)));
		} catch (Exception ex2) {
			// Only exceptions that carry a message are logged.
			if (ex2.getMessage() != null) {
				ErrorLogger.log(ex2);
			}
		}
	}

	/**
	 * When confirmation is enabled in settings, shows a dialog whose OK and Cancel buttons both go
	 * to the same listener. Otherwise the task runs at once with no dialog. The other three
	 * confirm methods follow the same pattern, each with its own listener and task.
	 */
	protected final void confirmFirstAction() {
		try {
			UndeleteAllItemsListener undeleteListener = new UndeleteAllItemsListener(
					this);

			if (appContext.settings.isConfirmActions()) {
				new AlertDialog.Builder(this)
						.setMessage(R.string.confirm_message)
						.setIcon(R.drawable.exclamation)
						.setTitle(R.string.confirm_title)
						.setPositiveButton(getString(R.string.ok),
								undeleteListener)
						.setNegativeButton(getString(R.string.cancel),
								undeleteListener).show();
			} else {
				new ItemRefreshTask(this).execute();
			}
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
	}

	protected final void confirmSecondAction() {
		try {
			MarkAllReadListener markAllReadListener = new MarkAllReadListener(
					this);

			if (appContext.settings.isConfirmActions()) {
				new AlertDialog.Builder(this)
						.setMessage(R.string.confirm_message)
						.setIcon(R.drawable.exclamation)
						.setTitle(R.string.confirm_title)
						.setPositiveButton(getString(R.string.ok),
								markAllReadListener)
						.setNegativeButton(getString(R.string.cancel),
								markAllReadListener).show();
			} else {
				new SyncItemsTask(this).execute();
			}
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
	}

	protected final void confirmThirdAction() {
		try {
			DeleteReadItemsListener deleteReadItemsListener = new DeleteReadItemsListener(
					this);

			if (appContext.settings.isConfirmActions()) {
				new AlertDialog.Builder(this)
						.setMessage(R.string.confirm_message)
						.setIcon(R.drawable.exclamation)
						.setTitle(R.string.confirm_title)
						.setPositiveButton(getString(R.string.ok),
								deleteReadItemsListener)
						.setNegativeButton(getString(R.string.cancel),
								deleteReadItemsListener).show();
			} else {
				new UndeleteItemTask(this).execute();
			}
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
	}

	/**
	 * Sets bit 0x400 in the window flags and adds the two layout flags; disableFullscreen undoes
	 * all three.
	 */
	protected final void enableFullscreen() {
		WindowManager.LayoutParams attr = getWindow().getAttributes();
		attr.flags |= 0x400;
		getWindow().setAttributes(attr);
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
	}

	protected final void confirmFourthAction() {
		try {
			DeleteAllItemsListener deleteAllItemsListener = new DeleteAllItemsListener(
					this);

			if (appContext.settings.isConfirmActions()) {
				new AlertDialog.Builder(this)
						.setMessage(R.string.confirm_message)
						.setIcon(R.drawable.exclamation)
						.setTitle(R.string.confirm_title)
						.setPositiveButton(getString(R.string.ok),
								deleteAllItemsListener)
						.setNegativeButton(getString(R.string.cancel),
								deleteAllItemsListener).show();
			} else {
				new MarkItemsAndExitTask(this).execute();
			}
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
	}

	protected final void disableFullscreen() {
		WindowManager.LayoutParams attr = getWindow().getAttributes();
		// -1025 is the bitwise complement of 0x400, so this clears only the bit that
		// enableFullscreen sets and keeps every other flag.
		attr.flags &= -1025;
		getWindow().setAttributes(attr);
		getWindow().clearFlags(
				WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Runs the same locale step as onResume after the base handling of a configuration change.
		LocaleManager.applyLocale(this);
	}

	@Override
	public boolean onContextItemSelected(MenuItem menuItem) {
		// info.position is the adapter-view position and is passed unchanged to each helper and
		// task.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuItem
				.getMenuInfo();
		boolean handled = false;
		try {
			if (menuItem.getItemId() == R.id.feeditem_context_menu_toggle_star) {
				toggleStar(info.position);
				handled = true;

			} else if (menuItem.getItemId() == R.id.feeditem_context_menu_download_article) {
				toggleArticleDownload(info.position);
				handled = true;

			} else if (menuItem.getItemId() == R.id.feeditem_context_menu_undownload_article) {
				toggleArticleDownload(info.position);
				handled = true;

			} else if (menuItem.getItemId() == R.id.feeditem_context_menu_download_podcast) {
				togglePodcastDownload(info.position);
				handled = true;

			} else if (menuItem.getItemId() == R.id.feeditem_context_menu_redownload_podcast) {
				// Redownload queues the enclosure again instead of toggling it.
				int position = info.position;
				try {
					new EnqueueEnclosureDownloadTask(this, position)
							.execute();
				} catch (Exception ex) {
					ErrorLogger.log(ex);
				}
				handled = true;

			} else if (menuItem.getItemId() == R.id.feeditem_context_menu_undownload_podcast) {
				togglePodcastDownload(info.position);
				handled = true;

			} else if (menuItem.getItemId() == R.id.feeditem_context_menu_toggle_read) {
				toggleRead(info.position);
				handled = true;

			} else if (menuItem.getItemId() == R.id.feeditem_context_menu_mark_readuntilhere) {
				int position = info.position;
				try {
					new MarkItemsReadUntilHereTask(this, position).execute();
				} catch (Exception ex) {
					ErrorLogger.log(ex);
				}
				handled = true;

			} else if (menuItem.getItemId() == R.id.feeditem_context_menu_mark_readtobottom) {
				int position = info.position;
				try {
					new MarkItemsReadTask(this, position).execute();
				} catch (Exception ex) {
					ErrorLogger.log(ex);
				}
				handled = true;

			} else if (menuItem.getItemId() == R.id.feeditem_context_menu_delete) {
				deleteItem(info.position);
				handled = true;
			} else {
				// Unknown ids, and any failure, fall back to the base handling.
				handled = super.onContextItemSelected(menuItem);
			}
		} catch (Exception ex) {
			ErrorLogger.log(ex);
			handled = super.onContextItemSelected(menuItem);
		}
		return handled;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Registers with refreshNotifier here and unregisters in onDestroy. The theme is applied
		// before setContentView so the inflated views use it.
		appContext = (ApplicationContext) getApplicationContext();
		appContext.refreshNotifier.register(this);
		appContext.themeManager.applyTheme(this);

		setContentView(R.layout.feeditem);
		emptyView = (TextView) findViewById(R.id.feeditem_empty);
		listView = (ListView) findViewById(R.id.feeditem_list);
		gridView = (GridView) findViewById(R.id.feeditem_grid);
		// Drops any items left from an earlier screen, so onResume finds items null and starts a
		// fresh load. It also clears any pending scroll target.
		if (appContext.items != null) {
			appContext.items.clear();
			appContext.items = null;
		}
		appContext.scrollItemId = null;

		// Needs listView and gridView, which are set above.
		updateViewMode();
		ImageView podcastButton = (ImageView) findViewById(R.id.title_button_podcast);
		View divider = findViewById(R.id.title_divider_podcast);
		if (this.appContext.config.isSupportPodcast()) {
			podcastButton.setVisibility(View.VISIBLE);
			divider.setVisibility(View.VISIBLE);
		} else {
			podcastButton.setVisibility(View.GONE);
			divider.setVisibility(View.GONE);
		}

		listView.setOnItemClickListener(new ItemOpenListener(this));
		gridView.setOnItemClickListener(new ItemClickListener(this));
		registerForContextMenu(this.listView);
		registerForContextMenu(this.gridView);
		((ImageView) findViewById(R.id.title_button_mode))
				.setOnClickListener(new ViewToggleClickListener(this));
		((ImageView) findViewById(R.id.title_button_podcast))
				.setOnClickListener(new ItemPlayListClickListener(this));
		((ImageView) findViewById(R.id.title_button_search))
				.setOnClickListener(new ItemSearchClickListener(this));

		super.onCreate(savedInstanceState);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		try {
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
			// The inflated menu holds every entry, and the steps below remove the ones that do not
			// apply to this item.
			FeedItem feedItem = (FeedItem) this.adapter.getItem(info.position);
			if (feedItem.getTitle() != null) {
				menu.setHeaderTitle(feedItem.getTitle());
			}
			getMenuInflater().inflate(R.menu.feeditem_context_menu, menu);
			// For article entries, a completed download keeps neither, a pending one keeps only
			// undownload, and any other status keeps only download.
			if (feedItem.getArticleStatus() == FeedItem.ArticleStatusEnum.DownloadCompleted) {
				menu.removeItem(R.id.feeditem_context_menu_download_article);
				menu.removeItem(R.id.feeditem_context_menu_undownload_article);
			} else if (feedItem.getArticleStatus() == FeedItem.ArticleStatusEnum.DownloadPending) {
				menu.removeItem(R.id.feeditem_context_menu_download_article);
			} else {
				menu.removeItem(R.id.feeditem_context_menu_undownload_article);
			}
			// For podcast entries, a missing enclosure or no podcast support removes all three. A
			// completed download keeps only redownload, a pending one keeps undownload, and any
			// other status keeps download.
			if (feedItem.getEnclosureLink() == null
					|| !this.appContext.config.isSupportPodcast()) {
				menu.removeItem(R.id.feeditem_context_menu_download_podcast);
				menu.removeItem(R.id.feeditem_context_menu_undownload_podcast);
				menu.removeItem(R.id.feeditem_context_menu_redownload_podcast);
			} else if (feedItem.getEnclosureStatus() == FeedItem.EnclosureStatusEnum.DownloadCompleted) {
				menu.removeItem(R.id.feeditem_context_menu_download_podcast);
				menu.removeItem(R.id.feeditem_context_menu_undownload_podcast);
			} else {
				menu.removeItem(R.id.feeditem_context_menu_redownload_podcast);
				if (feedItem.getEnclosureStatus() == FeedItem.EnclosureStatusEnum.DownloadPending) {
					menu.removeItem(R.id.feeditem_context_menu_download_podcast);
				} else {
					menu.removeItem(R.id.feeditem_context_menu_undownload_podcast);
				}
			}
			// This check comes last, so it overrides the status-based choice above.
			if (!this.appContext.config.isAllowDownloadArticle()) {
				menu.removeItem(R.id.feeditem_context_menu_download_article);
				menu.removeItem(R.id.feeditem_context_menu_undownload_article);
			}
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}

	}

	@Override
	public void onDestroy() {
		// Undoes the refresh registration made in onCreate and detaches both adapters from their
		// views.
		super.onDestroy();
		try {
			appContext.refreshNotifier.unregister(this);
			if (this.listView != null) {
				this.listView.setAdapter(null);
			}
			if (this.gridView != null) {
				this.gridView.setAdapter(null);
			}
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
	}

	@Override
	public void onLowMemory() {
		ApplicationContext.trimMemory();
		super.onLowMemory();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Paired with the registration in onResume, which creates a new receiver each time.
		unregisterReceiver(this.uiReceiver);
		this.appContext.dataStore.clear();
		this.appContext.isForeground = false;
	}

	@Override
	protected void onResume() {
		// Fullscreen and locale are applied before super.onResume on every resume, so a change in
		// settings takes effect when the screen returns.
		if (this.appContext.settings.isFullscreen()) {
			enableFullscreen();
		} else {
			disableFullscreen();
		}
		LocaleManager.applyLocale(this);

		super.onResume();
		this.appContext.isForeground = true;
		this.uiReceiver = new Service2UiReceiver(this);
		appContext.registerUiReceiver(this, this.uiReceiver);
		// Null items mean nothing has been loaded since onCreate cleared them. Otherwise the
		// existing list is reconciled and the title counts are refreshed.
		if (this.appContext.items == null) {
			startLoading();
		} else {
			updateListViews();
			updateTitle();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		try {
			// Forwards touches to the swipe listener's gesture detector when updateViewMode
			// installed one in list mode; otherwise the default handling runs.
			if (this.touchListener != null
					&& this.touchListener.detector != null) {
				return this.touchListener.detector.onTouchEvent(event);
			}
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
		return super.onTouchEvent(event);
	}
}
