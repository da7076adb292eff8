package com.wellaren.mobile.manager;

import java.io.IOException;

import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.protocol.HttpContext;

/**
 * Turns off retries, so an IOException goes straight back to the caller on the first attempt.
 */
final class RetryHandler implements HttpRequestRetryHandler {
    private DownloadUtils httpManager;

    RetryHandler(DownloadUtils downloadUtils) {
        httpManager = downloadUtils;
    }

    // Failed requests are never retried, since the execution count starts at 1.
    public boolean retryRequest(IOException exception, int executionCount, HttpContext context) {
        return executionCount <= 0;
    }
}
