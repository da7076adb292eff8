/*
 * Runs the feed list screen. onCreate wires the title bar, both lists and their listeners;
 * onResume registers a UI receiver, picks flat or category mode from settings and calls
 * reloadFeeds, which starts at most one LoadFeedsTask at a time. The loaded categories and feeds
 * live in fields shared with the adapters, are sorted in place by comparators chosen from
 * settings, and are found by id with linear scans. Menu actions pass through confirm, which shows
 * a dialog only when confirmations are enabled, and then hand the work to listeners and tasks.
 * Child screens returning with request codes 6 and 7 trigger a reload.
 */
package com.wellaren.mobile.base.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.wellaren.mobile.activity.FeedIntentHandler;
import com.wellaren.mobile.activity.SourceItemActivity;
import com.wellaren.mobile.adapter.CategoryAdapter;
import com.wellaren.mobile.adapter.FeedAdapter;
import com.wellaren.mobile.context.ApplicationContext;
import com.wellaren.mobile.data.Category;
import com.wellaren.mobile.data.Feed;
import com.wellaren.mobile.data.FeedItem;
import com.wellaren.mobile.receiver.Service2UiReceiver;
import com.wellaren.mobile.task.TaskStatus;
import com.wellaren.mobile.util.ErrorLogger;
import com.meecel.feedreader.RssDemonWhiteAd.R;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The feed list screen: every stored feed in a flat list, or grouped by category when
 * showCategories is set. LoadFeedsTask fills and merges the lists; the tasks and dialog listeners
 * of this package change feeds and categories and reload it.
 */
public class BaseFeedActivity extends Activity implements FeedIntentHandler {
	protected ApplicationContext appContext;
	/**
	 * Category groups in display order; group positions of categoryList index this list, and
	 * getMenuTarget and restoreGroupState rely on that.
	 */
	List<Category> categories;
	/**
	 * The loaded feeds searched by findFeedByFeedId.
	 */
	List<Feed> feeds;
	/**
	 * The mode last applied; it starts false, and onResume compares it with the setting to detect
	 * a switch.
	 */
	boolean showCategories;
	TextView emptyText;
	ListView feedList;
	ExpandableListView categoryList;
	FeedAdapter feedAdapter;
	CategoryAdapter categoryAdapter;
	/**
	 * The running or last load; reloadFeeds starts a new one only when this is null or finished.
	 */
	LoadFeedsTask loadTask;
	/**
	 * How many operations currently want the title progress bar shown.
	 */
	int progressCount = 0;
	private Service2UiReceiver uiReceiver;

	/** A null list gives null. */
	static Category findCategory(List<Category> list, Long categoryId) {
		// Linear scan returning the first category whose id equals categoryId by value, since
		// Long.equals compares the boxed numbers; a null categoryId matches nothing.
		if (list != null) {
			for (Category category : list) {
				if (category.getCategoryId().equals(categoryId)) {
					return category;
				}
			}
		}
		return null;
	}

	/**
	 * Same scan as findCategory, over feeds: first match by value, null for a null list or when
	 * nothing matches.
	 */
	static Feed findFeed(List<Feed> list, Long feedId) {
		if (list != null) {
			for (Feed feed : list) {
				if (feed.getFeedId().equals(feedId)) {
					return feed;
				}
			}
		}
		return null;
	}

	final Feed findFeedByFeedId(Long feedId) {
		return findFeed(this.feeds, feedId);
	}

	/** Scans the rows of the feed adapter, not the freshly loaded feeds. */
	final Feed findAdapterFeed(Long feedId) {
		// Linear scan; null when no adapter row has that id.
		for (int i = 0; i < this.feedAdapter.getCount(); i++) {
			Feed feed = (Feed) this.feedAdapter.getItem(i);
			if (feed.getFeedId().equals(feedId)) {
				return feed;
			}
		}
		return null;
	}

	final void showProgress() {
		// Every showProgress needs a matching hideProgress, or the bar stays visible.
		this.progressCount++;
		((ProgressBar) findViewById(R.id.title_progress)).setVisibility(View.VISIBLE);
	}

	final void hideProgress() {
		// Counted like BaseFeedItemActivity: the bar hides when the last operation ends.
		this.progressCount--;
		if (this.progressCount <= 0) {
			((ProgressBar) findViewById(R.id.title_progress)).setVisibility(View.GONE);
			// Reset to 0 so that surplus hide calls do not leave the count negative and swallow a
			// later show.
			this.progressCount = 0;
		}
	}

	final void clearLoadTask() {
		// Dropping the reference lets the next reloadFeeds start a task at once.
		this.loadTask = null;
	}

