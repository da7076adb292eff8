/*
 * Shared download-and-parse path for the feed formats. load builds a conditional request from the
 * feed's stored validators, downloads, buffers the body and compares its MD5 with the stored
 * StreamHash before parsing; only a changed body goes through XmlNode.parse and the subclass's
 * read. The static helpers are what the subclasses call to build items: newItem sets identity,
 * snippet and date, while setEnclosure, thumbnail, first and parseDate tidy optional values. The
 * download is closed in finally, including after the early returns.
 */
package com.wellaren.mobile.parser;

import android.util.Xml;

import com.wellaren.mobile.context.ApplicationContext;
import com.wellaren.mobile.data.Feed;
import com.wellaren.mobile.data.FeedItem;
import com.wellaren.mobile.manager.DownloadUtils;
import com.wellaren.mobile.model.DownloadRequest;
import com.wellaren.mobile.model.DownloadResult;
import com.wellaren.mobile.util.ErrorLogger;
import com.wellaren.mobile.util.UrlUtils;
import com.wellaren.mobile.util.StreamUtils;

import org.xmlpull.v1.XmlPullParser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Downloads a feed through appContext.networkManager and parses it; the subclasses read one
 * format each. The given feed is not changed: the result carries a new Feed with the title,
 * date, validators (StreamHash, HTTP ETag and Last-Modified) and the items (none on NoChange).
 */
public abstract class FeedLoader {
	static final String CONTENT_NS = "http://purl.org/rss/1.0/modules/content/";
	static final String DC_NS = "http://purl.org/dc/elements/1.1/";
	static final String MEDIA_NS = "http://search.yahoo.com/mrss/";
	static final String WFW_NS = "http://wellformedweb.org/CommentAPI/";

	/**
	 * Tried in order with Locale.US. DateFormat.parse stops at the end of a match and ignores
	 * trailing text, and Z also accepts general zone names such as GMT; the last pattern accepts a
	 * bare date.
	 */
	private static final String[] RFC822_FORMATS = { "EEE, d MMM yyyy HH:mm:ss Z", "d MMM yyyy HH:mm:ss Z",
			"EEE, d MMM yyyy HH:mm Z", "yyyy-MM-dd" };
	/**
	 * Used only after parseDate has dropped a fraction and turned the offset into +hhmm form.
	 */
	private static final String[] RFC3339_FORMATS = { "yyyy-MM-dd'T'HH:mm:ssZ", "yyyy-MM-dd'T'HH:mmZ" };

	protected final ApplicationContext appContext;

	FeedLoader(ApplicationContext appContext) {
		this.appContext = appContext;
	}

	/**
	 * NoChange on HTTP 304 or a body whose hash equals the feed's StreamHash; Failed on an HTTP,
	 * network or XML error or a document of another format, so the callers try the next format.
	 */
	public FeedLoadResult load(Feed feed) throws Exception {
		DownloadRequest request = new DownloadRequest();
		request.setUrl(feed.getLink());
		request.setETag(feed.getHttpETag());
		request.setLastModified(feed.getHttpLastModified());
		// Results go into a new Feed rather than the argument, so a failed parse leaves the
		// caller's feed untouched.
		Feed parsed = new Feed();
		parsed.setFeedItems(new ArrayList<FeedItem>());
		DownloadResult download = null;
		try {
			download = appContext.networkManager.download(request);
			// 304 is checked before success; on both NoChange paths the returned Feed has an empty
			// item list and no title or validators.
			if (download.statusCode == 304) {
				return new FeedLoadResult(LoadStatus.NoChange, parsed);
			}
			if (!DownloadUtils.isSuccessful(download)) {
				return new FeedLoadResult(LoadStatus.Failed, null);
			}
			// The whole body is buffered so the same bytes can be hashed and then parsed.
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			StreamUtils.copy(download.body, bytes);
			// A server that ignores the validators still costs no parse when the bytes are
			// identical, because the MD5 then equals the feed's StreamHash.
			String hash = UrlUtils.md5(bytes.toByteArray());
			if (hash.equals(feed.getStreamHash())) {
				return new FeedLoadResult(LoadStatus.NoChange, parsed);
			}

			// With namespaces on, XmlNode receives namespace URIs, which the read methods match
			// against; elements without a namespace get the empty string.
			XmlPullParser parser = Xml.newPullParser();
			parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
			ByteArrayInputStream in = new ByteArrayInputStream(bytes.toByteArray());
			// A non-empty encoding stored on the feed wins: decoding through a Reader ignores the
			// XML declaration. Otherwise the Content-Type charset is passed, and with null the
			// pull parser works the encoding out from the bytes.
			if (feed.getEncoding() != null && feed.getEncoding().length() > 0) {
				parser.setInput(new InputStreamReader(in, feed.getEncoding()));
			} else {
				parser.setInput(in, download.charset);
			}
			XmlNode root = XmlNode.parse(parser);
			// A null root means no element was found.
			if (root == null || !read(root, parsed)) {
				return new FeedLoadResult(LoadStatus.Failed, null);
			}
			// Validators are set only on Success, so a new hash, ETag or Last-Modified never comes
			// from a document that failed to parse.
			parsed.setStreamHash(hash);
			parsed.setHttpETag(download.eTag);
			parsed.setHttpLastModified(download.lastModified);
			return new FeedLoadResult(LoadStatus.Success, parsed);
		} catch (Exception ex) {
			ErrorLogger.log(ex);
			return new FeedLoadResult(LoadStatus.Failed, null);
		} finally {
			// Runs on every path; download is still null here if the download call itself threw.
			DownloadUtils.close(download);
		}
	}

