// Stand-in (not part of the app): analytics that only logs; see the class comment.
package com.wellaren.mobile.stub;

import android.util.Log;
import com.wellaren.mobile.context.ApplicationContext;

/**
 * Stand-in for the outside analytics service (page-view tracking). It sends nothing anywhere:
 * it only logs each view it is told about.
 */
public class Analytics {
    private static final String TAG = "Analytics";
    public Analytics(ApplicationContext context) {
    }

    public void trackView(String packageName, String appId, String viewName) {
        Log.i(TAG, "view " + viewName + " in " + packageName + " (" + appId + ")");
    }
}