	/** Sorts the categories in place, since the adapter holds the same list, and their feeds. */
	final void sortCategories() {
		// Nothing to sort before the first load.
		if (this.categories == null) {
			return;
		}
		String order = this.appContext.settings.getCategorySortOrder();
		Comparator comparator;
		// Putting the constant first makes equals tolerate a null setting; any unknown value falls
		// back to CategoryOrderComparator.
		if ("NAME".equals(order)) {
			comparator = new CategoryNameComparator(this);
		} else if ("UNREAD_ASC".equals(order)) {
			comparator = new CategoryUnreadAscComparator(this);
		} else if ("UNREAD_DESC".equals(order)) {
			comparator = new CategoryUnreadDescComparator(this);
		} else {
			comparator = new CategoryOrderComparator(this);
		}
		Collections.sort(this.categories, comparator);
		// Each category's feed list is sorted with the same feed order the flat list uses.
		Comparator feedComparator = getFeedComparator();
		for (Category category : this.categories) {
			if (category.getFeeds() != null) {
				Collections.sort(category.getFeeds(), feedComparator);
			}
		}
	}

	/** Sorts the adapter, which after the first load no longer holds the list in feeds. */
	final void sortFeeds() {
		this.feedAdapter.sort(getFeedComparator());
	}

	private Comparator getFeedComparator() {
		// A null or unknown order setting gives FeedOrderComparator.
		String order = this.appContext.settings.getFeedSortOrder();
		if ("TITLE".equals(order)) {
			return new FeedTitleComparator(this);
		} else if ("UNREAD_ASC".equals(order)) {
			return new FeedUnreadAscComparator(this);
		} else if ("UNREAD_DESC".equals(order)) {
			return new FeedUnreadDescComparator(this);
		} else if ("PUBDATE_ASC".equals(order)) {
			return new FeedPubDateAscComparator(this);
		} else if ("PUBDATE_DESC".equals(order)) {
			return new FeedPubDateDescComparator(this);
		}
		return new FeedOrderComparator(this);
	}

	/** Expands or collapses each group as its category was left. */
	final void restoreGroupState() {
		// Group i must be category i, so this needs categoryList's adapter to show the current
		// categories list.
		for (int i = 0; i < this.categories.size(); i++) {
			if (this.categories.get(i).getIsExpand()) {
				this.categoryList.expandGroup(i);
			} else {
				this.categoryList.collapseGroup(i);
			}
		}
	}

	final void openFeed(Feed feed) {
		// Stored in the application context before the item screen starts; null when the feed's
		// category is not loaded.
		appContext.selectedCategory = findCategory(categories, feed.getCategoryId());
		Intent intent = new Intent(this, SourceItemActivity.class);
		intent.putExtra("feedid", feed.getFeedId());
		// Request code 6 makes onActivityResult reload the list when that screen returns.
		startActivityForResult(intent, 6);
	}

	/** Called once LoadFeedsTask has merged a load into the lists. */
	protected void onFeedsLoaded() {
	}

