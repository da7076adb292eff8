/*
 * Plain public fields set by the downloader. FeedLoader.load reads statusCode first, then body,
 * charset, eTag and lastModified, and passes the result to DownloadUtils.close on every path.
 */
package com.wellaren.mobile.model;

import java.io.File;
import java.io.InputStream;

/**
 * The answer to a DownloadRequest. A 2xx body is spooled to the temporary file and body reads
 * it; DownloadUtils.close closes the stream and deletes the file unless it was moved away.
 */
public class DownloadResult {
	public int statusCode;
	public InputStream body;
	public File file;
	public String contentType;
	/** -1 when the server gave no length. */
	public long contentLength = -1L;
	/** The charset named by the Content-Type header, or null. */
	public String charset;
	public String eTag;
	public String lastModified;
}
