/*
 * HTTP redirect policy that follows 301 and 302 responses even where Apache HttpClient's default
 * handler would decline them.
 */
package com.wellaren.mobile.manager;

import org.apache.http.HttpResponse;
import org.apache.http.impl.client.DefaultRedirectHandler;
import org.apache.http.protocol.HttpContext;

final class RedirectHandler extends DefaultRedirectHandler {
    private DownloadUtils httpManager;

    RedirectHandler(DownloadUtils downloadUtils) {
        httpManager = downloadUtils;
    }

    /**
     * The base handler decides first. Only when it declines, such as for a 301 or 302 answering a
     * request other than GET or HEAD, does the status code alone decide. Resolving the target
     * location stays with the base class.
     */
    public final boolean isRedirectRequested(HttpResponse response, HttpContext context) {
        boolean redirectRequested = super.isRedirectRequested(response, context);
        if (!redirectRequested) {
            int statusCode = response.getStatusLine().getStatusCode();
            if ((statusCode == 301) || (statusCode == 302)) {
                redirectRequested = true;
            }
        }
        return redirectRequested;
    }
}
