/*
 * Exported files live in a fixed "export" folder under the cache directory, and both the manager
 * and its nested ContentProvider resolve that folder with the same static helper. exportFile
 * copies a FileStorage file there under a chosen name, getUri builds the matching content URI, and
 * Provider.openFile serves it back by that name. clear empties the folder between exports.
 */
package com.wellaren.mobile.manager;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.wellaren.mobile.context.ApplicationContext;
import com.wellaren.mobile.util.StreamUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies cached files into an export folder, from where other apps read them through
 * ExportManager.Provider (authority: package name + ".export").
 */
public class ExportManager {
	private final ApplicationContext context;

	public ExportManager(ApplicationContext context) {
		this.context = context;
	}

	/**
	 * Static so that Provider, which has no ExportManager, reaches the same folder from its own
	 * Context; mkdirs runs on every call and its result is ignored.
	 */
	static File getFolder(Context context) {
		File folder = new File(context.getCacheDir(), "export");
		folder.mkdirs();
		return folder;
	}

	/**
	 * Deletes every file exported before.
	 */
	public void clear() {
		// listFiles returns null when the folder can't be read, which the loop guard covers;
		// failed deletes are ignored.
		File[] files = getFolder(context).listFiles();
		for (int i = 0; files != null && i < files.length; i++) {
			files[i].delete();
		}
	}

	/**
	 * An existing export with the same name is overwritten. A missing source throws before the
	 * target file is created.
	 */
	public void exportFile(FileStorage storage, String sourceName, String exportName)
			throws IOException {
		InputStream in = new FileInputStream(storage.getFile(sourceName));
		try {
			OutputStream out = new FileOutputStream(new File(getFolder(context), exportName));
			try {
				StreamUtils.copy(in, out);
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
	}

	public Uri getUri(String exportName) {
		return new Uri.Builder().scheme("content").authority(context.getPackageName() + ".export")
				.appendPath(exportName).build();
	}

	/**
	 * Serves the exported files read-only to the app that the share intent grants them to.
	 */
	public static class Provider extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
			// Only the last name in the URI path is used, so lookups stay directly inside the
			// export folder; the requested mode is ignored.
			return ParcelFileDescriptor.open(new File(getFolder(getContext()), new File(uri
					.getPath()).getName()), ParcelFileDescriptor.MODE_READ_ONLY);
		}

		@Override
		public String getType(Uri uri) {
			// Every file reports this one type, whatever its content.
			return "image/png";
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args,
				String sortOrder) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
