/*
 * Builds four in-memory Feed objects with negative ids and category -1, titled from string
 * resources. refresh recounts their total and unread items through context.dataManager. getFeeds
 * hands out a copy of the list, but the Feed objects inside it stay shared, so a later refresh
 * also updates the feeds callers already hold.
 */
package com.wellaren.mobile.manager;

import com.wellaren.mobile.context.ApplicationContext;
import com.wellaren.mobile.data.Feed;
import com.wellaren.mobile.util.ErrorLogger;
import com.meecel.feedreader.RssDemonWhiteAd.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The virtual feeds of category -1: items of the last day, unread, starred and with an enclosure.
 */
public final class SpecialFeeds {
    public static final long LATEST = -1;
    public static final long UNREAD = -2;
    public static final long STARRED = -3;
    public static final long PODCAST = -4;

    private final ApplicationContext context;
    private final List<Feed> feeds = new ArrayList<Feed>();

    public SpecialFeeds(ApplicationContext context) {
        this.context = context;
        add(LATEST, R.string.tab_latest);
        add(UNREAD, R.string.tab_unread);
        add(STARRED, R.string.tab_star);
        add(PODCAST, R.string.tab_podcast);
    }

    private void add(long feedId, int titleId) {
        Feed feed = new Feed();
        feed.setFeedId(feedId);
        feed.setTitle(context.getString(titleId));
        feed.setCategoryId(-1);
        // The order is the position in the list, so LATEST gets 0 and PODCAST 3; reordering the
        // add calls in the constructor reorders the feeds.
        feed.setOrder(feeds.size());
        feeds.add(feed);
    }

    /** Recounts the items of every special feed. */
    public void refresh() {
        // One try covers the whole loop, so an exception in any count is logged and the feeds
        // after it keep their earlier counts.
        try {
            for (Feed feed : feeds) {
                feed.setTotalCount(context.dataManager.countItems(feed.getFeedId(), false));
                feed.setUnreadCount(context.dataManager.countItems(feed.getFeedId(), true));
            }
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
    }

    /** A new list of the four feeds (callers change their lists). */
    public List<Feed> getFeeds() {
        return new ArrayList<Feed>(feeds);
    }
}
