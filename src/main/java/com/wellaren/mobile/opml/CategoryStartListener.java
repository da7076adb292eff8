/*
 * Fills the shared target from an element's attributes so that the matching end listener can
 * collect it.
 */
package com.wellaren.mobile.opml;

import android.sax.StartElementListener;

import com.wellaren.mobile.model.FeedSubscription;

import org.xml.sax.Attributes;

final class CategoryStartListener implements StartElementListener {
	private OpmlHandler handler;
	private final FeedSubscription target;

	CategoryStartListener(OpmlHandler h, FeedSubscription target) {
		this.handler = h;
		this.target = target;
	}

	@Override
	public final void start(Attributes attributes) {
		// title falls back to text and xmlUrl falls back to url, while type and favicon are stored
		// as given. For <outline text="News" url="u">, title becomes News, url becomes u, and type
		// and favicon become null.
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
