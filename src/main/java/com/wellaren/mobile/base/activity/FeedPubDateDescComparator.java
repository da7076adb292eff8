/*
 * Sorts feeds by publication time, newest first, while still placing negative-id feeds before all
 * others and treating them as equal to each other. A missing pub date counts as 0, so undated
 * feeds go last among non-negative ids.
 */
package com.wellaren.mobile.base.activity;

import com.wellaren.mobile.data.Feed;

import java.util.Comparator;

final class FeedPubDateDescComparator implements Comparator<Object> {
	private BaseFeedActivity activity;
	
	FeedPubDateDescComparator(BaseFeedActivity activity) {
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
			
			long t1 = 0;
			long t2 = 0;
			
			if (n1.getPubDate() != null) {
				t1 = n1.getPubDate().getTime();
			}
			
			if (n2.getPubDate() != null) {
				t2 = n2.getPubDate().getTime();
			}
			
			// Taking t2 minus t1 reverses the order: t1=5000 and t2=3000 give -2000, which returns
			// -1, so the newer feed comes first.
			if (t2 - t1 == 0) {
				result = 0;
			} else if (t2 - t1 > 0) {
				result = 1;
			} else {
				result = -1;
			}						
		}
		return result;
	}
}
