package com.wellaren.mobile.manager;

import android.graphics.Bitmap;

import com.wellaren.mobile.context.ApplicationContext;

import java.util.HashMap;

/** Decoded images in memory, by their file cache name. */
public final class DataStore {
    private final HashMap<String, Bitmap> bitmaps = new HashMap<String, Bitmap>();

    public DataStore(ApplicationContext context) {
    }

    public synchronized Bitmap get(String fileCacheName) {
        return bitmaps.get(fileCacheName);
    }

    public synchronized void put(String fileCacheName, Bitmap bitmap) {
        bitmaps.put(fileCacheName, bitmap);
    }

    public synchronized void clear() {
        bitmaps.clear();
    }
}