	/** Fills feed from the document; false when the root is not this loader's format. */
	abstract boolean read(XmlNode root, Feed feed);

	/** An item with its identity (guid, else link, else title), snippet and date (now if none). */
	static FeedItem newItem(String title, String link, String guid, String description, String author, Date pubDate) {
		FeedItem item = new FeedItem();
		item.setTitle(title);
		item.setLink(link);
		// Identity falls back from guid to link to title: an item with only the title "News" gets
		// guid "News", so two such items share it, and all three null leave guid null.
		item.setGuid(guid != null ? guid : (link != null ? link : title));
		item.setDescription(description);
		item.setSnippet(snippet(description));
		item.setAuthor(author);
		// A missing or unreadable date becomes the load time, so that item's date differs on every
		// load.
		item.setPubDate(pubDate != null ? pubDate : new Date());
		return item;
	}

	/** Sets the enclosure; the type is never null when there is a link. */
	static void setEnclosure(FeedItem item, String url, String type, String length) {
		if (url == null || url.length() == 0) {
			return;
		}
		item.setEnclosureLink(url);
		// An empty string stands in for a missing type.
		item.setEnclosureType(type == null ? "" : type);
		try {
			// The length is trimmed first; "12.5" or a value beyond int range throws
			// NumberFormatException and is stored as null.
			item.setEnclosureLength(length == null ? null : Integer.valueOf(length.trim()));
		} catch (NumberFormatException ex) {
			item.setEnclosureLength(null);
		}
	}

	/** The image link of media:thumbnail, else of an image media:content, else null. */
	static String thumbnail(XmlNode item) {
		XmlNode thumbnail = item.child(MEDIA_NS, "thumbnail");
		if (thumbnail != null && thumbnail.attr("url") != null) {
			return thumbnail.attr("url");
		}
		for (XmlNode content : item.children(MEDIA_NS, "content")) {
			String type = content.attr("type");
			// An image is medium="image" or a MIME type starting with image/; the first match wins
			// even when its url is null, and later candidates are then not checked.
			if ("image".equals(content.attr("medium")) || (type != null && type.startsWith("image/"))) {
				return content.attr("url");
			}
		}
		return null;
	}

	static String first(String a, String b) {
		return a != null ? a : b;
	}

	/** Plain text of the HTML description, at most 200 characters. */
	static String snippet(String html) {
		if (html == null) {
			return null;
		}
		// Tags become spaces, entities are decoded with &amp; last so "&amp;lt;" ends as "&lt;",
		// then whitespace runs collapse; "<p>A&nbsp;&amp; B</p>" gives "A & B".
		String text = html.replaceAll("(?s)<[^>]*>", " ").replace("&nbsp;", " ").replace("&lt;", "<")
				.replace("&gt;", ">").replace("&quot;", "\"").replace("&#39;", "'").replace("&amp;", "&")
				.replaceAll("\\s+", " ").trim();
		// Cut at 200 characters, possibly in the middle of a word.
		return text.length() > 200 ? text.substring(0, 200) : text;
	}

	/** RFC 822 (RSS) and RFC 3339 (Atom, Dublin Core) dates; null when unreadable. */
	static Date parseDate(String value) {
		if (value == null) {
			return null;
		}
		String text = value.trim();
		String[] formats = RFC822_FORMATS;
		// A T at index 10 marks the form yyyy-MM-ddTHH:mm:ss.fff+hh:mm; the fraction is dropped, a
		// final Z becomes +0000 and the offset colon goes, leaving yyyy-MM-ddTHH:mm:ss+hhmm.
		if (text.indexOf('T') == 10) {
			text = text.replaceFirst("\\.\\d+", "").replaceFirst("Z$", "+0000")
					.replaceFirst("([+-]\\d\\d):(\\d\\d)$", "$1$2");
			formats = RFC3339_FORMATS;
		}
		for (String format : formats) {
			try {
				// A new formatter per attempt; Locale.US lets English day and month names parse
				// whatever the device language is.
				return new SimpleDateFormat(format, Locale.US).parse(text);
			} catch (Exception ex) {
				// try the next format
			}
		}
		return null;
	}
}