	/** Starts a LoadFeedsTask unless one is still running. */
	public final void reloadFeeds() {
		try {
			// A load that is still running is left alone, so repeated calls during one load start
			// nothing.
			if (this.loadTask == null || this.loadTask.getStatus() == TaskStatus.FINISHED) {
				this.loadTask = new LoadFeedsTask(this);
				this.loadTask.execute();
			}
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
	}

	@Override
	public final void startLoading() {
		reloadFeeds();
	}

	@Override
	public final void checkFeedIntent(Intent intent) {
		// The intent is not read; any feed intent just reloads the list.
		reloadFeeds();
	}

	/**
	 * With confirmations on, the listener answers both buttons of a dialog; otherwise it gets the
	 * positive button at once.
	 */
	private void confirm(DialogInterface.OnClickListener listener) {
		// Without a dialog, the listener receives a null DialogInterface, so listeners passed here
		// must not use it.
		if (this.appContext.settings.isConfirmActions()) {
			new AlertDialog.Builder(this).setMessage(R.string.confirm_message)
					.setIcon(R.drawable.exclamation).setTitle(R.string.confirm_title)
					.setPositiveButton(getString(R.string.ok), listener)
					.setNegativeButton(getString(R.string.cancel), listener).show();
		} else {
			listener.onClick(null, DialogInterface.BUTTON_POSITIVE);
		}
	}

	private void markRead(final Category category) {
		confirm(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Cancel, the dialog's negative button, does nothing.
				if (which != DialogInterface.BUTTON_POSITIVE) {
					return;
				}
				try {
					// A null category, which comes from the options menu, marks everything read.
					if (category == null) {
						appContext.dataManager.markAllRead();
					} else {
						appContext.dataManager.markCategoryRead(category);
					}
				} catch (Exception ex) {
					ErrorLogger.log(ex);
				}
				// The list reloads even when marking failed, so it shows whatever the database now
				// holds.
				reloadFeeds();
			}
		});
	}

	private void renameCategory(final Category category) {
		final EditText input = new EditText(this);
		input.setText(category.getName());
		final DeleteCategoryClickListener saveListener = new DeleteCategoryClickListener(this, category);
		new AlertDialog.Builder(this).setTitle(R.string.feeds_rename_category).setView(input)
				.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The new name is set on the category only on OK, before the listener gets
						// the click; cancel leaves the category untouched.
						category.setName(input.getText().toString());
						saveListener.onClick(dialog, which);
					}
				}).setNegativeButton(getString(R.string.cancel), null).show();
	}

	/** The feed or category a context menu was opened on; null when none. */
	private Object getMenuTarget(ContextMenu.ContextMenuInfo menuInfo) {
		if (menuInfo instanceof ExpandableListView.ExpandableListContextMenuInfo) {
			// A packed position encodes group, child and type in one long; child rows map to the
			// feed at the same index in the group's category, group rows map to the category, and
			// anything else gives null.
			long position = ((ExpandableListView.ExpandableListContextMenuInfo) menuInfo).packedPosition;
			int group = ExpandableListView.getPackedPositionGroup(position);
			if (ExpandableListView.getPackedPositionType(position) == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
				return this.categories.get(group).getFeeds().get(ExpandableListView.getPackedPositionChild(position));
			}
			return ExpandableListView.getPackedPositionType(position) == ExpandableListView.PACKED_POSITION_TYPE_GROUP
					? this.categories.get(group) : null;
		}
		// Flat-list rows carry an AdapterContextMenuInfo whose position indexes the feed adapter.
		return this.feedAdapter.getItem(((AdapterView.AdapterContextMenuInfo) menuInfo).position);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		try {
			Object target = getMenuTarget(menuInfo);
			// No menu is built when the press hit no feed or category.
			if (target == null) {
				return;
			}
			getMenuInflater().inflate(R.menu.feed_context_menu, menu);
			if (target instanceof Feed) {
				menu.setHeaderTitle(((Feed) target).getTitle());
				// Only categories can be renamed.
				menu.removeItem(R.id.feed_context_menu_rename);
			} else {
				menu.setHeaderTitle(((Category) target).getName());
			}
			// Entries for features the configuration disables are removed, so the handlers below
			// only see allowed ids.
			if (!this.appContext.config.isSupportPodcast()) {
				menu.removeItem(R.id.feed_context_menu_download_podcast);
				menu.removeItem(R.id.feed_context_menu_undownload_podcast);
			}
			if (!this.appContext.config.isAllowDownloadArticle()) {
				menu.removeItem(R.id.feed_context_menu_download_article);
				menu.removeItem(R.id.feed_context_menu_undownload_article);
			}
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem menuItem) {
		try {
			// The target is recomputed from the menu info rather than kept from when the menu was
			// built.
			Object target = getMenuTarget(menuItem.getMenuInfo());
			int id = menuItem.getItemId();
			if (target instanceof Feed) {
				Feed feed = (Feed) target;
				if (id == R.id.feed_context_menu_mark_read) {
					confirm(new DeleteFeedClickListener(this, feed));
				} else if (id == R.id.feed_context_menu_delete) {
					confirm(new DeleteFeedDialogListener(this, feed));
				} else if (id == R.id.feed_context_menu_download_article || id == R.id.feed_context_menu_undownload_article) {
					// Download passes DownloadPending to the task, and undownload passes None.
					new FeedArticleStatusTask(this, id == R.id.feed_context_menu_download_article
							? FeedItem.ArticleStatusEnum.DownloadPending : FeedItem.ArticleStatusEnum.None).execute(new Feed[]{feed});
				} else if (id == R.id.feed_context_menu_download_podcast || id == R.id.feed_context_menu_undownload_podcast) {
					new EnclosureDownloadTask(this, id == R.id.feed_context_menu_download_podcast
							? FeedItem.EnclosureStatusEnum.DownloadPending : FeedItem.EnclosureStatusEnum.None).execute(new Feed[]{feed});
				} else {
					return super.onContextItemSelected(menuItem);
				}
				return true;
			}
			if (target instanceof Category) {
				Category category = (Category) target;
				if (id == R.id.feed_context_menu_mark_read) {
					markRead(category);
				} else if (id == R.id.feed_context_menu_rename) {
					renameCategory(category);
				} else if (id == R.id.feed_context_menu_delete) {
					// The default categories 0 and -1 go to the listener that refuses them.
					boolean isDefault = category.getCategoryId() == 0 || category.getCategoryId() == -1;
					// When confirmations are off and the category is not a default one, the
					// background listener is used instead of the dialog listener.
					confirm(this.appContext.settings.isConfirmActions() || isDefault
							? new DeleteCategoryDialogListener(this, category)
							: new DeleteCategoryInBackgroundListener(this, category));
				} else if (id == R.id.feed_context_menu_download_article || id == R.id.feed_context_menu_undownload_article) {
					new SetCategoryStatusTask(this, id == R.id.feed_context_menu_download_article
							? FeedItem.ArticleStatusEnum.DownloadPending : FeedItem.ArticleStatusEnum.None).execute(new Category[]{category});
				} else if (id == R.id.feed_context_menu_download_podcast || id == R.id.feed_context_menu_undownload_podcast) {
					new EnclosureStatusTask(this, id == R.id.feed_context_menu_download_podcast
							? FeedItem.EnclosureStatusEnum.DownloadPending : FeedItem.EnclosureStatusEnum.None).execute(new Category[]{category});
				} else {
					return super.onContextItemSelected(menuItem);
				}
				return true;
			}
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
		// Reached for a null target or after an exception.
		return super.onContextItemSelected(menuItem);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.feed_option_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		try {
			if (item.getItemId() == R.id.feed_option_menu_update) {
				Toast.makeText(this.appContext, R.string.update_started, Toast.LENGTH_LONG).show();
				this.appContext.updateManager.updateAll(false, true, true);
			} else if (item.getItemId() == R.id.feed_option_menu_mark_all_read) {
				markRead(null);
			}
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
		// Every option item is reported as handled, including ones this method does not recognize.
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 6: the item list of a feed or category, 7: manage sources.
		if (requestCode == 6 || requestCode == 7) {
			reloadFeeds();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme is applied before super.onCreate and setContentView, so the inflated layout
		// uses it.
		this.appContext = (ApplicationContext) getApplicationContext();
		this.appContext.themeManager.applyTheme(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedlist);
		this.emptyText = (TextView) findViewById(R.id.feedlist_empty);
		this.feedList = (ListView) findViewById(R.id.feedlist_feeds);
		this.categoryList = (ExpandableListView) findViewById(R.id.feedlist_categories);

		((ImageView) findViewById(R.id.title_icon)).setImageResource(R.drawable.tab_source);
		((TextView) findViewById(R.id.title_text)).setText(R.string.tab_source);
		findViewById(R.id.title_button_mode).setVisibility(View.GONE);
		// The podcast button and its divider share one visibility.
		int podcast = this.appContext.config.isSupportPodcast() ? View.VISIBLE : View.GONE;
		findViewById(R.id.title_button_podcast).setVisibility(podcast);
		findViewById(R.id.title_divider_podcast).setVisibility(podcast);
		findViewById(R.id.title_button_manage).setVisibility(
				this.appContext.config.isAllowManageSources() ? View.VISIBLE : View.GONE);
		findViewById(R.id.title_button_search).setOnClickListener(new FeedSearchClickListener(this));
		findViewById(R.id.title_button_podcast).setOnClickListener(new PlayListClickListener(this));
		findViewById(R.id.title_button_manage).setOnClickListener(new ManageSourceClickListener(this));

		this.feedList.setOnItemClickListener(new FeedClickListener(this));
		this.categoryList.setOnGroupClickListener(new GroupClickListener(this));
		this.categoryList.setOnChildClickListener(new FeedChildClickListener(this));
		this.categoryList.setOnGroupExpandListener(new GroupExpandListener(this));
		this.categoryList.setOnGroupCollapseListener(new GroupCollapseListener(this));
		// Both lists get context menus, since either may be shown depending on showCategories.
		registerForContextMenu(this.feedList);
		registerForContextMenu(this.categoryList);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A fresh receiver on each resume, unregistered again in onPause.
		this.uiReceiver = new Service2UiReceiver(this);
		this.appContext.registerUiReceiver(this, this.uiReceiver);
		boolean show = this.appContext.settings.isShowCategories();
		// On the first resume with categories enabled this also counts as a switch, since the
		// field starts false.
		if (show != this.showCategories) {
			// The load shows the list of the new mode; the other one must not stay visible.
			this.showCategories = show;
			this.feedList.setVisibility(View.GONE);
			this.categoryList.setVisibility(View.GONE);
		}
		// Every resume reloads, so changes made on other screens show up on return.
		reloadFeeds();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with the registration in onResume.
		unregisterReceiver(this.uiReceiver);
	}
}
