/*
 * Keeps a weakly held set of item lists and calls clearAdapter on each when the default shared
 * preferences change one of five display keys. The constructor registers the instance as a
 * preference listener, so it is built once with the application context. Lists join with register
 * and leave with unregister, and a list that is garbage collected drops out of the map without a
 * call. Notification copies the set under the lock and then calls the lists outside it.
 */
package com.wellaren.mobile.manager;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.wellaren.mobile.activity.FeedItemRefreshListener;
import com.wellaren.mobile.context.AppSettings;
import com.wellaren.mobile.context.ApplicationContext;

import java.util.ArrayList;
import java.util.WeakHashMap;

/**
 * Tells every registered item list to drop its adapter when a setting that changes how items are
 * drawn (list or grid, list style, theme, colours) changed, so the list is built again with it.
 */
@SuppressWarnings("deprecation")
public final class RefreshNotifier implements SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Keys are held weakly, so registering does not keep a list alive; only Boolean.TRUE is ever
     * stored as the value.
     */
    private final WeakHashMap<FeedItemRefreshListener, Boolean> listeners = new WeakHashMap<FeedItemRefreshListener, Boolean>();

    public RefreshNotifier(ApplicationContext context) {
        // Nothing here undoes this registration, so every instance built would receive every
        // change.
        PreferenceManager.getDefaultSharedPreferences(context).registerOnSharedPreferenceChangeListener(this);
    }

    public synchronized void register(FeedItemRefreshListener listener) {
        listeners.put(listener, Boolean.TRUE);
    }

    public synchronized void unregister(FeedItemRefreshListener listener) {
        listeners.remove(listener);
    }

    public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
        if (AppSettings.KEY_DISPLAY_MODE.equals(key) || AppSettings.KEY_LIST_STYLE.equals(key)
                || AppSettings.KEY_THEME.equals(key)
                || AppSettings.KEY_READ_COLOR.equals(key) || AppSettings.KEY_UNREAD_COLOR.equals(key)) {
            notifyListeners();
        }
    }

    public void notifyListeners() {
        ArrayList<FeedItemRefreshListener> registered;
        synchronized (this) {
            // The copy is taken under the lock so clearAdapter runs unlocked, and a listener can
            // register or unregister during the loop without a ConcurrentModificationException.
            registered = new ArrayList<FeedItemRefreshListener>(listeners.keySet());
        }
        for (FeedItemRefreshListener listener : registered) {
            listener.clearAdapter();
        }
    }
}
