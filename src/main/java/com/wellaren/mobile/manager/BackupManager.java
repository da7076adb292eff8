/*
 * Copies each database file named by databaseList into the application folder under the external
 * files directory, once canBackup has found the storage mounted.
 */
package com.wellaren.mobile.manager;

import android.os.Environment;

import com.wellaren.mobile.context.ApplicationContext;
import com.wellaren.mobile.util.StreamUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies the app's database files into the application folder on the external storage.
 */
public final class BackupManager {

	/**
	 * Looks only at the external storage state; appContext is not read.
	 */
	public static boolean canBackup(ApplicationContext appContext) {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	// Every file of the databases folder is copied, journals included, so the copy is complete.
	public static boolean backup(ApplicationContext appContext) throws IOException {
		File folder = new File(appContext.getExternalFilesDir(null), appContext.config.getApplicationFolder());
		// Returns false only when the folder is missing and cannot be made; a failed copy throws
		// instead, and the files copied before it stay in place.
		if (!folder.isDirectory() && !folder.mkdirs())
			return false;
		for (String name : appContext.databaseList()) {
			File source = appContext.getDatabasePath(name);
			if (!source.isFile())
				continue;
			try (InputStream in = new FileInputStream(source);
					OutputStream out = new FileOutputStream(new File(folder, name))) {
				StreamUtils.copy(in, out);
			}
		}
		return true;
	}
}
