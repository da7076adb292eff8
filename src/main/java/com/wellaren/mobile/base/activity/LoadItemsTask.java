/*
 * Loads the items for the activity's current mode in the background and refreshes the shared
 * feed-by-id map. It then merges the result into the item adapter, either rebinding the adapter to
 * the grid or list view or adding and removing single items. Next it shows the list, the grid or
 * the empty message. Finally it copies the adapter's contents into the shared appContext.items
 * with their flags reset, and refreshes the scroll position, title and adapter before
 * clearLoadTask.
 */
package com.wellaren.mobile.base.activity;

import android.view.View;

import com.wellaren.mobile.data.Feed;
import com.wellaren.mobile.data.FeedItem;
import com.wellaren.mobile.manager.DisplayMode;
import com.wellaren.mobile.task.BackgroundTask;
import com.wellaren.mobile.util.ErrorLogger;
import com.meecel.feedreader.RssDemonWhiteAd.R;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

final class LoadItemsTask extends BackgroundTask {
    private BaseFeedItemActivity activity;

    /**
     * Written in doInBackground and read in onPostExecute. It stays null if loading threw before
     * assignment, and mergeItems then receives null.
     */
    private List items;

    // The id that mark-all-read passes to markFeedRead: the feed in Source mode, the virtual id
    // of the list otherwise (-1 latest, -2 unread, -3 starred, -4 podcasts), null for a search
    // or a category.
    private Long currentFeedId;

    LoadItemsTask(BaseFeedItemActivity activity) {
        this.activity = activity;
    }

    @Override
    protected final void onPreExecute() {
        super.onPreExecute();
        // The empty view is hidden before loading so the no-items message does not show while a
        // reload runs.
        this.activity.emptyView.setVisibility(View.GONE);
        this.activity.showProgress();
    }

    @Override
    protected final Object doInBackground(Object... params) {
        try {
            switch (this.activity.activityMode) {
                case All:
                    items = this.activity.appContext.dataManager.getAllItems();
                    currentFeedId = Long.valueOf(-2);
                    break;
                case Latest:
                    items = this.activity.appContext.dataManager.getLatestItems();
                    currentFeedId = Long.valueOf(-1);
                    break;
                case Podcast:
                    items = this.activity.appContext.dataManager.getPodcastItems();
                    currentFeedId = Long.valueOf(-4);
                    break;
                case Search:
                    items = this.activity.appContext.dataManager.searchItems(this.activity.searchQuery);
                    break;
                case Source:
                    // Source mode filters by both the feed id and the category id, and keeps the
                    // feed id for mark-all-read.
                    items = this.activity.appContext.dataManager.getSourceItems(this.activity.feedId, this.activity.categoryId);
                    currentFeedId = this.activity.feedId;
                    break;
                case Star:
                    items = this.activity.appContext.dataManager.getStarredItems();
                    currentFeedId = Long.valueOf(-3);
                    break;
                case Unread:
                    items = this.activity.appContext.dataManager.getUnreadItems();
                    currentFeedId = Long.valueOf(-2);
                    break;
            }

            // If items is null here, this throws. The catch below logs it, and the feed map is not
            // refreshed for this load.
            this.activity.lastItemCount = items.size();

            // The category is looked up once and cached on the activity; later loads on the same
            // activity reuse it.
            if (this.activity.categoryId != null && this.activity.category == null) {
                this.activity.category = this.activity.appContext.dataManager.getCategory(this.activity.categoryId.longValue());
            }

            List tmpSources = this.activity.appContext.dataManager.getFeeds();
            // The map is shared through the app context and created only once. Each load puts
            // every returned feed over its old entry by id and leaves entries for feeds not
            // returned. The map is emptied only when getFeeds returns null.
            if (this.activity.appContext.feedsById == null) {
                this.activity.appContext.feedsById = new Hashtable<Long, Feed>();
            }

            if (tmpSources != null) {
                Iterator iterator = tmpSources.iterator();
                while (iterator.hasNext()) {
                    Feed feed = (Feed) iterator.next();
                    this.activity.appContext.feedsById.put(feed.getFeedId(), feed);
                }
            } else {
                this.activity.appContext.feedsById.clear();
            }
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }

        return null;
    }

    @Override
    protected final void onPostExecute(Object result) {
        super.onPostExecute(result);
        try {
            // mergeItems compares the adapter against the items loaded above.
            ItemChanges changes = this.activity.mergeItems(this.items);
            if (changes != null && this.activity.adapter != null) {


                // Mode 2 sets the adapter on the grid view in Grid display mode and on the list
                // view otherwise. Mode 1 edits the adapter in place.
                if (changes.mode == 2) {
                    if (this.activity.appContext.settings.getDisplayMode() == DisplayMode.Grid) {
                        this.activity.gridView.setAdapter(this.activity.adapter);
                    } else {
                        this.activity.listView.setAdapter(this.activity.adapter);
                    }
                } else if (changes.mode == 1) {
                    // Additions go in before removals, each one item at a time through the
                    // adapter's add and remove.
                    Iterator added = changes.added.iterator();
                    while (added.hasNext()) {
                        FeedItem item = (FeedItem) added.next();
                        this.activity.adapter.add(item);
                    }

                    Iterator deleted = changes.removed.iterator();
                    while (deleted.hasNext()) {
                        FeedItem item = (FeedItem) deleted.next();
                        this.activity.adapter.remove(item);
                    }
                }
            }

            // The empty message shows when there is no adapter or it has no rows. Otherwise only
            // the view for the current display mode stays visible.
            if(this.activity.adapter != null && !this.activity.adapter.isEmpty()) {
                this.activity.emptyView.setVisibility(View.GONE);
                if (this.activity.appContext.settings.getDisplayMode() == DisplayMode.Grid) {
                    this.activity.listView.setVisibility(View.GONE);
                    this.activity.gridView.setVisibility(View.VISIBLE);
                } else {
                    this.activity.listView.setVisibility(View.VISIBLE);
                    this.activity.gridView.setVisibility(View.GONE);
                }
            } else {
                this.activity.emptyView.setVisibility(View.VISIBLE);
                this.activity.emptyView.setText(this.activity.getString(R.string.no_items));
                this.activity.listView.setVisibility(View.GONE);
                this.activity.gridView.setVisibility(View.GONE);
            }

            // appContext.items is rebuilt from the adapter, not from the loaded list, so it
            // follows the adapter's order after the merge. MarkItemsAndExitTask and SyncItemsTask
            // work on this list.
            if (this.activity.appContext.items == null) {
                this.activity.appContext.items = new ArrayList();
            } else {
                this.activity.appContext.items.clear();
            }

            this.activity.appContext.currentFeedId = this.currentFeedId;
            // The adapter null check sits in the loop condition, so with no adapter the shared
            // list stays empty. Each item's flag is reset to None as it is copied.
            for (int i = 0; this.activity.adapter != null && i < this.activity.adapter.getCount(); ++i) {
                FeedItem item = (FeedItem) this.activity.adapter.getItem(i);
                item.setFlag(FeedItem.FlagEnum.None);
                this.activity.appContext.items.add(item);
            }

            // These run only after appContext.items and currentFeedId are updated, so they see the
            // new state.
            this.activity.scrollToCurrentItem();
            this.activity.updateTitle();
            this.activity.notifyAdapterChanged();

            // hideProgress is skipped if any step above throws, but clearLoadTask below always
            // runs.
            this.activity.hideProgress();
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }

        this.activity.clearLoadTask();
    }
}
