/*
 * When an element ends, appends a copy of the shared target to items and resets target. The copy
 * is what is kept, because target is refilled for the next element.
 */
package com.wellaren.mobile.opml;

import android.sax.EndElementListener;

import com.wellaren.mobile.model.FeedSubscription;

import java.util.List;

final class CategoryEndListener implements EndElementListener {
	private OpmlHandler handler;
	private final List items;
	private final FeedSubscription target;

	CategoryEndListener(OpmlHandler h, List items, FeedSubscription target) {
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
