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
	/** The markup inside the element; kept only for the child of a type="xhtml" element. */
	private StringBuilder markup;
	private boolean empty;

	private XmlNode(String namespace, String name) {
		this.namespace = namespace == null ? "" : namespace;
		this.name = name;
	}

	/** Reads the whole document from a namespace-aware parser and returns its root element. */
	static XmlNode parse(XmlPullParser parser) throws Exception {
		XmlNode root = null;
		LinkedList<XmlNode> open = new LinkedList<XmlNode>();
		for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
			if (event == XmlPullParser.START_TAG) {
				XmlNode node = new XmlNode(parser.getNamespace(), parser.getName());
				node.empty = parser.isEmptyElementTag();
				StringBuilder tag = new StringBuilder("<").append(node.name);
				for (int i = 0; i < parser.getAttributeCount(); i++) {
					node.attributes.put(parser.getAttributeName(i), parser.getAttributeValue(i));
					tag.append(' ').append(parser.getAttributeName(i)).append("=\"")
							.append(escape(parser.getAttributeValue(i)).replace("\"", "&quot;")).append('"');
				}
				appendMarkup(open, tag.append(node.empty ? "/>" : ">"));
				if (open.isEmpty()) {
					root = node;
				} else {
					open.getFirst().children.add(node);
					if ("xhtml".equals(open.getFirst().attr("type"))) {
						node.markup = new StringBuilder();
					}
				}
				open.addFirst(node);
			} else if (event == XmlPullParser.END_TAG) {
				XmlNode node = open.removeFirst();
				if (!node.empty) {
					appendMarkup(open, "</" + node.name + ">");
				}
			} else if (event == XmlPullParser.TEXT && !open.isEmpty()) {
				open.getFirst().text.append(parser.getText());
				appendMarkup(open, escape(parser.getText()));
			}
		}
		return root;
	}

	private static void appendMarkup(List<XmlNode> open, CharSequence markup) {
		for (XmlNode node : open) {
			if (node.markup != null) {
				node.markup.append(markup);
			}
		}
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	boolean is(String namespace, String name) {
		return this.namespace.equals(namespace) && this.name.equals(name);
	}

	XmlNode child(String namespace, String name) {
		for (XmlNode node : children) {
			if (node.is(namespace, name)) {
				return node;
			}
		}
		return null;
	}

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

	/** The trimmed markup inside the element, or null when empty or not kept. */
	String markup() {
		String value = markup == null ? "" : markup.toString().trim();
		return value.length() == 0 ? null : value;
	}

	String attr(String name) {
		return attributes.get(name);
	}
}
