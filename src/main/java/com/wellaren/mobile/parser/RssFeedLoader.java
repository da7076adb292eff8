/*
 * Reads RSS 2.0 documents, whose elements have no namespace, by asking for the empty-string
 * namespace; the feed date prefers lastBuildDate over pubDate.
 */
package com.wellaren.mobile.parser;

import com.wellaren.mobile.context.ApplicationContext;
import com.wellaren.mobile.data.Feed;
import com.wellaren.mobile.data.FeedItem;

/** Reads RSS 2.0 (and 0.9x) documents: a root rss element with a channel. */
public class RssFeedLoader extends FeedLoader {

	public RssFeedLoader(ApplicationContext appContext) {
		super(appContext);
	}

	@Override
	boolean read(XmlNode root, Feed feed) {
		XmlNode channel = root.child("", "channel");
		if (!root.is("", "rss") || channel == null) {
			return false;
		}
		feed.setTitle(channel.text("", "title"));
		feed.setPubDate(parseDate(first(channel.text("", "lastBuildDate"), channel.text("", "pubDate"))));
		for (XmlNode node : channel.children("", "item")) {
			String link = node.text("", "link");
			XmlNode guid = node.child("", "guid");
			// With no link, the guid text becomes the link unless isPermaLink is exactly "false";
			// a missing attribute counts as a permalink. The guid text stays the identity either
			// way.
			if (link == null && guid != null && !"false".equals(guid.attr("isPermaLink"))) {
				link = guid.text();
			}
			FeedItem item = newItem(node.text("", "title"), link, guid == null ? null : guid.text(),
					first(node.text(CONTENT_NS, "encoded"), node.text("", "description")),
					first(node.text("", "author"), node.text(DC_NS, "creator")),
					parseDate(first(node.text("", "pubDate"), node.text(DC_NS, "date"))));
			item.setCommentsLink(node.text(WFW_NS, "commentRss"));
			// Only the first enclosure element is taken.
			XmlNode enclosure = node.child("", "enclosure");
			if (enclosure != null) {
				setEnclosure(item, enclosure.attr("url"), enclosure.attr("type"), enclosure.attr("length"));
			}
			item.setThumbnail(thumbnail(node));
			feed.getFeedItems().add(item);
		}
		return true;
	}
}
