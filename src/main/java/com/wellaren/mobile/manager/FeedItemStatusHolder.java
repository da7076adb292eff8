/*
 * Groups the app context, a feed and one of its items so they can be passed around as one object.
 * The fields are package-visible and mutable, and the constructor stores its arguments without
 * checks.
 */
package com.wellaren.mobile.manager;

import com.wellaren.mobile.context.ApplicationContext;
import com.wellaren.mobile.data.Feed;
import com.wellaren.mobile.data.FeedItem;

/** The item whose article status FeedItemStatusTask writes, with its feed and the app. */
final class FeedItemStatusHolder {
    ApplicationContext manager;
    Feed feed;
    FeedItem feedItem;

    FeedItemStatusHolder(ApplicationContext manager, Feed feed, FeedItem feedItem) {
        this.manager = manager;
        this.feed = feed;
        this.feedItem = feedItem;
    }
}
