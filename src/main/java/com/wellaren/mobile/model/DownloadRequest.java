/*
 * Carries a URL with the ETag and Last-Modified values kept from its last download, so the server
 * can answer 304 when nothing changed. FeedLoader.load fills all three from the Feed.
 */
package com.wellaren.mobile.model;

/**
 * One GET request for DownloadUtils.download: the URL and the validators of an earlier copy.
 */
public class DownloadRequest {
	private String url;
	private String eTag;
	private String lastModified;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getETag() {
		return eTag;
	}

	/** Sent as If-None-Match when not empty. */
	public void setETag(String eTag) {
		this.eTag = eTag;
	}

	public String getLastModified() {
		return lastModified;
	}

	/** Sent as If-Modified-Since when not empty. */
	public void setLastModified(String lastModified) {
		this.lastModified = lastModified;
	}
}
