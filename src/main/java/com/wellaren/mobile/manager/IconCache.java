/*
 * A string-keyed map of Drawables in which every access locks the cache, so threads may share it.
 * A null key always reads as absent, and the constructor ignores its context.
 */
package com.wellaren.mobile.manager;

import android.graphics.drawable.Drawable;

import com.wellaren.mobile.context.ApplicationContext;

import java.util.HashMap;

/** Feed icons in memory, by the MD5 of their URL. */
public final class IconCache {
    private final HashMap<String, Drawable> icons = new HashMap<String, Drawable>();

    public IconCache(ApplicationContext context) {
    }

    public synchronized boolean contains(String key) {
        return key != null && icons.containsKey(key);
    }

    public synchronized Drawable get(String key) {
        return key == null ? null : icons.get(key);
    }

    public synchronized void clear() {
        icons.clear();
    }
}
