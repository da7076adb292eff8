/*
 * Holds the read, unread and accent colors and applies them to list text views, choosing between
 * them by unread count or a read flag, and picks the light or dark activity style from the theme
 * name in settings. loadThemeColors must run before any text-color method, since the three color
 * fields are 0 until then, which Android treats as fully transparent.
 */
package com.wellaren.mobile.manager;

import android.app.Activity;
import android.widget.TextView;

import com.wellaren.mobile.context.ApplicationContext;
import com.wellaren.mobile.data.Category;
import com.wellaren.mobile.data.Feed;
import com.meecel.feedreader.RssDemonWhiteAd.R;

/**
 * Theme management helper.
 * Handles theme colors, text colors, and theme-based styling.
 */
public final class ThemeHelper {
    private ApplicationContext context;

    private int unreadColor;
    private int readColor;
    private int accentColor;

    public ThemeHelper(ApplicationContext context) {
        this.context = context;
    }

    public final void loadThemeColors() {
        unreadColor = context.settings.getUnreadColor();
        readColor = context.settings.getReadColor();
        // The accent is a fixed resource color, while read and unread come from settings; calling
        // this again picks up changed settings.
        accentColor = context.getResources().getColor(R.color.cyan);
    }

    public final void applyTheme(Activity activity) {
        // Any theme name other than exactly DARK_THEME gives the light style.
        if (context.settings.getThemeName().equals("DARK_THEME")) {
            activity.setTheme(R.style.Theme_Dark);
        } else {
            activity.setTheme(R.style.Theme_Light);
        }
    }

    public final void setCategoryTextColor(Category category, TextView tv) {
        // Any positive unread count uses the unread color; zero or less uses the read color.
        if (category.getUnreadCount() > 0) {
            tv.setTextColor(unreadColor);
        } else {
            tv.setTextColor(readColor);
        }
    }

    public final void setFeedTextColor(Feed feed, TextView tvTitle, TextView tvUnreadCount) {
        if (feed.getUnreadCount() > 0) {
            tvTitle.setTextColor(unreadColor);
        } else {
            tvTitle.setTextColor(readColor);
        }
        // The count view is optional and always gets the read color.
        if (tvUnreadCount != null)
            tvUnreadCount.setTextColor(readColor);
    }

    public final void applyTextColors(boolean isRead, TextView tvTitle, TextView tvSnippet,
            TextView tvAuthor, TextView tvDate, TextView tvCategories, TextView tvPodcastTime,
            TextView tvReadMarker, TextView tvUnreadMarker) {

        // Every view that is present first gets its read-state color; the unread branch below then
        // overrides only the title and podcast time. Example: isRead false in the light theme
        // gives an unread-colored title and a theme_dark_title podcast time, while snippet,
        // author, date and categories stay read-colored.
        if (tvTitle != null) {
            tvTitle.setTextColor(readColor);
        }

        if (tvPodcastTime != null) {
            if (context.settings.getThemeName().equals("DARK_THEME")) {
                tvPodcastTime.setTextColor(readColor);
            } else {
                // In the light theme the podcast time uses resource colors instead of the settings
                // colors.
                tvPodcastTime.setTextColor(context.getResources().getColor(R.color.theme_dark_footer));
            }
        }

        if (tvSnippet != null) {
            tvSnippet.setTextColor(readColor);
        }

        // Both marker views get fixed colors whatever isRead is: the unread marker the accent, the
        // read marker the unread color.
        if (tvUnreadMarker != null) {
            tvUnreadMarker.setTextColor(accentColor);
        }

        if (tvAuthor != null) {
            tvAuthor.setTextColor(readColor);
        }

        if (tvDate != null) {
            tvDate.setTextColor(readColor);
        }

        if (tvCategories != null) {
            tvCategories.setTextColor(readColor);
        }

        if (tvReadMarker != null) {
            tvReadMarker.setTextColor(unreadColor);
        }

        if (!isRead) {
            if (tvTitle != null) {
                tvTitle.setTextColor(unreadColor);
            }

            if (tvPodcastTime != null) {
                if (context.settings.getThemeName().equals("DARK_THEME")) {
                    tvPodcastTime.setTextColor(unreadColor);
                } else {
                    tvPodcastTime.setTextColor(context.getResources().getColor(R.color.theme_dark_title));
                }
            }
        }
    }
}
