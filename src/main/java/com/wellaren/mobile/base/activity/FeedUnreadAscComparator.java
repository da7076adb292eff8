/*
 * Sorts feeds by unread count, fewest first, with negative-id feeds ahead of all others. The
 * result is the count difference cast to int; 3 and 7 unread give -4, which puts the feed with 3
 * first.
 */
package com.wellaren.mobile.base.activity;

import com.wellaren.mobile.data.Feed;

import java.util.Comparator;

final class FeedUnreadAscComparator implements Comparator<Object> {
	private BaseFeedActivity activity;
	
	FeedUnreadAscComparator(BaseFeedActivity activity) {
		this.activity = activity;
	}
	
	public final int compare(Object o1, Object o2) {
		Feed n1 = (Feed) o1;
		Feed n2 = (Feed) o2;

		int result = 0;
		
		if (n1.getFeedId() < 0 && n2.getFeedId() >= 0) {
			result = -1;
		} else if (n1.getFeedId() >= 0 && n2.getFeedId() < 0) {
			result = 1;
		} else if (n1.getFeedId() < 0 && n2.getFeedId() < 0) {
			result = 0;
		} else {								
			result = (int)(n1.getUnreadCount() - n2.getUnreadCount());
		}
		return result;
	}
}
