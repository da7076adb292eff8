/*
 * Restores the deleted items of the activity's feed as a task, showing progress around the call
 * and an undelete hint toast at the end. Each stage logs and swallows its own exceptions, so the
 * toast and the progress hiding still happen when the restore throws.
 */
package com.wellaren.mobile.base.activity;

import android.widget.Toast;

import com.wellaren.mobile.task.BackgroundTask;
import com.wellaren.mobile.util.ErrorLogger;
import com.meecel.feedreader.RssDemonWhiteAd.R;

final class UndeleteItemTask extends BackgroundTask {
    private BaseFeedItemActivity activity;

    UndeleteItemTask(BaseFeedItemActivity baseFeedItemActivity) {
        this.activity = baseFeedItemActivity;
    }

    private Void undeleteItem() {
        try {
            // The feed is taken from activity.feedId at the moment the task runs.
            this.activity.appContext.dataManager.undeleteItems(this.activity.feedId);
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
        return null;
    }

    @Override
    protected final Object doInBackground(Object... params) {
        return undeleteItem();
    }

    @Override
    protected final void onPreExecute() {
        super.onPreExecute();
        try {
            this.activity.showProgress();
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    @Override
    protected final void onPostExecute(Object result) {
        super.onPostExecute(result);
        try {
            Toast.makeText(this.activity.appContext, R.string.undelete_hint, Toast.LENGTH_LONG).show();
            this.activity.hideProgress();
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }
}
