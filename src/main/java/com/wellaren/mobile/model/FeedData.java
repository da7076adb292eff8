/*
 * Only title is public and can change after construction; link and subscribed are fixed by the
 * constructor and have getters only.
 */
package com.wellaren.mobile.model;

/**
 * A feed link with its title and whether it should stay subscribed.
 */
public class FeedData {
	public String title;
	private final String link;
	private final boolean subscribed;

	public FeedData(String title, String link, boolean subscribed) {
		this.title = title;
		this.link = link;
		this.subscribed = subscribed;
	}

	public String getLink() {
		return link;
	}

	public boolean isSubscribed() {
		return subscribed;
	}
}
