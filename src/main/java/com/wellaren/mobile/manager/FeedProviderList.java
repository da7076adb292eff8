/*
 * Builds the list of feed sources offered when adding subscriptions. The constructor reads
 * provider codes from the application config and maps each one to a localized label. Codes and
 * labels stay in matching order, so a list position indexes both. getSubscriptionItems combines
 * the stored feeds with the config's default sources, adding the defaults only when no provider
 * codes are configured.
 */
package com.wellaren.mobile.manager;

import android.content.Context;

import com.wellaren.mobile.context.ApplicationContext;
import com.wellaren.mobile.data.Feed;
import com.wellaren.mobile.model.FeedImport;
import com.meecel.feedreader.RssDemonWhiteAd.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class FeedProviderList {
    public static String URL_PROVIDER = "URL";
    public static String SEARCH_PROVIDER = "SEARCH";
    private static String BROWSE_PROVIDER = "BROWSE";
    public static String GOOGLE_READER_PROVIDER = "GOOGLE_READER";
    public static String OPML_PROVIDER = "OPML";

    /**
     * Holds labels in the same order as providerCodes, one label for each code.
     */
    private List providerNames;
    private List providerCodes;
    private ApplicationContext applicationContext;

    public FeedProviderList(Context context) {
        super();

        this.applicationContext = (ApplicationContext)context.getApplicationContext();
        this.providerNames = new ArrayList();

        this.loadProviderNames();
    }

    private void loadProviderNames() {
        // The code list comes straight from config and may be null, in which case no labels are
        // added and providerNames stays empty.
        this.providerCodes = this.applicationContext.config.getSourceProviders();
        if (this.providerCodes != null)
            for (Iterator codeIterator = this.providerCodes.iterator(); codeIterator.hasNext();) {
                String providerCode = (String) codeIterator.next();
                String providerName = null;
                if (providerCode.equals(SEARCH_PROVIDER)) {
                    providerName = applicationContext.getString(R.string.search);
                } else if (providerCode.equals(URL_PROVIDER)) {
                    providerName = applicationContext.getString(R.string.feed_url);
                } else if (providerCode.equals(GOOGLE_READER_PROVIDER)) {
                    providerName = applicationContext.getString(R.string.google_reader);
                } else if (providerCode.equals(OPML_PROVIDER)) {
                    providerName = applicationContext.getString(R.string.opml);
                } else if (providerCode.equals(BROWSE_PROVIDER)) {
                    providerName = applicationContext.getString(R.string.browse);
                } else {
                    // Any code outside the five known constants aborts construction, so config
                    // must list only these values.
                    throw new RuntimeException("Invalid provider code: " + providerCode);
                }

                if (providerName != null) {
                    providerNames.add(providerName);
                }
            }
    }

    /**
     * Returns the provider code at that position, not its label. For example, with codes [URL,
     * OPML], position 1 gives OPML and position 2 gives null.
     */
    public final String getProviderName(int position) {
        if (position >= 0 && position < providerCodes.size()) {
            return (String) providerCodes.get(position);
        } else {
            return null;
        }
    }

    public final List getProviderNames() {
        return providerNames;
    }

    /**
     * Every stored feed comes first, marked subscribed, with its title and link copied into a new
     * FeedImport.
     */
    public final List getSubscriptionItems() {
        List localList = new ArrayList();
        List feeds = this.applicationContext.dataManager.getFeeds();
        Iterator feedsIter = feeds.iterator();
        FeedImport subscription;
        Feed feedItem;
        while (true) {
            if (!feedsIter.hasNext())
               break;
            feedItem = (Feed) feedsIter.next();
            subscription = new FeedImport();
            subscription.title = feedItem.getTitle();
            subscription.isSubscribed = true;
            subscription.link = feedItem.getLink();
            localList.add(subscription);
        }
        // Default sources from config are appended only when no provider codes are configured;
        // otherwise the result holds just the stored feeds.
        if (this.providerCodes == null || this.providerCodes.size() == 0) {
            Iterator defaultIterator = this.applicationContext.config.getSources().iterator();
            while (true) {
                if (!defaultIterator.hasNext())
                   return localList;
               subscription = (FeedImport) defaultIterator.next();
               boolean containsFeed = false;
               // A default source counts as already subscribed when its link exactly equals a
               // stored feed's link. Matching sources are skipped so each link appears once, and
               // the rest are added marked unsubscribed.
               for (Iterator feedIterator = feeds.iterator(); feedIterator.hasNext();) {
                  feedItem = (Feed) feedIterator.next();
                  if (!subscription.link.equals(feedItem.getLink()))
                     continue;
                  containsFeed = true;
                  break;
               }
               if (!containsFeed) {
                  subscription.isSubscribed = false;
                  localList.add(subscription);
               }
            }
        } else
           return localList;
    }
}
