/*
 * Gives typed read and write access to the user's settings. Each getter reads the stored value
 * with a fallback default, and some defaults come from the app config or the current theme. Enum
 * choices pass through getEnum, so an unknown stored name falls back to a default instead of
 * failing. Setters write through the put helpers, each of which commits one key at once. Several
 * getters read context.config, so config must be set before they are called.
 */
package com.wellaren.mobile.context;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.wellaren.mobile.manager.CacheLocation;
import com.wellaren.mobile.manager.DisplayMode;
import com.meecel.feedreader.RssDemonWhiteAd.R;

import java.util.Locale;

/**
 * The user's settings, kept in the default SharedPreferences under the keys of the settings screen
 * (res/xml/settings.xml). Choices are stored as their enum name (ListPreference values), flags as
 * booleans (CheckBoxPreference); setters save at once.
 */
@SuppressWarnings("deprecation")
public final class AppSettings {
    public static final String KEY_THEME = "SETTINGS_DISPLAY_COLORTHEME";
    public static final String KEY_LANGUAGE = "SETTINGS_DISPLAY_LANGUAGE";
    public static final String KEY_SHOW_SPECIAL_FEEDS = "SETTINGS_DISPLAY_DISPLAYFAVORITE";
    public static final String KEY_DISPLAY_MODE = "SETTINGS_DISPLAY_MODE";
    public static final String KEY_LIST_STYLE = "SETTINGS_DISPLAY_LISTSTYLE";
    public static final String KEY_CONFIRM_ACTIONS = "SETTINGS_DISPLAY_CONFIRMACTIONS";
    public static final String KEY_FULLSCREEN = "SETTINGS_DISPLAY_FULLSCREEN";
    public static final String KEY_HIDE_READ = "SETTINGS_DISPLAY_HIDEREAD";
    public static final String KEY_MARK_READ_ON_STAR = "SETTINGS_DISPLAY_MARKREADONSTAR";
    public static final String KEY_EXCLUDE_STARRED = "SETTINGS_DISPLAY_EXCLUDESTARRED";
    public static final String KEY_LEFT_SWIPE = "SETTINGS_DISPLAY_LEFTSWIPE";
    public static final String KEY_RIGHT_SWIPE = "SETTINGS_DISPLAY_RIGHTSWIPE";
    public static final String KEY_READ_COLOR = "SETTINGS_DISPLAY_READCOLOR";
    public static final String KEY_UNREAD_COLOR = "SETTINGS_DISPLAY_UNREADCOLOR";
    public static final String KEY_WIFI_ONLY = "SETTINGS_UPDATES_WIFIONLY";
    public static final String KEY_WIFI_ONLY_PODCAST = "SETTINGS_UPDATES_WIFIONLY_PODCAST";
    public static final String KEY_MAX_IMAGE_SIZE = "SETTINGS_UPDATES_MAXIMAGESIZE";
    public static final String KEY_CACHE_LOCATION = "SETTINGS_MEDIA_CACHELOCATION";
    public static final String KEY_REPEAT_MODE = "SETTINGS_MEDIA_REPEATMODE";
    public static final String KEY_SHUFFLE_MODE = "SETTINGS_MEDIA_SHUFFLEMODE";
    public static final String KEY_CURRENT_FEED_ITEM = "SETTINGS_MEDIA_CURRENTFEEDITEM";
    public static final String KEY_PLAYLIST_HINT_SHOWN = "SETTINGS_MEDIA_PLAYLISTHINTSHOWN";
    public static final String KEY_FIRST_RUN = "SETTINGS_FIRST_RUN";

    private final ApplicationContext context;
    private final SharedPreferences preferences;

