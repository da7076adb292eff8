/*
 * Reloads the feed screen's data and merges it into the activity's existing lists and adapters
 * instead of replacing them. The background step refreshes special feeds when the user is premium
 * and shows them, reads categories only in category mode, and always reads feeds; the results
 * reach onPostExecute through fields. Category mode merges categories, assigns feeds to them and
 * shows the grouped list, while flat mode merges feeds into the flat adapter. Both paths end by
 * calling onFeedsLoaded, hiding progress and calling clearLoadTask.
 */
package com.wellaren.mobile.base.activity;

import android.view.View;

import com.wellaren.mobile.adapter.CategoryAdapter;
import com.wellaren.mobile.adapter.FeedAdapter;
import com.wellaren.mobile.data.Category;
import com.wellaren.mobile.data.Feed;
import com.wellaren.mobile.task.BackgroundTask;
import com.wellaren.mobile.util.ErrorLogger;
import com.meecel.feedreader.RssDemonWhiteAd.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

final class LoadFeedsTask extends BackgroundTask {
    /**
     * These hold the categories and feeds read in doInBackground until onPostExecute uses them;
     * categories stays null outside category mode.
     */
    private List<Category> categories;
    private BaseFeedActivity activity;
    private List<Feed> feeds;

    LoadFeedsTask(BaseFeedActivity baseFeedActivity) {
        this.activity = baseFeedActivity;
    }

    @Override
    protected final Object doInBackground(Object... params) {
        if (this.activity.appContext.licenseManager.isPremium() && this.activity.appContext.settings.isShowSpecialFeeds()) {
            this.activity.appContext.specialFeeds.refresh();
        }
        if (this.activity.showCategories) {
            this.categories = this.activity.appContext.dataManager.getCategories();
        }
        this.feeds = this.activity.appContext.dataManager.getFeeds();
        return null;
    }

    @Override
    protected final void onPreExecute() {
        super.onPreExecute();
        this.activity.emptyText.setVisibility(View.GONE);
        this.activity.showProgress();
    }

