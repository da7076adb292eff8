/*
 * An Application subclass that builds every service once in onCreate, passing itself to each. It
 * keeps the services in public fields so screens and tasks reach them through the app object. A
 * static reference to itself, set in onCreate, backs trimMemory and isNetworkAvailable; before
 * onCreate runs, trimMemory does nothing and isNetworkAvailable reports no network. Shared screen
 * state such as the current items, feed and category lives in plain public fields, while the
 * update count uses an atomic counter.
 */
package com.wellaren.mobile.context;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.wellaren.mobile.data.Category;
import com.wellaren.mobile.data.Feed;
import com.wellaren.mobile.data.FeedItem;
import com.wellaren.mobile.manager.AppConfig;
import com.wellaren.mobile.manager.DataManager;
import com.wellaren.mobile.manager.DataStore;
import com.wellaren.mobile.manager.DownloadUtils;
import com.wellaren.mobile.manager.ExportManager;
import com.wellaren.mobile.manager.FeedSyncManager;
import com.wellaren.mobile.manager.FileStorage;
import com.wellaren.mobile.manager.IconCache;
import com.wellaren.mobile.manager.LicenseManager;
import com.wellaren.mobile.manager.LocaleManager;
import com.wellaren.mobile.manager.PlaybackController;
import com.wellaren.mobile.manager.RefreshNotifier;
import com.wellaren.mobile.manager.SpecialFeeds;
import com.wellaren.mobile.manager.ThemeHelper;
import com.wellaren.mobile.stub.Analytics;
import com.wellaren.mobile.util.ErrorLogger;

import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The app object: builds the services at start and holds the state the screens share.
 */
public class ApplicationContext extends Application {
    /**
     * Set in onCreate and never cleared; the static helpers reach the services through it.
     */
    private static ApplicationContext instance;

    public AppConfig config;
    public AppSettings settings;
    public DataManager dataManager;
    public ThemeHelper themeManager;
    public LicenseManager licenseManager;
    public SpecialFeeds specialFeeds;
    public RefreshNotifier refreshNotifier;
    public IconCache iconCache;
    public DataStore dataStore;
    public DownloadUtils networkManager;
    public FileStorage fileStorage;
    public ExportManager exportManager;
    public FeedSyncManager updateManager;
    public PlaybackController playerManager;
    public Analytics analytics;

    /** The items of the list shown last, shared with the detail screen. */
    public List<FeedItem> items;
    public Hashtable<Long, Feed> feedsById;
    public Long scrollItemId;
    /** The feed id of the list shown (its virtual id -1..-4 for the special lists). */
    public Long currentFeedId;
    public Category selectedCategory;
    /** 3 or 4 switch the fullscreen gestures off. */
    public int feedItemActivityType;
    public boolean isForeground;
    /** Action of the broadcasts that announce a changed feed (extra "feedid"). */
    public String uiBroadcastAction;
    /** Running updates; FeedSyncManager counts its BackgroundUpdateTasks here. */
    public final AtomicInteger runningUpdates = new AtomicInteger();

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // The action comes from the package name; for example, package a.b gives a.b.FEED_CHANGED.
        uiBroadcastAction = getPackageName() + ".FEED_CHANGED";
        // config and settings come first because AppSettings getters read config, so the services
        // built after them receive this object with both already set.
        config = new AppConfig(this);
        settings = new AppSettings(this);
        dataManager = new DataManager(this);
        themeManager = new ThemeHelper(this);
        themeManager.loadThemeColors();
        licenseManager = new LicenseManager(this);
        specialFeeds = new SpecialFeeds(this);
        refreshNotifier = new RefreshNotifier(this);
        iconCache = new IconCache(this);
        dataStore = new DataStore(this);
        networkManager = new DownloadUtils(this);
        fileStorage = new FileStorage(this);
        exportManager = new ExportManager(this);
        updateManager = new FeedSyncManager(this);
        playerManager = new PlaybackController(this);
        analytics = new Analytics(this);
        LocaleManager.applyLocale(this);
        // The import of the config's sources runs only while the first-run flag is true. The flag
        // is cleared only after importFeeds returns, so a failed import is logged and tried again
        // at the next start.
        if (settings.isFirstRun()) {
            try {
                dataManager.importFeeds(config.getSources());
                settings.setFirstRun(false);
            } catch (Exception ex) {
                ErrorLogger.log(ex);
            }
        }
    }

    public int getRunningUpdateCount() {
        return runningUpdates.get();
    }

    /** Drops the memory caches. */
    public static void trimMemory() {
        // Before onCreate there is no instance, so the call does nothing.
        if (instance != null) {
            instance.iconCache.clear();
            instance.dataStore.clear();
        }
    }

    /**
     * Registers a screen's receiver of the uiBroadcastAction broadcasts; from Android 13 a receiver
     * of the app's own broadcasts must say it is not exported.
     */
    public void registerUiReceiver(Context screen, BroadcastReceiver receiver) {
        IntentFilter filter = new IntentFilter(uiBroadcastAction);
        // The overload that takes flags is called only on API 33 and up, and older releases get
        // the plain overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            screen.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            screen.registerReceiver(receiver, filter);
        }
    }

    /** True when an unmetered (Wi-Fi) network is connected. */
    @SuppressWarnings("deprecation")
    public static boolean isNetworkAvailable() {
        if (instance == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) instance.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // Returns false when the app object is missing, when there is no ConnectivityManager or
        // active network, when the network is not connected, or when it is metered. A connected
        // mobile data link therefore gives false.
        return info != null && info.isConnected() && !cm.isActiveNetworkMetered();
    }
}
