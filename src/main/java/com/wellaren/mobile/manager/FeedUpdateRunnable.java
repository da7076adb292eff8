/*
 * Loads one feed on a worker thread and merges the result into the shared FeedSyncManager. The
 * parser is chosen from the stored feed type, and each format is tried in turn for unknown types.
 * A usable result is applied and its items processed, and the manager is notified when applyFeed
 * reports a change. The run updates the manager's shared atomic counters and progress listener,
 * and does nothing once the manager is cancelled.
 */
package com.wellaren.mobile.manager;

import com.wellaren.mobile.context.ApplicationContext;
import com.wellaren.mobile.data.Feed;
import com.wellaren.mobile.data.Feed.FeedTypeEnum;
import com.wellaren.mobile.parser.AtomFeedLoader;
import com.wellaren.mobile.parser.FeedLoadResult;
import com.wellaren.mobile.parser.LoadStatus;
import com.wellaren.mobile.parser.RdfFeedLoader;
import com.wellaren.mobile.parser.RssFeedLoader;
import com.wellaren.mobile.util.ErrorLogger;
import com.wellaren.mobile.util.ProgressFormatter;
import com.meecel.feedreader.RssDemonWhiteAd.R;

final class FeedUpdateRunnable implements Runnable {
   private final Feed feed;
   private ApplicationContext applicationContext;
   private FeedSyncManager manager;

   FeedUpdateRunnable(FeedSyncManager manager, ApplicationContext applicationContext, Feed feed) {
      this.manager = manager;
      this.applicationContext = applicationContext;
      this.feed = feed;
   }

   @Override
   public final void run() {
      // A cancelled run returns before the try block, so it adds nothing to completedCount or
      // failedCount.
      if(!this.manager.cancelled) {
         try {
            FeedLoadResult result = null;
            if(this.feed.getFeedType() == FeedTypeEnum.RSS) {
               result = (new RssFeedLoader(this.applicationContext)).load(this.feed);
            } else if(this.feed.getFeedType() == FeedTypeEnum.ATOM) {
               result = (new AtomFeedLoader(this.applicationContext)).load(this.feed);
            } else if(this.feed.getFeedType() == FeedTypeEnum.RDF) {
               result = (new RdfFeedLoader(this.applicationContext)).load(this.feed);
            } else {
               // Unknown type: try each format in turn and remember the one that parses
               result = (new RssFeedLoader(this.applicationContext)).load(this.feed);
               // On success, the detected type is set on the loaded feed, which is the object
               // later passed to applyFeed.
               if(result != null && result.getStatus() == LoadStatus.Success) {
                  result.getFeed().setFeedType(FeedTypeEnum.RSS);
               }

               // Only a null or Failed result moves on to the next format, so a NoChange from RSS
               // ends the search without trying Atom or RDF.
               if(result == null || result.getStatus() == LoadStatus.Failed) {
                  result = (new AtomFeedLoader(this.applicationContext)).load(this.feed);
                  if(result != null && result.getStatus() == LoadStatus.Success) {
                     result.getFeed().setFeedType(FeedTypeEnum.ATOM);
                  }
               }

               if(result == null || result.getStatus() == LoadStatus.Failed) {
                  result = (new RdfFeedLoader(this.applicationContext)).load(this.feed);
                  if(result != null && result.getStatus() == LoadStatus.Success) {
                     result.getFeed().setFeedType(FeedTypeEnum.RDF);
                  }
               }
            }

            Feed updateFeed = null;
            // A failed load, or one with no feed or no item list, counts as a failure. Returning
            // here still runs the finally block, so completedCount also rises.
            if(result == null || result.getStatus() == LoadStatus.Failed || result.getFeed() == null || result.getFeed().getFeedItems() == null) {
               this.manager.failedCount.incrementAndGet();
               return;
            }

            // NoChange is neither a failure nor an update, so nothing is applied or processed.
            if(result.getStatus() == LoadStatus.NoChange) {
               return;
            }

            updateFeed = result.getFeed();
            // The loaded feed is given the stored feed's id before it is passed to applyFeed and
            // processFeedItems.
            updateFeed.setFeedId(this.feed.getFeedId());
            boolean updated = this.manager.applyFeed(updateFeed);
            // Items are processed whether or not applyFeed returned true; only the change
            // notification depends on it.
            this.manager.processFeedItems(updateFeed);
            if(updated) {
               this.manager.onFeedUpdated(this.feed.getFeedId());
            }
         } catch (Exception ex) {
            this.manager.failedCount.incrementAndGet();
            ErrorLogger.log(ex);
         } catch (OutOfMemoryError error) {
            ErrorLogger.log(error);
         } finally {
            this.manager.completedCount.incrementAndGet();
            if(this.manager.progressListener != null) {
               // The progress text is the feed label, completed/total and the formatted ratio. For
               // example, with 3 of 12 done it shows (3/12) and passes 0.25 to ProgressFormatter.
               String msg = this.applicationContext.getString(R.string.feed) + " (" + this.manager.completedCount.get() + "/" + this.manager.totalCount.get() + ") " + ProgressFormatter.format((float)this.manager.completedCount.get() / (float)this.manager.totalCount.get());
               this.manager.progressListener.updateProgress(this.manager.completedCount.get(), msg);
            }

         }
      }

   }
}
