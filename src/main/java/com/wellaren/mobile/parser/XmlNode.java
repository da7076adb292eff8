/*
 * Builds an in-memory element tree from an XmlPullParser in one pass, keeping for each element its
 * namespace URI, local name, attributes and its own text, with first-match and all-match child
 * lookups. Each child of an element whose type attribute is xhtml also gets a markup builder; its
 * descendants write their tags and escaped text into that same builder, so the inner XHTML can be
 * returned as HTML text. Everywhere else markup stays null and nothing is serialized.
 */
package com.wellaren.mobile.parser;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/** One element of a parsed feed document: namespace, local name, attributes, text, children. */
final class XmlNode {
	final String namespace;
	final String name;
	final Map<String, String> attributes = new HashMap<String, String>();
	final List<XmlNode> children = new ArrayList<XmlNode>();
	private final StringBuilder text = new StringBuilder();
	/**
	 * The markup inside the child of a type="xhtml" element; its descendants write into the same
	 * builder. Null everywhere else, so other documents are not copied.
	 */
	private StringBuilder markup;
	private boolean empty;

	private XmlNode(String namespace, String name) {
		// A null namespace is stored as "", so elements without one match is("", name).
		this.namespace = namespace == null ? "" : namespace;
		this.name = name;
	}

	/** Reads the whole document from a namespace-aware parser and returns its root element. */
	static XmlNode parse(XmlPullParser parser) throws Exception {
		XmlNode root = null;
		// Stack of open elements with the innermost first; its head is the parent of the current
		// event.
		LinkedList<XmlNode> open = new LinkedList<XmlNode>();
		for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
			// Read before the event is handled; for END_TAG it is read again after the pop.
			XmlNode parent = open.peekFirst();
			if (event == XmlPullParser.START_TAG) {
				XmlNode node = new XmlNode(parser.getNamespace(), parser.getName());
				// Remembered so an empty element, already written as "/>", gets no end tag in the
				// markup.
				node.empty = parser.isEmptyElementTag();
				for (int i = 0; i < parser.getAttributeCount(); i++) {
					// Keys are local names without namespace, so attributes with the same local
					// name in different namespaces share one key and the later one wins.
					node.attributes.put(parser.getAttributeName(i), parser.getAttributeValue(i));
				}
				// The first START_TAG becomes the root; text outside it is dropped because parent
				// is null.
				if (parent == null) {
					root = node;
				} else {
					parent.children.add(node);
					// Inside kept markup the element writes its start tag into the shared builder;
					// a direct child of an xhtml element only opens a new builder, so the wrapping
					// div's own tags are not part of it.
					if (parent.markup != null) {
						node.markup = parent.markup;
						appendStartTag(node.markup, parser, node.empty);
					} else if ("xhtml".equals(parent.attr("type"))) {
						node.markup = new StringBuilder();
					}
				}
				open.addFirst(node);
			} else if (event == XmlPullParser.END_TAG) {
				// The closing tag goes into the parent's builder, which the node shares; tags use
				// local names, so any prefix from the source is lost.
				XmlNode node = open.removeFirst();
				parent = open.peekFirst();
				if (!node.empty && parent != null && parent.markup != null) {
					parent.markup.append("</").append(node.name).append('>');
				}
			} else if (event == XmlPullParser.TEXT && parent != null) {
				// Text goes only to the innermost open element and its pieces are joined without a
				// separator: for "<a>x<b>y</b>z</a>", a holds "xz" and b holds "y".
				parent.text.append(parser.getText());
				if (parent.markup != null) {
					// The parser has already decoded entities, so the text is escaped again for
					// markup; the text "a<b" is written as "a&lt;b".
					parent.markup.append(escape(parser.getText()));
				}
			}
		}
		return root;
	}

	private static void appendStartTag(StringBuilder markup, XmlPullParser parser, boolean empty) {
		markup.append('<').append(parser.getName());
		for (int i = 0; i < parser.getAttributeCount(); i++) {
			markup.append(' ').append(parser.getAttributeName(i)).append("=\"")
					.append(escape(parser.getAttributeValue(i)).replace("\"", "&quot;")).append('"');
		}
		markup.append(empty ? "/>" : ">");
	}

	private static String escape(String text) {
		// & is replaced first so that the &lt; and &gt; added afterwards are not turned into
		// &amp;lt; and &amp;gt;.
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	boolean is(String namespace, String name) {
		// Both parts must match exactly; after the constructor namespace is never null.
		return this.namespace.equals(namespace) && this.name.equals(name);
	}

	/**
	 * First match in document order, or null.
	 */
	XmlNode child(String namespace, String name) {
		for (XmlNode node : children) {
			if (node.is(namespace, name)) {
				return node;
			}
		}
		return null;
	}

	/**
	 * Always a new list, empty when nothing matches.
	 */
	List<XmlNode> children(String namespace, String name) {
		List<XmlNode> found = new ArrayList<XmlNode>();
		for (XmlNode node : children) {
			if (node.is(namespace, name)) {
				found.add(node);
			}
		}
		return found;
	}

	/** The trimmed text, or null when empty. */
	String text() {
		String value = text.toString().trim();
		return value.length() == 0 ? null : value;
	}

	/** The text of the first child of that name, or null. */
	String text(String namespace, String name) {
		XmlNode node = child(namespace, name);
		return node == null ? null : node.text();
	}

	/** The trimmed markup inside the child of a type="xhtml" element, or null when empty or not kept. */
	String markup() {
		// Every node in one xhtml subtree shares the builder, so calling this on any of them
		// returns the whole subtree's markup.
		String value = markup == null ? "" : markup.toString().trim();
		return value.length() == 0 ? null : value;
	}

	String attr(String name) {
		return attributes.get(name);
	}
}