    @Override
    protected final void onPostExecute(Object result) {
        super.onPostExecute(result);
        try {
            if (this.activity.showCategories) {
                // Category mode stores the flat feed list too. It then merges categories by id, so
                // existing Category objects keep their identity and only take the new values.
                this.activity.feeds = this.feeds;
                for (Category category : this.categories) {
                    Category existingCategory = BaseFeedActivity.findCategory(this.activity.categories, category.getCategoryId());
                    if (existingCategory != null) {
                        existingCategory.applyChanges(category);
                    } else {
                        // The activity's category list is created the first time a category has to
                        // be added.
                        if (this.activity.categories == null) {
                            this.activity.categories = new ArrayList<Category>();
                        }
                        this.activity.categories.add(category);
                    }
                }
                // This second pass drops categories that are no longer in the loaded list. It also
                // drops the special category with id -1 whenever premium special feeds are not
                // shown.
                if (this.activity.categories != null) {
                    Iterator<Category> it = this.activity.categories.iterator();
                    while (it.hasNext()) {
                        Category category = it.next();
                        if (BaseFeedActivity.findCategory(this.categories, category.getCategoryId()) == null) {
                            it.remove();
                        } else if (!(this.activity.appContext.licenseManager.isPremium() && this.activity.appContext.settings.isShowSpecialFeeds()) && category.getCategoryId().longValue() == -1) {
                            it.remove();
                        }
                    }
                }
                // Category -1 takes the special feeds directly and recounts its total. Every other
                // category collects the loaded feeds with its own id; for example, feeds in
                // categories 2, 2 and 5 give category 2 two feeds.
                for (Category currentCategory : this.activity.categories) {
                    if (currentCategory.getCategoryId().longValue() == -1) {
                        currentCategory.setFeeds(this.activity.appContext.specialFeeds.getFeeds());
                        currentCategory.refreshTotal();
                    } else {
                        List<Feed> categoryFeeds = new ArrayList<Feed>();
                        for (Feed feed : this.feeds) {
                            if (feed.getCategoryId() == currentCategory.getCategoryId().longValue()) {
                                categoryFeeds.add(feed);
                            }
                        }
                        currentCategory.applyFeedChanges(categoryFeeds);
                    }
                }
                // Hide-read removes feeds with no unread items from each category with a
                // non-negative id, then removes any such category left without feeds. Negative-id
                // categories are kept even when empty.
                if (this.activity.appContext.settings.isHideRead()) {
                    Iterator<Category> it = this.activity.categories.iterator();
                    while (it.hasNext()) {
                        Category category = it.next();
                        if (category.getCategoryId() >= 0 && category.getFeeds() != null) {
                            Iterator<Feed> feedIt = category.getFeeds().iterator();
                            while (feedIt.hasNext()) {
                                if (feedIt.next().getUnreadCount() == 0) {
                                    feedIt.remove();
                                }
                            }
                        }
                        if (category.getCategoryId() >= 0 && (category.getFeeds() == null || category.getFeeds().size() == 0)) {
                            it.remove();
                        }
                    }
                }
                // Sorting happens before the adapter is created or notified, so both see the final
                // order.
                this.activity.sortCategories();
                if (this.activity.categoryAdapter == null) {
                    this.activity.categoryAdapter = new CategoryAdapter(this.activity, this.activity.categories, this.activity.categoryList);
                    this.activity.categoryList.setAdapter(this.activity.categoryAdapter);
                } else {
                    this.activity.categoryAdapter.notifyDataSetChanged();
                }
                // Group state is restored only after the adapter holds the updated categories.
                this.activity.restoreGroupState();
                // The grouped list is shown only if at least one category has a feed; otherwise
                // the no-items text takes its place. The flat feed list stays hidden in this mode
                // either way.
                boolean hasFeeds = false;
                if (this.activity.categories != null) {
                    for (Category category : this.activity.categories) {
                        if (category.getFeeds() != null && category.getFeeds().size() > 0) {
                            hasFeeds = true;
                            break;
                        }
                    }
                }
                if (hasFeeds) {
                    this.activity.feedList.setVisibility(View.GONE);
                    this.activity.categoryList.setVisibility(View.VISIBLE);
                    this.activity.emptyText.setVisibility(View.GONE);
                } else {
                    this.activity.feedList.setVisibility(View.GONE);
                    this.activity.categoryList.setVisibility(View.GONE);
                    this.activity.emptyText.setVisibility(View.VISIBLE);
                    this.activity.emptyText.setText(this.activity.getString(R.string.no_items));
                }
            } else {
                // Flat mode filters the loaded list itself, removing feeds with zero unread when
                // hide-read is on.
                this.activity.feeds = this.feeds;
                if (this.activity.appContext.settings.isHideRead()) {
                    Iterator<Feed> it = this.activity.feeds.iterator();
                    while (it.hasNext()) {
                        if (it.next().getUnreadCount() == 0) {
                            it.remove();
                        }
                    }
                }
                // This check runs before special feeds are added. When every regular feed is
                // filtered out, the empty text shows even if special feeds exist.
                if (this.activity.feeds.size() == 0) {
                    this.activity.emptyText.setText(this.activity.getString(R.string.no_items));
                    if (this.activity.feedAdapter != null) {
                        this.activity.feedAdapter.clear();
                        this.activity.feedAdapter.notifyDataSetChanged();
                    }
                    this.activity.emptyText.setVisibility(View.VISIBLE);
                    this.activity.feedList.setVisibility(View.GONE);
                } else {
                    this.activity.emptyText.setVisibility(View.GONE);
                    this.activity.feedList.setVisibility(View.VISIBLE);
                    if (this.activity.appContext.licenseManager.isPremium() && this.activity.appContext.settings.isShowSpecialFeeds()) {
                        // Special feeds are inserted at index 0, after the hide-read filter, so
                        // they are never removed by their unread count.
                        this.activity.feeds.addAll(0, this.activity.appContext.specialFeeds.getFeeds());
                    }
                    if (this.activity.feedAdapter != null) {
                        // With an adapter already in place, feeds are merged by id: unknown ones
                        // are added and known ones take the new values, so the adapter keeps its
                        // objects.
                        for (Feed feed : this.activity.feeds) {
                            Feed existingFeed = this.activity.findAdapterFeed(feed.getFeedId());
                            if (existingFeed == null) {
                                this.activity.feedAdapter.add(feed);
                            } else {
                                existingFeed.applyChange(feed);
                            }
                        }
                        // Stale feeds are collected first and removed after the index loop, since
                        // removing inside it would shift positions against the cached count.
                        List<Feed> staleFeeds = new ArrayList<Feed>();
                        int count = this.activity.feedAdapter.getCount();
                        for (int i = 0; i < count; i++) {
                            Feed feed = this.activity.feedAdapter.getItem(i);
                            Feed remaining = BaseFeedActivity.findFeed(this.activity.feeds, feed.getFeedId());
                            if (remaining == null) {
                                staleFeeds.add(feed);
                            }
                        }
                        for (Feed staleFeed : staleFeeds) {
                            this.activity.feedAdapter.remove(staleFeed);
                        }
                        this.activity.sortFeeds();
                        this.activity.feedAdapter.notifyDataSetChanged();
                    } else {
                        // A first load builds the adapter over activity.feeds and sorts before
                        // attaching it to the list.
                        this.activity.feedAdapter = new FeedAdapter(this.activity, this.activity.feeds);
                        this.activity.sortFeeds();
                        this.activity.feedList.setAdapter(this.activity.feedAdapter);
                    }
                    // An empty adapter brings back the no-items text even though the feed list was
                    // made visible above.
                    if (this.activity.feedAdapter == null || this.activity.feedAdapter.isEmpty()) {
                        this.activity.emptyText.setVisibility(View.VISIBLE);
                        this.activity.emptyText.setText(this.activity.getString(R.string.no_items));
                    }
                }
                // This notifies for both outcomes, including the adapter cleared in the empty
                // case.
                if (this.activity.feedAdapter != null) {
                    this.activity.feedAdapter.notifyDataSetChanged();
                }
            }
            // Reached on both paths once the views are updated: the activity is told the feeds are
            // loaded, progress is hidden and clearLoadTask is called.
            this.activity.onFeedsLoaded();
            this.activity.hideProgress();
            this.activity.clearLoadTask();
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }
}
