/*
 * Wraps one Apache HttpClient with fixed timeouts, and turns a conditional GET into a
 * DownloadResult whose body lives in a temporary file under the cache directory. A caller builds a
 * DownloadRequest, calls download, checks isSuccessful, reads result.body, and must then call
 * close, which closes the stream and deletes the file. The client is built once in the constructor
 * and shared by every call. getConnectionType reads the platform's active network and does not
 * depend on the client.
 */
package com.wellaren.mobile.manager;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.wellaren.mobile.context.ApplicationContext;
import com.wellaren.mobile.model.DownloadRequest;
import com.wellaren.mobile.model.DownloadResult;
import com.wellaren.mobile.util.StreamUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ProxySelector;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.ContentType;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.apache.http.impl.conn.ProxySelectorRoutePlanner;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

/**
 * The app's HTTP client (appContext.networkManager): GET downloads on a shared, thread-safe
 * Apache HttpClient that follows redirects (RedirectHandler), never retries (RetryHandler) and
 * uses the system proxy settings (http.proxyHost / http.proxyPort on a JVM).
 */
public class DownloadUtils {
	private final ApplicationContext appContext;
	private final DefaultHttpClient httpClient;

	public DownloadUtils(ApplicationContext appContext) {
		this.appContext = appContext;
		// A pooling connection manager lets several threads call execute on this one client at the
		// same time.
		httpClient = new DefaultHttpClient(new PoolingClientConnectionManager());
		// Timeouts are in milliseconds: 20 s to connect, then 30 s of read inactivity before a
		// socket timeout is thrown.
		HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 20000);
		HttpConnectionParams.setSoTimeout(httpClient.getParams(), 30000);
		httpClient.setRedirectHandler(new RedirectHandler(this));
		httpClient.setHttpRequestRetryHandler(new RetryHandler(this));
		// The route planner asks the JVM's default ProxySelector for each request, so proxy
		// changes apply without rebuilding the client.
		httpClient.setRoutePlanner(new ProxySelectorRoutePlanner(httpClient.getConnectionManager()
				.getSchemeRegistry(), ProxySelector.getDefault()));
	}

	/**
	 * Sends the request with its validators. A 2xx body is spooled to a temporary file (file,
	 * body); any other answer only carries its status. Network errors are thrown.
	 */
	public DownloadResult download(DownloadRequest request) throws IOException {
		HttpGet get = new HttpGet(request.getUrl());
		// Validators are sent only when non-empty; a server that matches them answers 304, which
		// yields a result with no file.
		if (request.getETag() != null && request.getETag().length() > 0) {
			get.addHeader("If-None-Match", request.getETag());
		}
		if (request.getLastModified() != null && request.getLastModified().length() > 0) {
			get.addHeader("If-Modified-Since", request.getLastModified());
		}
		HttpResponse response = httpClient.execute(get);
		DownloadResult result = new DownloadResult();
		result.statusCode = response.getStatusLine().getStatusCode();
		result.eTag = headerValue(response, "ETag");
		result.lastModified = headerValue(response, "Last-Modified");
		HttpEntity entity = response.getEntity();
		// No entity (for example a 304 or 204): the result carries only the status and the
		// validators.
		if (entity == null) {
			return result;
		}
		// Non-2xx answers are drained so the connection goes back to the pool; for example 404 /
		// 100 = 4 and 304 / 100 = 3 both land here.
		if (result.statusCode / 100 != 2) {
			EntityUtils.consume(entity);
			return result;
		}
		// ContentType.get can throw on a malformed header or an unknown charset; the fallback
		// keeps the raw header value, parameters included, and leaves charset null.
		try {
			ContentType type = ContentType.get(entity);
			if (type != null) {
				result.contentType = type.getMimeType();
				result.charset = type.getCharset() == null ? null : type.getCharset().name();
			}
		} catch (Exception ex) {
			result.contentType = entity.getContentType() == null ? null : entity.getContentType().getValue();
		}
		InputStream in = entity.getContent();
		try {
			// On an IOException from here on, close(result) deletes the partly written file; body
			// is still null at that point.
			result.file = File.createTempFile("download", ".tmp", appContext.getCacheDir());
			OutputStream out = new FileOutputStream(result.file);
			try {
				StreamUtils.copy(in, out);
			} finally {
				out.close();
			}
		} catch (IOException ex) {
			close(result);
			throw ex;
		} finally {
			// closing the content stream hands the connection back to the pool
			in.close();
		}
		// A length of -1 means the server gave none (for example chunked transfer), so the spooled
		// file's size is used instead.
		result.contentLength = entity.getContentLength() >= 0 ? entity.getContentLength() : result.file.length();
		// The caller owns this open stream and the file until it calls close.
		result.body = new FileInputStream(result.file);
		return result;
	}

	private static String headerValue(HttpResponse response, String name) {
		Header header = response.getFirstHeader(name);
		return header == null ? null : header.getValue();
	}

	/**
	 * Offline covers a missing service, no active network, or a network that is not yet connected;
	 * any transport other than Wi-Fi or mobile gives Unknown.
	 */
	public ConnectionType getConnectionType() {
		ConnectivityManager connectivity = (ConnectivityManager) appContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connectivity == null ? null : connectivity.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return ConnectionType.Offline;
		}
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return ConnectionType.Wifi;
		}
		if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
			return ConnectionType.Mobile;
		}
		return ConnectionType.Unknown;
	}

	/** A 2xx answer with its body on hand. */
	public static boolean isSuccessful(DownloadResult result) {
		return result != null && result.statusCode / 100 == 2 && result.file != null;
	}

	/** Closes the body and deletes the temporary file; null-safe and safe to repeat. */
	public static void close(DownloadResult result) {
		if (result == null) {
			return;
		}
		try {
			if (result.body != null) {
				result.body.close();
			}
		} catch (IOException ex) {
			// already closed or unreadable: nothing left to release
		}
		if (result.file != null && result.file.exists()) {
			result.file.delete();
		}
	}
}
