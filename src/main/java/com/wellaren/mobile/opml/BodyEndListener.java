/*
 * When the OPML body element ends, moves every collected entry that has a feed URL into the
 * subscriptions list, then empties the shared buffers.
 */
package com.wellaren.mobile.opml;

import android.sax.EndElementListener;

import com.wellaren.mobile.model.FeedSubscription;

import java.util.List;

final class BodyEndListener implements EndElementListener {
	private OpmlHandler handler;
	private final List items;
	private final FeedSubscription target;
	private final List subscriptions;

	BodyEndListener(OpmlHandler h, List items, FeedSubscription target,
			List subscriptions) {
		this.handler = h;
		this.items = items;
		this.target = target;
		this.subscriptions = subscriptions;
	}

	@Override
	public final void end() {
		// Only collected items with a feed URL reach subscriptions; the others (folders) are dropped.
		for (Object object : items) {
			FeedSubscription feedSubscription = (FeedSubscription) object;
			if (feedSubscription.getUrl() != null) {
				subscriptions.add(feedSubscription.copy());
			}
		}
		// target is checked too, since a start listener may have filled it without an end listener
		// having collected and reset it.
		if (target.getUrl() != null) {
			subscriptions.add(target.copy());
		}
		// Clearing items and resetting target leaves both empty for any later body.
		items.clear();
		target.reset();
	}
}
