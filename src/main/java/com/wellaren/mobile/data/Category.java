/*
 * A stored category row plus in-memory state: its feed list and the unread and total counts summed
 * from it. applyFeedChanges merges a fresh load into the existing feed list and then calls
 * refreshTotal, so the counts match the list after every merge. applyChanges updates only the
 * stored columns. The feed list may be null until it is set or merged.
 */
package com.wellaren.mobile.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A group of feeds. Category 0 is the default one (stored), -1 the special feeds (never stored).
 */
@DatabaseTable(tableName = "Category")
public class Category {

    @DatabaseField(columnName = "CategoryId", generatedId = true)
    private Long categoryId;
    @DatabaseField(columnName = "Name")
    private String name;
    @DatabaseField(columnName = "IsExpand")
    private boolean isExpand;
    @DatabaseField(columnName = "Order")
    private int order;

    /**
     * Not a database field; it is set by setFeeds or created empty by applyFeedChanges.
     */
    private List<Feed> feeds;
    private long unreadCount;
    private long totalCount;

    public Category() {
    }

    /** Sums the counts of the feeds. */
    public void refreshTotal() {
        // Counts restart at zero, so a null feed list gives 0 and 0, and any value set through
        // setUnreadCount is overwritten.
        unreadCount = 0;
        totalCount = 0;
        if (feeds != null) {
            for (Feed feed : feeds) {
                unreadCount += feed.getUnreadCount();
                totalCount += feed.getTotalCount();
            }
        }
    }

    /** Takes over the stored state of a freshly loaded copy, keeping this object and its feeds. */
    public void applyChanges(Category category) {
        name = category.name;
        isExpand = category.isExpand;
        order = category.order;
    }

    /**
     * Merges the freshly loaded feeds of this category: known ones are updated in place, new ones
     * added, missing ones removed.
     */
    public void applyFeedChanges(List<Feed> freshFeeds) {
        if (feeds == null) {
            feeds = new ArrayList<Feed>();
        }
        // Removal runs first, then update or append. Example: feeds {1,2} and fresh {2,3} drop 1,
        // update 2 in place and append 3, giving {2,3}. New feeds go to the end in fresh order.
        Iterator<Feed> it = feeds.iterator();
        while (it.hasNext()) {
            // A kept feed with a null id never matches, so it is always removed, and a fresh feed
            // with a null id is always appended.
            if (findFeed(freshFeeds, it.next().getFeedId()) == null) {
                it.remove();
            }
        }
        // freshFeeds must not be null, or this loop throws NullPointerException.
        for (Feed fresh : freshFeeds) {
            Feed feed = getFeedByFeedId(fresh.getFeedId());
            if (feed != null) {
                feed.applyChange(fresh);
            } else {
                feeds.add(fresh);
            }
        }
        refreshTotal();
    }

    public Feed getFeedByFeedId(Long feedId) {
        return findFeed(feeds, feedId);
    }

    private static Feed findFeed(List<Feed> list, Long feedId) {
        if (list != null && feedId != null) {
            for (Feed feed : list) {
                if (feedId.equals(feed.getFeedId())) {
                    return feed;
                }
            }
        }
        return null;
    }

    public Long getCategoryId() { return categoryId; }
    public void setCategoryId(Long categoryId) { this.categoryId = categoryId; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public boolean getIsExpand() { return isExpand; }
    public void setIsExpand(boolean isExpand) { this.isExpand = isExpand; }
    public int getOrder() { return order; }
    public void setOrder(int order) { this.order = order; }
    public List<Feed> getFeeds() { return feeds; }
    public void setFeeds(List<Feed> feeds) { this.feeds = feeds; }
    public long getUnreadCount() { return unreadCount; }
    public void setUnreadCount(long unreadCount) { this.unreadCount = unreadCount; }
    public long getTotalCount() { return totalCount; }
}
