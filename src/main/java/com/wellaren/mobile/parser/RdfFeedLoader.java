/*
 * Reads RSS 1.0, where items sit beside channel under rdf:RDF rather than inside it, so they are
 * collected from the root. Items get no enclosure or thumbnail.
 */
package com.wellaren.mobile.parser;

import com.wellaren.mobile.context.ApplicationContext;
import com.wellaren.mobile.data.Feed;
import com.wellaren.mobile.data.FeedItem;

/** Reads RSS 1.0 documents: a root rdf:RDF element with RSS 1.0 channel and items. */
public class RdfFeedLoader extends FeedLoader {
	static final String RDF_NS = "http://www.w3.org/1999/02/22-rdf-syntax-ns#";
	static final String RSS1_NS = "http://purl.org/rss/1.0/";

	public RdfFeedLoader(ApplicationContext appContext) {
		super(appContext);
	}

	@Override
	boolean read(XmlNode root, Feed feed) {
		XmlNode channel = root.child(RSS1_NS, "channel");
		// Both the rdf:RDF root and an RSS 1.0 channel child are required; without either, read
		// returns false.
		if (!root.is(RDF_NS, "RDF") || channel == null) {
			return false;
		}
		feed.setTitle(channel.text(RSS1_NS, "title"));
		feed.setPubDate(parseDate(channel.text(DC_NS, "date")));
		for (XmlNode node : root.children(RSS1_NS, "item")) {
			// rdf:about is found under the plain key about, since XmlNode keys attributes by local
			// name, and it serves as the guid; content:encoded wins over description.
			FeedItem item = newItem(node.text(RSS1_NS, "title"), node.text(RSS1_NS, "link"), node.attr("about"),
					first(node.text(CONTENT_NS, "encoded"), node.text(RSS1_NS, "description")),
					node.text(DC_NS, "creator"), parseDate(node.text(DC_NS, "date")));
			feed.getFeedItems().add(item);
		}
		return true;
	}
}
