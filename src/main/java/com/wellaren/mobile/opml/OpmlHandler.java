/*
 * Parses an OPML stream with android.sax. parse wires start and end listeners onto an opml, body,
 * outline chain five outline levels deep, then runs a namespace-aware SAX parser and returns the
 * list the listeners filled. The listener objects get this handler and share its fields: target is
 * the single FeedSubscription they fill, and items and subscriptions are lists they write to.
 * Those fields are final and reused, so a second parse on the same handler returns the very same
 * list object as the first.
 */
package com.wellaren.mobile.opml;

import android.sax.Element;
import android.sax.RootElement;

import com.wellaren.mobile.model.FeedSubscription;
import com.wellaren.mobile.model.TextValue;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

/**
 * Reads the feed subscriptions of an OPML document. Outlines nested up to five levels deep are
 * flattened into one list; outlines without a feed URL (folders) are left out.
 */
public final class OpmlHandler {
	private final List items = new ArrayList();
	private final FeedSubscription target = new FeedSubscription();
	private final List subscriptions = new ArrayList();
	private final TextValue title = new TextValue();

	public List<FeedSubscription> parse(InputStream in) throws Exception {
		RootElement root = new RootElement("opml");
		// Only the head title text is captured, into the title holder; the rest of head is
		// ignored.
		root.getChild("head").getChild("title").setEndTextElementListener(new TextValueEndListener(this, title));
		Element body = root.getChild("body");
		body.setEndElementListener(new BodyEndListener(this, items, target, subscriptions));
		// android.sax needs one element per nesting depth.
		Element outline = body.getChild("outline");
		outline.setStartElementListener(new OutlineStartListener(this, target));
		outline.setEndElementListener(new OutlineEndListener(this, items, target));
		Element category = outline.getChild("outline");
		category.setStartElementListener(new CategoryStartListener(this, target));
		category.setEndElementListener(new CategoryEndListener(this, items, target));
		Element feed = category.getChild("outline");
		feed.setStartElementListener(new FeedStartListener(this, target));
		feed.setEndElementListener(new FeedEndListener(this, items, target));
		Element subscription = feed.getChild("outline");
		subscription.setStartElementListener(new SubscriptionStartListener(this, target));
		subscription.setEndElementListener(new SubscriptionEndListener(this, items, target));
		// The fifth level has its own start listener but reuses SubscriptionEndListener for its
		// end event; outlines nested deeper have no element, so their events reach no listener.
		Element item = subscription.getChild("outline");
		item.setStartElementListener(new ItemStartListener(this, target));
		item.setEndElementListener(new SubscriptionEndListener(this, items, target));

		SAXParserFactory factory = SAXParserFactory.newInstance();
		// android.sax matches by namespace and local name, and every element here is registered
		// with no namespace, so OPML elements in a declared default namespace would not match.
		factory.setNamespaceAware(true);
		XMLReader reader = factory.newSAXParser().getXMLReader();
		reader.setContentHandler(root.getContentHandler());
		reader.parse(new InputSource(in));
		// A parse error propagates as an exception rather than returning a partial list.
		return subscriptions;
	}
}
