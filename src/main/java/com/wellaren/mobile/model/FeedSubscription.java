/*
 * Mutable record with a field-by-field copy and a reset to defaults, so one instance can be
 * refilled while snapshots of it are kept.
 */
package com.wellaren.mobile.model;

/**
 * One outline of an OPML document: its title, type, feed URL and favicon, and whether the feed is
 * to be subscribed.
 */
public class FeedSubscription {
	private String title;
	private String type;
	private String url;
	private String favicon;
	private boolean subscribed;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setFavicon(String favicon) {
		this.favicon = favicon;
	}

	public boolean isSubscribed() {
		return subscribed;
	}

	public void setSubscribed(boolean subscribed) {
		this.subscribed = subscribed;
	}

	/**
	 * Copies every field, including type and favicon, which have no getters and leave the object
	 * only this way; the strings are immutable, so the copy is independent.
	 */
	public FeedSubscription copy() {
		FeedSubscription copy = new FeedSubscription();
		copy.title = title;
		copy.type = type;
		copy.url = url;
		copy.favicon = favicon;
		copy.subscribed = subscribed;
		return copy;
	}

	/**
	 * Returns to the state of a new instance, with null strings and subscribed false, so nothing
	 * from an earlier fill carries into the next one.
	 */
	public void reset() {
		title = null;
		type = null;
		url = null;
		favicon = null;
		subscribed = false;
	}
}
