/*
 * When the element closes, a copy of target is added to items and target is reset, so no value
 * carries into the next element.
 */
package com.wellaren.mobile.opml;

import android.sax.EndElementListener;

import com.wellaren.mobile.model.FeedSubscription;

import java.util.List;

final class OutlineEndListener implements EndElementListener {
	private OpmlHandler handler;
	private final List items;
	private final FeedSubscription target;

	OutlineEndListener(OpmlHandler h, List items, FeedSubscription target) {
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