    public AppSettings(ApplicationContext context) {
        this.context = context;
        this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Maps a stored name back to its constant; for example, "ToggleStar" gives
     * SwipeEnum.ToggleStar. A missing key uses defaultValue's own name, and a name that no
     * constant has, such as a renamed one, returns defaultValue. defaultValue must not be null,
     * because its class picks the enum.
     */
    private <T extends Enum<T>> T getEnum(String key, T defaultValue) {
        try {
            return Enum.valueOf(defaultValue.getDeclaringClass(), preferences.getString(key, defaultValue.name()));
        } catch (IllegalArgumentException ex) {
            return defaultValue;
        }
    }

    /**
     * commit writes synchronously, so the value is stored before put returns, and its boolean
     * result is not checked. Each call opens its own editor, so two puts are two separate writes.
     */
    private void put(String key, String value) {
        preferences.edit().putString(key, value).commit();
    }

    private void put(String key, boolean value) {
        preferences.edit().putBoolean(key, value).commit();
    }

    private void put(String key, int value) {
        preferences.edit().putInt(key, value).commit();
    }

    public String getThemeName() {
        String theme = context.config.getDefaultTheme();
        // Default chain: a stored theme wins, then the config's default theme, then LIGHT_THEME
        // when the config gives null or an empty string.
        return preferences.getString(KEY_THEME, theme == null || theme.length() == 0 ? "LIGHT_THEME" : theme);
    }

    public String getLocale() {
        // Without a stored language, the string form of the device locale is used, such as en_US.
        return preferences.getString(KEY_LANGUAGE, Locale.getDefault().toString());
    }

    public void setLocale(String locale) {
        put(KEY_LANGUAGE, locale);
    }

    public DisplayMode getDisplayMode() {
        // The config's default display mode is the fallback, so it must not be null here (see
        // getEnum).
        return getEnum(KEY_DISPLAY_MODE, context.config.getDefaultDisplayMode());
    }

    public void setDisplayMode(DisplayMode displayMode) {
        put(KEY_DISPLAY_MODE, displayMode.name());
    }

    public ListStyle getListStyle() {
        return getEnum(KEY_LIST_STYLE, ListStyle.ClassicRich);
    }

    public boolean isConfirmActions() {
        return preferences.getBoolean(KEY_CONFIRM_ACTIONS, true);
    }

    public boolean isFullscreen() {
        return preferences.getBoolean(KEY_FULLSCREEN, false);
    }

    public void setFullscreen(boolean fullscreen) {
        put(KEY_FULLSCREEN, fullscreen);
    }

    public boolean isHideRead() {
        return preferences.getBoolean(KEY_HIDE_READ, false);
    }

    public void setHideRead(boolean hideRead) {
        put(KEY_HIDE_READ, hideRead);
    }

    public boolean isShowSpecialFeeds() {
        return preferences.getBoolean(KEY_SHOW_SPECIAL_FEEDS, true);
    }

    /** Feed list grouped by category; the config gives the default. */
    public boolean isShowCategories() {
        // This key and the two sort keys below are literals rather than KEY_ constants, so
        // renaming one means matching the settings screen by hand.
        return preferences.getBoolean("SETTINGS_DISPLAY_GROUPFEED", context.config.isDefaultGroupFeed());
    }

    /** One of R.array.settings_feedsort_values. */
    public String getFeedSortOrder() {
        return preferences.getString("SETTINGS_DISPLAY_FEEDSORT", "ORDER");
    }

    /** One of R.array.settings_categorysort_values. */
    public String getCategorySortOrder() {
        return preferences.getString("SETTINGS_DISPLAY_CATEGORYSORT", "ORDER");
    }

    /** When on, starring an item sets it unread. */
    public boolean isMarkReadOnStar() {
        return preferences.getBoolean(KEY_MARK_READ_ON_STAR, false);
    }

    /** When on, marking a feed, category or list read leaves starred items unread. */
    public boolean shouldExcludeStarred() {
        return preferences.getBoolean(KEY_EXCLUDE_STARRED, false);
    }

    public SwipeEnum getLeftSwipeAction() {
        return getEnum(KEY_LEFT_SWIPE, SwipeEnum.ToggleRead);
    }

    public SwipeEnum getRightSwipeAction() {
        return getEnum(KEY_RIGHT_SWIPE, SwipeEnum.ToggleStar);
    }

    public int getUnreadColor() {
        // Without a stored color, the default follows the current theme: the dark title color for
        // DARK_THEME and the light one otherwise. Changing theme changes the default but never a
        // stored color.
        return preferences.getInt(KEY_UNREAD_COLOR, context.getResources().getColor(
                isDarkTheme() ? R.color.theme_dark_title : R.color.theme_light_title));
    }

    public void setUnreadColor(int color) {
        put(KEY_UNREAD_COLOR, color);
    }

    public int getReadColor() {
        // Same rule as getUnreadColor, using the footer colors.
        return preferences.getInt(KEY_READ_COLOR, context.getResources().getColor(
                isDarkTheme() ? R.color.theme_dark_footer : R.color.theme_light_footer));
    }

    public void setReadColor(int color) {
        put(KEY_READ_COLOR, color);
    }

    private boolean isDarkTheme() {
        // Any theme name other than exactly DARK_THEME counts as light.
        return getThemeName().equals("DARK_THEME");
    }

    public boolean isWifiOnly() {
        return preferences.getBoolean(KEY_WIFI_ONLY, false);
    }

    public boolean isWifiOnlyPodcast() {
        // Defaults to true, while isWifiOnly defaults to false.
        return preferences.getBoolean(KEY_WIFI_ONLY_PODCAST, true);
    }

    public int getMaxImageSizeKb() {
        try {
            // The list preference stores the size as a string, which is parsed here. A value that
            // is not an integer, such as "abc", gives 512.
            return Integer.parseInt(preferences.getString(KEY_MAX_IMAGE_SIZE, "512"));
        } catch (NumberFormatException ex) {
            return 512;
        }
    }

    public CacheLocation getCacheLocation() {
        return getEnum(KEY_CACHE_LOCATION, CacheLocation.LocalCache);
    }

    public RepeatMode getRepeatMode() {
        return getEnum(KEY_REPEAT_MODE, RepeatMode.Off);
    }

    public int getRepeatIndex() {
        // The ordinal is the dialog index; for example, RepeatPodcast gives 2. An unknown stored
        // name reads as Off and so gives 0.
        return getRepeatMode().ordinal();
    }

    /** index: the checked entry of R.array.playlist_repeat_entries (RepeatMode order). */
    public void setPlayListRemoveOption(int index) {
        // index must be 0 to 2, and anything else throws ArrayIndexOutOfBoundsException. For
        // example, 1 stores "RepeatPlaylist".
        put(KEY_REPEAT_MODE, RepeatMode.values()[index].name());
    }

    public ShuffleMode getShuffleMode() {
        return getEnum(KEY_SHUFFLE_MODE, ShuffleMode.Off);
    }

    public int getShuffleIndex() {
        return getShuffleMode().ordinal();
    }

    /** index: the checked entry of R.array.playlist_shuffle_entries (ShuffleMode order). */
    public void setPlayListMoveOption(int index) {
        // index must be 0 or 1, and others throw ArrayIndexOutOfBoundsException. For example, 1
        // stores "On".
        put(KEY_SHUFFLE_MODE, ShuffleMode.values()[index].name());
    }

    /** The item the player shows, -1 for none. */
    public int getCurrentFeedItemId() {
        return preferences.getInt(KEY_CURRENT_FEED_ITEM, -1);
    }

    public void setCurrentFeedItemId(int feedItemId) {
        put(KEY_CURRENT_FEED_ITEM, feedItemId);
    }

    public boolean isPlaylistHintShown() {
        return preferences.getBoolean(KEY_PLAYLIST_HINT_SHOWN, false);
    }

    public void setPlaylistHintShown(boolean shown) {
        put(KEY_PLAYLIST_HINT_SHOWN, shown);
    }

    public boolean isFirstRun() {
        // Defaults to true, so a fresh install reports a first run until setFirstRun(false) is
        // stored.
        return preferences.getBoolean(KEY_FIRST_RUN, true);
    }

    public void setFirstRun(boolean firstRun) {
        put(KEY_FIRST_RUN, firstRun);
    }
}
