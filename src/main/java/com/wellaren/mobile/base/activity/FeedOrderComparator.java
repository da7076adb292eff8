/*
 * Sorts feeds by ascending getOrder value.
 */
package com.wellaren.mobile.base.activity;

import com.wellaren.mobile.data.Feed;

import java.util.Comparator;

final class FeedOrderComparator implements Comparator {
    private BaseFeedActivity activity;

    FeedOrderComparator(BaseFeedActivity activity) {
        this.activity = activity;
    }

    @Override
    public final int compare(Object a, Object b) {
        Feed feed_a = (Feed) a;
        Feed feed_b = (Feed) b;

        // Orders 3 and 5 give -2, so the feed with order 3 comes first.
        return feed_a.getOrder() - feed_b.getOrder();
    }
}
