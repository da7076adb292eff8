/*
 * Resolves two subfolders, "cache" and "podcast", under a base directory chosen from the current
 * CacheLocation setting, and moves finished downloads into them by name. The location is read from
 * settings on every call, so after a change, files left in the other location are found only
 * through exists(name, location). Moves try a rename first and fall back to a copy.
 */
package com.wellaren.mobile.manager;

import com.wellaren.mobile.context.ApplicationContext;
import com.wellaren.mobile.util.StreamUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The store of downloaded files (appContext.fileStorage): cached images under their FileCache
 * name and podcast files under their enclosure link's MD5, in the app folder of the chosen
 * CacheLocation (the SD card's app directory when there is one, else internal storage).
 */
public class FileStorage {
	private final ApplicationContext appContext;

	public FileStorage(ApplicationContext appContext) {
		this.appContext = appContext;
	}

	private File getFolder(CacheLocation location, String name) {
		// getExternalFilesDir returns null when external storage isn't available, which falls back
		// to internal files.
		File base = location == CacheLocation.SDCardCache ? appContext.getExternalFilesDir(null) : null;
		if (base == null) {
			base = appContext.getFilesDir();
		}
		String appFolder = appContext.config.getApplicationFolder();
		File folder = new File(new File(base, appFolder == null ? "" : appFolder), name);
		// Created on every lookup; the mkdirs result is ignored.
		folder.mkdirs();
		return folder;
	}

	/** The cached image file named fileCacheName (it may not exist yet). */
	public File getFile(String fileCacheName) {
		return new File(getFolder(appContext.settings.getCacheLocation(), "cache"), fileCacheName);
	}

	public boolean exists(String fileCacheName) {
		return getFile(fileCacheName).exists();
	}

	public boolean exists(String fileCacheName, CacheLocation location) {
		return new File(getFolder(location, "cache"), fileCacheName).exists();
	}

	/** Moves a downloaded file into the image cache; false when that fails. */
	public boolean save(File source, String fileCacheName) {
		return move(source, getFile(fileCacheName));
	}

	public String getPodcastFilePath(String enclosureLinkMD5) {
		return new File(getFolder(appContext.settings.getCacheLocation(), "podcast"), enclosureLinkMD5)
				.getAbsolutePath();
	}

	public boolean podcastFileExists(String enclosureLinkMD5) {
		return new File(getPodcastFilePath(enclosureLinkMD5)).exists();
	}

	/** Drops a downloaded enclosure (redownload); false when there was none. */
	public boolean deletePodcastFile(String enclosureLinkMD5) {
		// Returns false when no such file exists.
		return new File(getPodcastFilePath(enclosureLinkMD5)).delete();
	}

	/** Moves a downloaded enclosure into the podcast folder; false when that fails. */
	public boolean savePodcast(File source, String enclosureLinkMD5) {
		return move(source, new File(getPodcastFilePath(enclosureLinkMD5)));
	}

	private static boolean move(File source, File target) {
		if (source == null || !source.exists()) {
			return false;
		}
		// A rename fails across filesystems, for example from the cache directory to the SD card,
		// so the copy below handles that case.
		if (source.renameTo(target)) {
			return true;
		}
		try {
			InputStream in = new FileInputStream(source);
			OutputStream out = new FileOutputStream(target);
			try {
				StreamUtils.copy(in, out);
			} finally {
				in.close();
				out.close();
			}
			// The source is deleted only after a full copy.
			source.delete();
			return true;
		} catch (Exception ex) {
			// A partly written target is removed and the source is left in place.
			target.delete();
			return false;
		}
	}
}
