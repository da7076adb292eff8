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

/**
 * Loads feeds in the background, plus categories when showCategories is set. It then merges them
 * into the activity's lists and adapters on the UI thread.
 */
final class LoadFeedsTask extends BackgroundTask {
    private List categories;
    private BaseFeedActivity activity;
    private List feeds;

    LoadFeedsTask(BaseFeedActivity baseFeedActivity) {
        this.activity = baseFeedActivity;
    }

    @Override
    protected final Object doInBackground(Object... objArr) {
        // Special feeds are refreshed only for premium users with the setting on. The same
        // condition decides below whether they are shown.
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
    protected final void onPostExecute(Object obj) {
        int i = 0;
        super.onPostExecute(obj);
        try {
            if (this.activity.showCategories) {
                this.activity.feeds = this.feeds;
                for (Category category : (List<Category>) this.categories) {
                    // Existing categories are updated in place rather than replaced, so the
                    // adapter keeps holding the same objects.
                    Category existingCategory = BaseFeedActivity.findCategory(this.activity.categories, category.getCategoryId());
                    if (existingCategory != null) {
                        existingCategory.applyChanges(category);
                    } else {
                        if (this.activity.categories == null) {
                            this.activity.categories = new ArrayList();
                        }
                        this.activity.categories.add(category);
                    }
                }
                // Drops categories missing from the fresh load. The -1 category is also dropped
                // unless premium and the special feeds setting are both on.
                if (this.activity.categories != null) {
                    Iterator it = this.activity.categories.iterator();
                    while (it.hasNext()) {
                        Category category2 = (Category) it.next();
                        if (BaseFeedActivity.findCategory(this.categories, category2.getCategoryId()) == null) {
                            it.remove();
                        } else if (!(this.activity.appContext.licenseManager.isPremium() && this.activity.appContext.settings.isShowSpecialFeeds()) && category2.getCategoryId().longValue() == -1) {
                            it.remove();
                        }
                    }
                }
                for (Category currentCategory : (List<Category>) this.activity.categories) {
                    // Category -1 takes its feeds from specialFeeds. Every other category gets the
                    // loaded feeds whose category id matches its own.
                    if (currentCategory.getCategoryId().longValue() == -1) {
                        currentCategory.setFeeds(this.activity.appContext.specialFeeds.getFeeds());
                        currentCategory.refreshTotal();
                    } else {
                        List arrayList = new ArrayList();
                        for (Feed feed : (List<Feed>) this.feeds) {
                            if (feed.getCategoryId() == currentCategory.getCategoryId().longValue()) {
                                arrayList.add(feed);
                            }
                        }
                        currentCategory.applyFeedChanges(arrayList);
                    }
                }
                if (this.activity.appContext.settings.isHideRead()) {
                    Iterator it2 = this.activity.categories.iterator();
                    while (it2.hasNext()) {
                        Category category3 = (Category) it2.next();
                        // With hide-read on, only categories with id >= 0 lose their feeds that
                        // have no unread items, and such a category is removed once empty.
                        // Negative ids stay as they are.
                        if (category3.getCategoryId() >= 0 && category3.getFeeds() != null) {
                            Iterator it3 = category3.getFeeds().iterator();
                            while (it3.hasNext()) {
                                if (((Feed) it3.next()).getUnreadCount() == 0) {
                                    it3.remove();
                                }
                            }
                        }
                        if (category3.getCategoryId() >= 0 && (category3.getFeeds() == null || category3.getFeeds().size() == 0)) {
                            it2.remove();
                        }
                    }
                }
                this.activity.sortCategories();
                if (this.activity.categoryAdapter == null) {
                    this.activity.categoryAdapter = new CategoryAdapter(this.activity, this.activity.categories, this.activity.categoryList);
                    this.activity.categoryList.setAdapter(this.activity.categoryAdapter);
                } else {
                    this.activity.categoryAdapter.notifyDataSetChanged();
                }
                this.activity.restoreGroupState();
                // The category list shows if any category has at least one feed; otherwise the
                // empty text shows.
                if (this.activity.categories != null) {
                    for (int i2 = 0; i2 < this.activity.categories.size(); i2++) {
                        if (((Category) this.activity.categories.get(i2)).getFeeds() != null && ((Category) this.activity.categories.get(i2)).getFeeds().size() > 0) {
                            i = 1;
                            break;
                        }
                    }
                }
                if (i != 0) {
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
                // activity.feeds is the list just loaded, so the removals and insertions below
                // change that list itself.
                this.activity.feeds = this.feeds;
                if (this.activity.appContext.settings.isHideRead()) {
                    Iterator it4 = this.activity.feeds.iterator();
                    while (it4.hasNext()) {
                        if (((Feed) it4.next()).getUnreadCount() == 0) {
                            it4.remove();
                        }
                    }
                }
                // This check runs before special feeds are inserted. If every regular feed is
                // hidden, the empty text shows even when special feeds exist.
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
                        // Special feeds go at the front, before the regular feeds.
                        this.activity.feeds.addAll(0, this.activity.appContext.specialFeeds.getFeeds());
                    }
                    // Merges into the live adapter: new feeds are added and known ones are updated
                    // in place.
                    if (this.activity.feedAdapter != null) {
                        for (Feed feed2 : (List<Feed>) this.activity.feeds) {
                            Feed existingFeed = this.activity.findAdapterFeed(feed2.getFeedId());
                            if (existingFeed == null) {
                                this.activity.feedAdapter.add(feed2);
                            } else {
                                existingFeed.applyChange(feed2);
                            }
                        }
                        // Stale feeds are collected first and removed afterwards, so removals do
                        // not disturb the index loop over getCount.
                        List arrayList2 = new ArrayList();
                        int count = this.activity.feedAdapter.getCount();
                        for (int i3 = 0; i3 < count; i3++) {
                            Feed feed3 = (Feed) this.activity.feedAdapter.getItem(i3);
                            Feed remaining = BaseFeedActivity.findFeed(this.activity.feeds, feed3.getFeedId());
                            if (remaining == null) {
                                arrayList2.add(feed3);
                            }
                        }
                        for (Feed staleFeed : (List<Feed>) arrayList2) {
                            this.activity.feedAdapter.remove(staleFeed);
                        }
                        this.activity.sortFeeds();
                        this.activity.feedAdapter.notifyDataSetChanged();
                    } else {
                        this.activity.feedAdapter = new FeedAdapter(this.activity, this.activity.feeds);
                        this.activity.sortFeeds();
                        this.activity.feedList.setAdapter(this.activity.feedAdapter);
                    }
                    // If the adapter is still empty after the merge, the empty text is shown.
                    if (this.activity.feedAdapter == null || this.activity.feedAdapter.isEmpty()) {
                        this.activity.emptyText.setVisibility(View.VISIBLE);
                        this.activity.emptyText.setText(this.activity.getString(R.string.no_items));
                    }
                }
                if (this.activity.feedAdapter != null) {
                    this.activity.feedAdapter.notifyDataSetChanged();
                }
            }
            this.activity.onFeedsLoaded();
            this.activity.hideProgress();
            this.activity.clearLoadTask();
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }
}
