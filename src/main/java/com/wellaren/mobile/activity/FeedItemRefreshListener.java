/*
 * A single no-argument callback that list screens implement.
 */
package com.wellaren.mobile.activity;

/**
 * A list screen whose adapter is dropped when a display setting changes.
 */
public interface FeedItemRefreshListener {
	void clearAdapter();
}
