/*
 * Runs an application backup off the UI thread and reports the outcome with a toast. onPreExecute
 * shows dialog 4 on currentActivity, doInBackground calls doBackup, and onPostExecute sets
 * finished, hides the dialog and, on success, closes the owning activity. Because attach can
 * replace currentActivity, the dialog is shown and dismissed on whichever activity is current.
 * Toasts and finish always go to the activity given at construction.
 */
package com.wellaren.mobile.activity;

import android.util.Log;
import android.widget.Toast;

import com.wellaren.mobile.manager.BackupManager;
import com.wellaren.mobile.task.BackgroundTask;
import com.meecel.feedreader.RssDemonWhiteAd.R;

final class BackupTask extends BackgroundTask {
    /**
     * Receives the toasts and finish, supplies the appContext that is backed up, and holds the
     * dialogShown flag and onDialogDismissed callback.
     */
    private BackupRestoreActivity activity;
    BackupRestoreActivity currentActivity;
    /**
     * Set in onPostExecute before hideDialog, so an attach that arrives after completion dismisses
     * the dialog at once.
     */
    boolean finished;

    BackupTask(BackupRestoreActivity conParent, BackupRestoreActivity conRenewActivity) {
        this.activity = conParent;
        this.currentActivity = conRenewActivity;
    }

    // Sets the activity that shows the progress dialog; hides the dialog at once if the backup has finished
    static void attach(BackupTask task, BackupRestoreActivity currentActivity) {
        task.currentActivity = currentActivity;
        if (task.finished) {
            task.hideDialog();
        }
    }

    final void hideDialog() {
        // Dismissal is skipped when no activity is attached or the owner reports no dialog shown.
        // A failing dismissDialog is swallowed so that onDialogDismissed still runs.
        if (this.currentActivity != null && this.activity.dialogShown) {
            try {
                this.currentActivity.dismissDialog(4);
            } catch (Exception e) {
            }
            this.activity.onDialogDismissed();
        }
    }

    private Boolean doBackup() {
        try {
            // Yields true only when canBackup allows the backup and backup succeeds. Any exception
            // is logged, if it has a message, and counts as false.
            if (BackupManager.canBackup(this.activity.appContext))
                if (BackupManager.backup(this.activity.appContext))
                    return true;
                else
                    return false;
            else
                return false;
        } catch (Exception ex) {
            if (ex.getMessage() != null)
                Log.e("wellaren", ex.getMessage());
            return false;
        }
    }

    @Override
    protected Object doInBackground(Object... params) {
        return doBackup();
    }

    @Override
    protected void onPreExecute() {
        this.currentActivity.showDialog(4);
    }

    @Override
    protected void onPostExecute(Object result) {
        Boolean bResult = (Boolean) result;
        finished = true;
        this.hideDialog();
        if (bResult) {
            Toast.makeText(activity, activity.getString(R.string.backuprestoreactivity_backupsuccess), Toast.LENGTH_LONG).show();
            activity.finish();
        } else {
            Toast.makeText(activity, activity.getString(R.string.backuprestoreactivity_backupfailure), Toast.LENGTH_LONG).show();
        }
    }
}
