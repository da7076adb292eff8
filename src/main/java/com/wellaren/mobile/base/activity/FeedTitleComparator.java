/*
 * Sorts feeds by title using String.compareTo, which is case-sensitive, after placing negative-id
 * feeds first and treating them as equal to each other.
 */
package com.wellaren.mobile.base.activity;

import com.wellaren.mobile.data.Feed;

import java.util.Comparator;

final class FeedTitleComparator implements Comparator<Object> {
	private BaseFeedActivity activity;
	
	FeedTitleComparator(BaseFeedActivity activity) {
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
			// A null title sorts before any non-null title: if n1 has a title and n2 does not, the
			// result is 1 and n1 goes after.
			if (n2.getTitle() == null && n1.getTitle() != null) {
				result = 1;
			} else if (n2.getTitle() != null && n1.getTitle() == null) {
				result = -1;
			} else if (n2.getTitle() == null && n1.getTitle() == null) {
				result = 0;
			} else {
				result = n1.getTitle().compareTo(n2.getTitle());
			}		
		}
		
		return result;
	}
}
