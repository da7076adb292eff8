/*
 * Read by callers of FeedLoader.load through FeedLoadResult.getStatus.
 */
package com.wellaren.mobile.parser;

/** Outcome of a feed load: parsed, failed (network, HTTP error or another format), or unchanged. */
public enum LoadStatus {
	Success,
	Failed,
	NoChange
}
