/*
 * Keeps decoded bitmaps in memory keyed by their file cache name, decoding each from the file
 * storage on its first request; clear drops them all. Both methods are synchronized, so callers on
 * different threads share the map one at a time.
 */
package com.wellaren.mobile.manager;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.wellaren.mobile.context.ApplicationContext;

import java.util.HashMap;

/** Decoded images in memory, by their file cache name. */
public final class DataStore {
    /**
     * The map grows until clear is called; entries are never evicted on their own.
     */
    private final HashMap<String, Bitmap> bitmaps = new HashMap<String, Bitmap>();

    private final ApplicationContext context;

    public DataStore(ApplicationContext context) {
        this.context = context;
    }

    /** The image cached on file under that name, decoded once and then kept; null when none. */
    public synchronized Bitmap get(String fileCacheName) {
        // Null or empty names have no file, so null is returned without a lookup.
        if (fileCacheName == null || fileCacheName.length() == 0) {
            return null;
        }
        Bitmap bitmap = bitmaps.get(fileCacheName);
        if (bitmap == null && context.fileStorage.exists(fileCacheName)) {
            bitmap = BitmapFactory.decodeFile(context.fileStorage.getFile(fileCacheName).getPath());
            // A failed decode is not stored, so the next call tries the file again.
            if (bitmap != null) {
                bitmaps.put(fileCacheName, bitmap);
            }
        }
        return bitmap;
    }

    public synchronized void clear() {
        bitmaps.clear();
    }
}
