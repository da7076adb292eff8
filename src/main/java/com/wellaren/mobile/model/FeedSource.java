/*
 * Public fields and no methods; strings start null and subscribed starts false.
 */
package com.wellaren.mobile.model;

/**
 * One result of the feed search. subscribed is true when its link is already stored, and follows
 * the result's check box afterwards.
 */
public class FeedSource {
	public String title;
	public String link;
	public String content;
	public boolean subscribed;
}
