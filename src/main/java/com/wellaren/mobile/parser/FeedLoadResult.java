/*
 * Immutable pair whose constructor is package-private, so only parser classes build it; load gives
 * an item-less feed on NoChange and null on Failed.
 */
package com.wellaren.mobile.parser;

import com.wellaren.mobile.data.Feed;

/** A load status with the loaded feed (null when Failed). */
public class FeedLoadResult {
	private final LoadStatus status;
	private final Feed feed;

	FeedLoadResult(LoadStatus status, Feed feed) {
		this.status = status;
		this.feed = feed;
	}

	public LoadStatus getStatus() {
		return status;
	}

	public Feed getFeed() {
		return feed;
	}
}
