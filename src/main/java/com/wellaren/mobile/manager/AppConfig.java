/*
 * Reads the app's settings once, in the constructor, from an encrypted raw resource, and keeps
 * them mostly as strings that the getters turn into booleans, an int, a display mode or nullable
 * values on each call. loadConfig reads the resource, decrypts it with a key joined from seven
 * parts, parses the JSON and fills the fields, including the source, language and provider lists.
 * If a required key is missing or any step throws, a catch block installs defaults, so a bad or
 * missing config falls back to defaults instead of failing construction. The fields change only
 * inside loadConfig.
 */
package com.wellaren.mobile.manager;

import android.content.Context;

import com.wellaren.mobile.activity.AboutActivity;
import com.wellaren.mobile.activity.AllActivity;
import com.wellaren.mobile.activity.MainActivity;
import com.wellaren.mobile.common.ConfigDecryptor;
import com.wellaren.mobile.model.FeedImport;
import com.wellaren.mobile.model.LanguageEntry;
import com.wellaren.mobile.util.ErrorLogger;
import com.meecel.feedreader.RssDemonWhiteAd.R;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class AppConfig {

    /**
     * Used for the raw resource in loadConfig and for the running package name in the package
     * check.
     */
    private Context context;

    /**
     * Feed entries built from the SOURCE array, in file order; empty after a failed load.
     */
    private List<FeedImport> sources;
    private List<LanguageEntry> languages;
    /**
     * Stays null when the config has no SOURCE_PROVIDER key or a JSON null there, and is set to
     * null when that array fails to parse; only the fallback path fills it with fixed entries.
     */
    private List<String> sourceProviders;


    /**
     * The fields below hold raw config text; a flag counts as on only when its text, lowercased,
     * equals "true", as the boolean getters test.
     */
    private String applicationFolder;
    private String packageName;
    private String wakeLockTag;
    private String proLicensePackageName;
    private String sourceVersionName;
    private String webTabUrl;
    private String admobPublisherId;
    private String googleAnalyticUaCode;
    private String trialPeriod;
    private String showAd;
    private String adLocation;
    /**
     * Comma-separated tab names; isShowTabsFeed splits on commas and trims each name before
     * comparing.
     */
    private String showTabs;
    private String eliteLink;
    private String proLink;
    private String helpLink;
    private String contactUsEmail;
    private String feedbackEmail;
    private String shareUsLink;
    private String skipImageDimension;
    private String allowManageSources;
    private String showTabLatest;
    private String showTabUnread;
    private String showTabStar;
    private String showTabPodcast;
    private String showTabAll;
    private String showTabSource;
    private String showTabWeb;
    private String showMenuHelpUs;
    private String allowFavorite;
    private String syncSourceOnUpgrade;
    private String articleShowSource;
    private String defaultTheme;
    private String defaultGroupFeed;
    private String defaultUpdateInterval;
    private String defaultAutoUpdate;
    private String defaultDisplayMode;
    private String galleryNavigator;
    private String tabOnColor;
    private String tabOffColor;
    /**
     * Empty on the fallback path, so isTabIconAlpha then returns false.
     */
    private String tabIconAlpha;

    private String allowFeedProperty;
    private String allowMobilize;
    private String allowDownloadArticle;
    private String allowRatingReminder;
    private String supportPodcast;
    private String viewImageOnTouch;

    // configuration file is encrypted
    private String keySeed = "YOUR_KEY_SEED";

    /**
     * Parsing happens here, once; the getters only read what this call stored.
     */
    public AppConfig(Context context) {
        this.context = context;
        loadConfig();
    }

    /**
     * On any failure the four ad fields get their fallback values and every other field a working
     * default (flags "true", LIST mode, LIGHT_THEME, interval 60, English only, no sources).
     */
    private void loadConfig() {
        try {
            StringBuilder metadata = new StringBuilder();
            // Lines are appended without separators, so line breaks in the stored text are dropped
            // before decryption.
            InputStream ins = context.getResources().openRawResource(R.raw.metadata);
            DataInputStream in = new DataInputStream(ins);
            BufferedReader br = new BufferedReader(new InputStreamReader(in));
            String strLine;
            while ((strLine = br.readLine()) != null) {
                metadata.append(strLine);
            }
            in.close();
            br.close();
            ins.close();

            // The key is seven parts concatenated in this fixed order: three static keyPart
            // fields, the keySeed field, then three value constants. Changing any part or the
            // order yields a different key, and unless the result still parses as JSON with every
            // required key, loading falls back to the defaults.
            ConfigDecryptor decryptor = new ConfigDecryptor(String.valueOf(AboutActivity.keyPart) + AllActivity.keyPart
                    + MainActivity.keyPart + keySeed + MetadataKeyPart.value + ConfigKeyPart.value
                    + DecryptionKeyPart.value);
            String decrypted = decryptor.decrypt(metadata.toString());

            // The decrypted text must be a single JSON object; anything else throws here and the
            // catch takes over.
            JSONObject jObject = new JSONObject(decrypted);
            // getString throws when a key is missing, which aborts loading; the catch below then
            // gives every field its default.
            packageName = jObject.getString("CONFIG_PACKAGE_NAME");
            sourceVersionName = jObject.getString("CONFIG_SOURCE_VERSION_NAME");

            wakeLockTag = jObject.getString("CONFIG_WAKE_LOCK_TAG");

            applicationFolder = jObject.getString("CONFIG_APPLICATION_FOLDER");
            eliteLink = jObject.getString("CONFIG_ELITE_LINK");
            contactUsEmail = jObject.getString("CONFIG_CONTACT_US_EMAIL");

            shareUsLink = jObject.getString("CONFIG_SHARE_US_LINK");
            skipImageDimension = jObject.getString("CONFIG_SKIP_IMAGE_DIMENSION");
            allowManageSources = jObject.getString("CONFIG_ALLOW_MANAGE_SOURCES");
            showMenuHelpUs = jObject.getString("CONFIG_SHOW_MENU_HELP_US");
            allowFavorite = jObject.getString("CONFIG_ALLOW_FAVORITE");
            syncSourceOnUpgrade = jObject.getString("CONFIG_SYNC_SOURCE_ON_UPGRADE");
            articleShowSource = jObject.getString("CONFIG_ARTICLE_SHOW_SOURCE");

            showAd = jObject.getString("CONFIG_SHOW_AD");
            trialPeriod = jObject.getString("CONFIG_TRIAL_PERIOD");
            admobPublisherId = jObject.getString("CONFIG_ADMOB_PUBLISHER_ID");

            showTabLatest = jObject.getString("CONFIG_SHOW_TAB_LATEST");
            showTabUnread = jObject.getString("CONFIG_SHOW_TAB_UNREAD");
            showTabStar = jObject.getString("CONFIG_SHOW_TAB_STAR");
            showTabPodcast = jObject.getString("CONFIG_SHOW_TAB_PODCAST");
            showTabAll = jObject.getString("CONFIG_SHOW_TAB_ALL");
            showTabSource = jObject.getString("CONFIG_SHOW_TAB_SOURCE");
            showTabWeb = jObject.getString("CONFIG_SHOW_TAB_WEB");
            showTabs = jObject.getString("CONFIG_SHOW_TABS");
            webTabUrl = jObject.getString("CONFIG_WEB_TAB_URL");

            proLicensePackageName = jObject.getString("CONFIG_PRO_LICENSE_PACKAGE_NAME");
            proLink = jObject.getString("CONFIG_PRO_LINK");

            feedbackEmail = jObject.getString("CONFIG_FEEDBACK_EMAIL");
            helpLink  = jObject.getString("CONFIG_HELP_LINK");

            defaultTheme = jObject.getString("CONFIG_DEFAULT_THEME");
            // Kept as text; getDefaultUpdateInterval parses it on every call.
            defaultUpdateInterval = jObject.getString("CONFIG_DEFAULT_UPDATE_INTERVAL");
            defaultGroupFeed = jObject.getString("CONFIG_DEFAULT_GROUP_FEED");
            defaultAutoUpdate = jObject.getString("CONFIG_DEFAULT_AUTO_UPDATE");
            // Only the exact text GRID selects grid mode in getDefaultDisplayMode; any other value
            // means list.
            defaultDisplayMode = jObject.getString("CONFIG_DEFAULT_DISPLAY_MODE");
            adLocation = jObject.getString("CONFIG_AD_LOCATION");
            galleryNavigator = jObject.getString("CONFIG_GALLERY_NAVIGATOR");
            tabOnColor = jObject.getString("CONFIG_TAB_ON_COLOR");
            tabOffColor = jObject.getString("CONFIG_TAB_OFF_COLOR");
            tabIconAlpha = jObject.getString("CONFIG_TAB_ICON_ALPHA");

            allowFeedProperty = jObject.getString("CONFIG_ALLOW_FEED_PROPERTY");
            allowMobilize = jObject.getString("CONFIG_ALLOW_MOBILIZE");
            allowDownloadArticle = jObject.getString("CONFIG_ALLOW_DOWNLOAD_ARTICLE");
            // The key must be spelled exactly like this in the config for the read to succeed.
            allowRatingReminder = jObject.getString("CONFIG_ALLOW_RATTINGREMINDER");
            googleAnalyticUaCode = jObject.getString("CONFIG_GOOGLE_ANALYTIC_UA_CODE");
            supportPodcast = jObject.getString("CONFIG_SUPPORT_PODCAST");
            viewImageOnTouch = jObject.getString("CONFIG_VIEW_IMAGE_ON_TOUCH");

            // load source
            sources = new ArrayList<FeedImport>();
            // Each SOURCE element needs all nine keys; one missing key or a flag that is not a
            // boolean aborts the whole load, not just that entry.
            JSONArray JFeedInfo = jObject.getJSONArray("SOURCE");
            for (int index = 0; index < JFeedInfo.length(); index++) {
                FeedImport source = new FeedImport();
                source.title = JFeedInfo.getJSONObject(index).getString("Title");
                source.locale = JFeedInfo.getJSONObject(index).getString("LocaleCode");
                source.categoryName = JFeedInfo.getJSONObject(index).getString("GroupTitle");
                source.defaultTag = JFeedInfo.getJSONObject(index).getString("DefaultTag");
                source.link = JFeedInfo.getJSONObject(index).getString("Url");
                source.encoding = JFeedInfo.getJSONObject(index).getString("Encoding");
                source.isDownloadNewArticle = JFeedInfo.getJSONObject(index).getBoolean("IsAutoDownloadArticle");
                source.isDownloadNewEnclosure = JFeedInfo.getJSONObject(index).getBoolean("IsAutoDownloadPodcast");
                source.isSubscribed = JFeedInfo.getJSONObject(index).getBoolean("IsSelected");
                sources.add(source);
            }

            // load language
            languages = new ArrayList<LanguageEntry>();
            // LANGUAGE elements supply name from Entry and value from Value, with the same
            // all-or-nothing rule as SOURCE.
            JSONArray JLanguageInfo = jObject.getJSONArray("LANGUAGE");
            for (int index = 0; index < JLanguageInfo.length(); index++) {
                LanguageEntry source = new LanguageEntry();
                source.name = JLanguageInfo.getJSONObject(index).getString("Entry");
                source.value = JLanguageInfo.getJSONObject(index).getString("Value");
                languages.add(source);
            }

            // load source provider
            try {
                // This inner try keeps a bad SOURCE_PROVIDER array from discarding the settings
                // already read: on failure only sourceProviders becomes null and loading goes on.
                if (!jObject.isNull("SOURCE_PROVIDER")) {
                    sourceProviders = new ArrayList<String>();
                    JSONArray JSourceProvider = jObject.getJSONArray("SOURCE_PROVIDER");
                    for (int index = 0; index < JSourceProvider.length(); index++) {
                        // Only the Entry string of each element is kept, in array order.
                        sourceProviders.add(JSourceProvider.getJSONObject(index).getString("Entry"));

                    }
                }
            } catch (Exception exc) {
                sourceProviders = null;
                ErrorLogger.log(exc);
            }

            // config made for another package: fall back to default ad settings
            if (!packageName.equals(context.getPackageName())) {
                // Only these four ad values change; everything else read from the other package's
                // config stays in effect. Example: if the config names a different package than
                // context.getPackageName(), showAd becomes "true" and trialPeriod "0", but tabs,
                // theme and sources still come from the file.
                showAd = "true";
                trialPeriod = "0";
                admobPublisherId = "YOUR_ADMOB_PUBLISHER_ID";
                adLocation = "HEADER+FOOTER";
            }
        } catch (Exception exc) {
            // Same four ad values as the package-mismatch branch above, and working defaults for
            // every other setting, so no getter fails without the config.
            trialPeriod = "0";
            showAd = "true";
            adLocation = "HEADER+FOOTER";
            admobPublisherId = "YOUR_ADMOB_PUBLISHER_ID";
            // Empty strings make the matching boolean getters return false and getFeedbackEmail
            // and getHelpLink return null. Fields not assigned in this block, such as packageName
            // or eliteLink, keep whatever was read before the failure, or null.
            sourceVersionName = applicationFolder = wakeLockTag = webTabUrl = proLicensePackageName = "";
            proLink = feedbackEmail = helpLink = googleAnalyticUaCode = galleryNavigator = "";
            tabOnColor = tabOffColor = syncSourceOnUpgrade = viewImageOnTouch = defaultGroupFeed = "";
            defaultAutoUpdate = tabIconAlpha = "";
            allowManageSources = showMenuHelpUs = allowFavorite = "true";
            showTabLatest = showTabUnread = showTabStar = showTabPodcast = showTabAll = showTabSource = "true";
            showTabWeb = allowFeedProperty = allowMobilize = allowDownloadArticle = allowRatingReminder = "true";
            supportPodcast = "true";
            // Six names and no WEB entry; it includes SOURCE, and showTabSource is "true" here, so
            // isShowTabsFeed returns true on this path.
            showTabs = "LATEST,UNREAD,STAR,PODCAST,ALL,SOURCE";
            defaultTheme = "LIGHT_THEME";
            defaultUpdateInterval = "60";
            defaultDisplayMode = "LIST";
            sources = new ArrayList<FeedImport>();
            // Unlike the success path, which can leave this list null, the fallback always
            // supplies three entries.
            sourceProviders = new ArrayList<String>();
            sourceProviders.add("URL");
            sourceProviders.add("SEARCH");
            sourceProviders.add("OPML");
            languages = new ArrayList<LanguageEntry>();
            LanguageEntry english = new LanguageEntry();
            english.name = "English";
            english.value = "en";
            languages.add(english);
            // The failure is only logged; callers see it only through the fallback values.
            ErrorLogger.log(exc);
        }
    }

    /**
     * The boolean getters share one rule: lowercase the stored text and compare to "true". So
     * "TRUE" or "True" give true, while "yes", "1" or "" give false.
     */
    public final boolean isSupportPodcast() {
        return supportPodcast.toLowerCase().equals("true");
    }

    /**
     * Returns the field's list itself, so a caller's changes are seen by every later caller.
     */
    public final List<LanguageEntry> getLanguages() {
        return languages;
    }

    public final String getShowTabs() {
        return showTabs;
    }
    /**
     * True only when SOURCE is among the listed tabs and its own flag is on. Example: showTabs
     * "LATEST, SOURCE" with showTabSource "true" gives true; the same list with showTabSource
     * "false" gives false.
     */
    public final boolean isShowTabsFeed() {
        boolean isShowFeeds = false;
        String[] tabs = showTabs.split(",");
        for (String tab : tabs) {
            // handle feeds
            if (tab.trim().equals("SOURCE") && isShowTabSource()) {
                isShowFeeds = true;
                break;
            }
        }
        return isShowFeeds;
    }
    /**
     * Can be null, as noted on the field; callers must check before iterating.
     */
    public final List<String> getSourceProviders() {
        return sourceProviders;
    }
    public final List<FeedImport> getSources() {
        return sources;
    }
    public final String getSourceVersionName() {
        return sourceVersionName;
    }

    public final boolean isTabIconAlpha() {
        return tabIconAlpha.toLowerCase().equals("true");
    }
    public final String getTabOffColor() {
        return tabOffColor;
    }
    public final String getTabOnColor() {
        return tabOnColor;
    }
    public final String getWakeLockTag() {
        return wakeLockTag;
    }
    public final String getWebTabUrl() {
        return webTabUrl;
    }

    public final String getProLink() {
        return proLink;
    }
    /**
     * Blank or whitespace-only values become null, for example "  " gives null, so callers only
     * need a null check.
     */
    public final String getFeedbackEmail() {
        if (feedbackEmail != null && !feedbackEmail.trim().equals("")) {
            return feedbackEmail;
        }
        return null;
    }


    /**
     * Same blank-to-null rule as getFeedbackEmail.
     */
    public final String getHelpLink() {
        if (helpLink != null && !helpLink.trim().equals("")) {
            return helpLink;
        }
        return null;
    }

    public final String getProLicensePackageName() {
        return proLicensePackageName;
    }
    public final String getAdmobPublisherId() {
        return admobPublisherId;
    }
    public final String getApplicationFolder() {
        return applicationFolder;
    }

    /**
     * The fallback value is empty, so auto update is off after a failed load.
     */
    public final boolean isDefaultAutoUpdate() {
        return defaultAutoUpdate.toLowerCase().equals("true");
    }

    /**
     * The comparison is case-sensitive: "GRID" gives Grid, but "grid" or "" give List.
     */
    public final DisplayMode getDefaultDisplayMode() {
        if (defaultDisplayMode.equals("GRID")) {
            return DisplayMode.Grid;
        }
        else {
            return DisplayMode.List;
        }
    }

    public final String getDefaultTheme() {
        return defaultTheme;
    }
    /**
     * Throws NumberFormatException for text that is not a plain integer, such as "" or "60m"; the
     * fallback "60" yields 60.
     */
    public final int getDefaultUpdateInterval() {
        return Integer.parseInt(defaultUpdateInterval);
    }
    public final String getGalleryNavigator() {
        return galleryNavigator;
    }
    public final String getGoogleAnalyticUaCode() {
        return googleAnalyticUaCode;
    }

    /**
     * Both fallback paths store "true", so this returns true after a package mismatch or a failed
     * load.
     */
    public final boolean isShowAd() {
        boolean isShowAd = false;

        if (showAd.toLowerCase().equals("true")) {
            isShowAd = true;
        }

        return isShowAd;
    }

    /**
     * Empty on the fallback path, so feeds are not grouped by default there.
     */
    public final boolean isDefaultGroupFeed() {
        return defaultGroupFeed.toLowerCase().equals("true");
    }


    public final boolean isAllowFeedProperty() {
        return allowFeedProperty.toLowerCase().equals("true");
    }
    /**
     * Empty on the fallback path, so this is false there.
     */
    public final boolean isViewImageOnTouch() {
        return viewImageOnTouch.toLowerCase().equals("true");
    }


    public final boolean isAllowMobilize() {
        return allowMobilize.toLowerCase().equals("true");
    }
    public final boolean isAllowDownloadArticle() {
        return allowDownloadArticle.toLowerCase().equals("true");
    }
    public final boolean isAllowRatingReminder() {
        return allowRatingReminder.toLowerCase().equals("true");
    }
    public final boolean isShowMenuHelpUs() {
        return showMenuHelpUs.toLowerCase().equals("true");
    }


    /**
     * Empty on the fallback path, so sources are not synced on upgrade there.
     */
    public final boolean isSyncSourceOnUpgrade() {
        return syncSourceOnUpgrade.toLowerCase().equals("true");
    }
    public final boolean isAllowFavorite() {
        return allowFavorite.toLowerCase().equals("true");
    }



    public final boolean isAllowManageSources() {
        return allowManageSources.toLowerCase().equals("true");
    }
    public final boolean isShowTabAll() {
        return showTabAll.toLowerCase().equals("true");

    }

    public final boolean isShowTabLatest() {
        return showTabLatest.toLowerCase().equals("true");

    }

    public final boolean isShowTabPodcast() {

        return showTabPodcast.toLowerCase().equals("true");
    }
    /**
     * Also consulted by isShowTabsFeed, so turning it off hides the feeds tab even when SOURCE is
     * listed.
     */
    public final boolean isShowTabSource() {
        return showTabSource.toLowerCase().equals("true");
    }
    public final boolean isShowTabStar() {
        return showTabStar.toLowerCase().equals("true");
    }


    public final boolean isShowTabUnread() {
        return showTabUnread.toLowerCase().equals("true");
    }

    /**
     * True on the fallback path even though the default showTabs list has no WEB entry.
     */
    public final boolean isShowTabWeb() {
        return showTabWeb.toLowerCase().equals("true");
    }

}
