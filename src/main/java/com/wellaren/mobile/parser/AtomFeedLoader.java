/*
 * Turns an Atom XmlNode tree into a Feed. read checks the root, sets the feed title and updated
 * date, then builds one FeedItem per entry with the FeedLoader helpers. For each entry it picks
 * links by rel, prefers content over summary and published over updated, falls back to the
 * feed-level author, and adds an enclosure and a thumbnail when present.
 */
package com.wellaren.mobile.parser;

import com.wellaren.mobile.context.ApplicationContext;
import com.wellaren.mobile.data.Feed;
import com.wellaren.mobile.data.FeedItem;

/** Reads Atom 1.0 documents: a root feed element in the Atom namespace. */
public class AtomFeedLoader extends FeedLoader {
	static final String ATOM_NS = "http://www.w3.org/2005/Atom";

	public AtomFeedLoader(ApplicationContext appContext) {
		super(appContext);
	}

	@Override
	boolean read(XmlNode root, Feed feed) {
		if (!root.is(ATOM_NS, "feed")) {
			return false;
		}
		feed.setTitle(root.text(ATOM_NS, "title"));
		feed.setPubDate(parseDate(root.text(ATOM_NS, "updated")));
		String feedAuthor = author(root);
		for (XmlNode node : root.children(ATOM_NS, "entry")) {
			String link = null;
			XmlNode enclosure = null;
			String comments = null;
			for (XmlNode linkNode : node.children(ATOM_NS, "link")) {
				// A link with no rel counts as alternate, and only the first link of each rel is
				// kept; for links rel=enclosure then one with no rel, the first becomes the
				// enclosure and the second the item link.
				String rel = linkNode.attr("rel") == null ? "alternate" : linkNode.attr("rel");
				if (rel.equals("alternate") && link == null) {
					link = linkNode.attr("href");
				} else if (rel.equals("enclosure") && enclosure == null) {
					enclosure = linkNode;
				} else if (rel.equals("replies") && comments == null) {
					comments = linkNode.attr("href");
				}
			}
			// The entry's own author wins; with none, the feed's author is used, and both may be
			// null.
			String author = author(node);
			FeedItem item = newItem(node.text(ATOM_NS, "title"), link, node.text(ATOM_NS, "id"),
					first(content(node, "content"), content(node, "summary")),
					author != null ? author : feedAuthor,
					parseDate(first(node.text(ATOM_NS, "published"), node.text(ATOM_NS, "updated"))));
			item.setCommentsLink(comments);
			if (enclosure != null) {
				setEnclosure(item, enclosure.attr("href"), enclosure.attr("type"), enclosure.attr("length"));
			}
			item.setThumbnail(thumbnail(node));
			feed.getFeedItems().add(item);
		}
		return true;
	}

	/** The text of the entry's text construct; of a type="xhtml" one, the markup inside its div. */
	private static String content(XmlNode entry, String name) {
		// Only the first element with that name is read. For type xhtml the first child, the
		// wrapping div, supplies markup(), which leaves out the div's own tag; when that markup is
		// empty, null is returned and the text is not tried.
		XmlNode node = entry.child(ATOM_NS, name);
		if (node != null && "xhtml".equals(node.attr("type")) && !node.children.isEmpty()) {
			return node.children.get(0).markup();
		}
		// For other types the trimmed text is returned; the parser has already decoded entities,
		// so escaped HTML in type html arrives here as HTML.
		return node == null ? null : node.text();
	}

	private static String author(XmlNode node) {
		XmlNode author = node.child(ATOM_NS, "author");
		// Only author/name is read, so an author element with just an email gives null.
		return author == null ? null : author.text(ATOM_NS, "name");
	}
}
