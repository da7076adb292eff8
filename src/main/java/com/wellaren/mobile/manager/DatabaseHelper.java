/*
 * Opens the feeds.db SQLite database through ORMLite, creating its five tables and the default
 * category on first open. Each DAO getter builds its DAO once and then returns the same one.
 * DataManager goes through these getters for every query and runs its transactions on this
 * helper's connection source.
 */
package com.wellaren.mobile.manager;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.wellaren.mobile.data.Category;
import com.wellaren.mobile.data.Feed;
import com.wellaren.mobile.data.FeedItem;
import com.wellaren.mobile.data.FileCache;
import com.wellaren.mobile.data.Widget;
import com.wellaren.mobile.util.ErrorLogger;
import com.meecel.feedreader.RssDemonWhiteAd.R;

import java.sql.SQLException;

/**
 * The SQLite database of feeds, items, categories, cached files and widgets.
 */
public final class DatabaseHelper extends OrmLiteSqliteOpenHelper {
    private static final String DATABASE_NAME = "feeds.db";
    private static final int DATABASE_VERSION = 1;

    /**
     * Kept so the string resources can be read while the tables are created.
     */
    private final Context context;
    private Dao<Feed, Long> feedDao;
    private Dao<FeedItem, Long> feedItemDao;
    private Dao<Category, Long> categoryDao;
    private Dao<FileCache, Long> fileCacheDao;
    private Dao<Widget, Long> widgetDao;

    public DatabaseHelper(Context context) {
        // A null cursor factory makes SQLite use its default cursors.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    /** Creates the tables and the default category 0. */
    @Override
    public void onCreate(SQLiteDatabase db, ConnectionSource cs) {
        try {
            TableUtils.createTable(cs, Feed.class);
            TableUtils.createTable(cs, FeedItem.class);
            TableUtils.createTable(cs, Category.class);
            TableUtils.createTable(cs, FileCache.class);
            TableUtils.createTable(cs, Widget.class);
            // Category 0 is inserted with a fixed id as the default that deleteCategory moves
            // feeds into. Order is quoted because ORDER is an SQL keyword.
            getCategoryDao().executeRaw("INSERT INTO Category (CategoryId, Name, IsExpand, \"Order\") VALUES (0, ?, 1, 0)",
                    context.getString(R.string.default_category));
        } catch (SQLException ex) {
            ErrorLogger.log(ex);
            // The error is rethrown unchecked, so a failed creation makes the database open fail
            // rather than return a half-built database.
            throw new RuntimeException(ex);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, ConnectionSource cs, int oldVersion, int newVersion) {
    }

    /**
     * Lazy creation under the lock: the first call builds the DAO and later calls reuse it, the
     * same as in the other getters.
     */
    public synchronized Dao<Feed, Long> getFeedDao() throws SQLException {
        if (feedDao == null) {
            feedDao = getDao(Feed.class);
        }
        return feedDao;
    }

    public synchronized Dao<FeedItem, Long> getFeedItemDao() throws SQLException {
        if (feedItemDao == null) {
            feedItemDao = getDao(FeedItem.class);
        }
        return feedItemDao;
    }

    public synchronized Dao<Category, Long> getCategoryDao() throws SQLException {
        if (categoryDao == null) {
            categoryDao = getDao(Category.class);
        }
        return categoryDao;
    }

    public synchronized Dao<FileCache, Long> getFileCacheDao() throws SQLException {
        if (fileCacheDao == null) {
            fileCacheDao = getDao(FileCache.class);
        }
        return fileCacheDao;
    }

    public synchronized Dao<Widget, Long> getWidgetDao() throws SQLException {
        if (widgetDao == null) {
            widgetDao = getDao(Widget.class);
        }
        return widgetDao;
    }
}
