/*
 * At an element's end, stores a copy of target in items and then resets target, so the next
 * element starts from a blank target.
 */
package com.wellaren.mobile.opml;

import android.sax.EndElementListener;

import com.wellaren.mobile.model.FeedSubscription;

import java.util.List;

final class FeedEndListener implements EndElementListener {
	private OpmlHandler handler;
	private final List items;
	private final FeedSubscription target;

	FeedEndListener(OpmlHandler h, List items, FeedSubscription target) {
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
