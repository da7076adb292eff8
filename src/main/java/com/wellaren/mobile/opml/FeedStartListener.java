/*
 * Copies one element's attributes into the shared target, which an end listener later copies into
 * items.
 */
package com.wellaren.mobile.opml;

import android.sax.StartElementListener;

import com.wellaren.mobile.model.FeedSubscription;

import org.xml.sax.Attributes;

final class FeedStartListener implements StartElementListener {
	private OpmlHandler handler;
	private final FeedSubscription target;

	FeedStartListener(OpmlHandler h, FeedSubscription target) {
		this.handler = h;
		this.target = target;
	}

	@Override
	public final void start(Attributes attributes) {
		// When there is no title, text is used instead, and url stands in for a missing xmlUrl.
		// type and favicon are taken directly, so an absent attribute stores null, as in <outline
		// title="A" xmlUrl="x"> giving a null favicon.
		if (attributes.getValue("title") != null)
			target.setTitle(attributes.getValue("title"));
		else
			target.setTitle(attributes.getValue("text"));
		target.setType(attributes.getValue("type"));
		if (attributes.getValue("xmlUrl") != null)
			target.setUrl(attributes.getValue("xmlUrl"));
		else
			target.setUrl(attributes.getValue("url"));
		target.setFavicon(attributes.getValue("favicon"));
	}
}
