/*
 * Starts a fresh BackupTask on each button press and keeps only the latest in backupTask.
 * onRetainNonConfigurationInstance returns that task, onCreate takes it back after a rotation, and
 * onPostCreate attaches it to the new activity. dialogShown is set when dialog 4 is built and
 * cleared by onDialogDismissed.
 */
package com.wellaren.mobile.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;

import com.wellaren.mobile.context.ApplicationContext;
import com.meecel.feedreader.RssDemonWhiteAd.R;

/**
 * Backup screen: its button runs BackupTask, which shows progress dialog 4. The running task is
 * handed to the activity created after a rotation and attached to it.
 */
@SuppressWarnings("deprecation")
public class BackupRestoreActivity extends Activity {
	ApplicationContext appContext;
	boolean dialogShown;
	private BackupTask backupTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		appContext = (ApplicationContext) getApplicationContext();
		appContext.themeManager.applyTheme(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.backuprestore);
		// Null on a fresh start; after a rotation, it is the task the old activity returned from
		// onRetainNonConfigurationInstance.
		backupTask = (BackupTask) getLastNonConfigurationInstance();
		findViewById(R.id.backuprestore_backup).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Each click replaces the field, so the task retained across a rotation is the
				// most recent one.
				backupTask = new BackupTask(BackupRestoreActivity.this, BackupRestoreActivity.this);
				backupTask.execute();
			}
		});
	}

	// Attached here, after the managed dialogs are restored, so a finished task can dismiss them.
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		if (backupTask != null)
			BackupTask.attach(backupTask, this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		return backupTask;
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Only id 4 is built here; the dialog cannot be cancelled by the user, so it stays up
		// until the task dismisses it.
		if (id == 4) {
			dialogShown = true;
			ProgressDialog dialog = new ProgressDialog(this);
			dialog.setMessage(getString(R.string.backuprestore_progress));
			dialog.setIndeterminate(true);
			dialog.setCancelable(false);
			return dialog;
		}
		return super.onCreateDialog(id);
	}

	/**
	 * Clears the flag that onCreateDialog set when it built dialog 4.
	 */
	void onDialogDismissed() {
		dialogShown = false;
	}
}
