/*
 * At the element's end, a copy of the shared target goes into items and target is reset, because
 * the same target is refilled for the next element.
 */
package com.wellaren.mobile.opml;

import android.sax.EndElementListener;

import com.wellaren.mobile.model.FeedSubscription;

import java.util.List;

final class SubscriptionEndListener implements EndElementListener {
	private OpmlHandler handler;
	private final List items;
	private final FeedSubscription target;

	SubscriptionEndListener(OpmlHandler h, List items, FeedSubscription target) {
		this.handler = h;
		this.items = items;
		this.target = target;
	}

	@Override
	public final void end() {
		items.add(target.copy());
		target.reset();
	}
}
