/*
 * Loads a comments feed from the activity's commentsUri in the background and lists its items.
 * doInBackground fills the shared activity.feed field, leaving it null on failure. onPostExecute
 * reads that field on the UI thread and either closes the activity with an error toast or installs
 * a CommentsAdapter.
 */
package com.wellaren.mobile.activity;

import android.widget.Toast;

import com.wellaren.mobile.adapter.CommentsAdapter;
import com.wellaren.mobile.data.Feed;
import com.wellaren.mobile.data.Feed.FeedTypeEnum;
import com.wellaren.mobile.parser.AtomFeedLoader;
import com.wellaren.mobile.parser.FeedLoadResult;
import com.wellaren.mobile.parser.LoadStatus;
import com.wellaren.mobile.parser.RdfFeedLoader;
import com.wellaren.mobile.parser.RssFeedLoader;
import com.wellaren.mobile.task.BackgroundTask;
import com.wellaren.mobile.util.ErrorLogger;
import com.meecel.feedreader.RssDemonWhiteAd.R;

final class CommentsFeedLoadTask extends BackgroundTask {
	private CommentsActivity activity;

	CommentsFeedLoadTask(CommentsActivity con) {
		this.activity = con;
	}

	@Override
	protected Object doInBackground(Object... params) {
		FeedLoadResult feedLoadResult = null;
		try {
			// A fresh Feed carrying only the link is handed to each loader in turn.
			activity.feed = new Feed();
			activity.feed
					.setLink(activity.commentsUri.toString());

			// RSS Loader
			RssFeedLoader rssFeedLoader = new RssFeedLoader(
					activity.appContext);
			feedLoadResult = rssFeedLoader.load(activity.feed);
			// Loaders are tried in the order RSS, Atom, RDF. The next one runs only when the
			// previous one returned null or a Failed status, and the feed type is tagged from
			// whichever loader succeeded; any other status also stops the fallback.
			if (feedLoadResult != null
					&& feedLoadResult.getStatus() == LoadStatus.Success) {
				feedLoadResult.getFeed()
						.setFeedType(FeedTypeEnum.RSS);

			}
			if (feedLoadResult == null
					|| feedLoadResult.getStatus() == LoadStatus.Failed) {
				// Atom Loader
				AtomFeedLoader atomFeedLoader = new AtomFeedLoader(
						activity.appContext);
				feedLoadResult = atomFeedLoader.load(activity.feed);
				if (feedLoadResult != null
						&& feedLoadResult.getStatus() == LoadStatus.Success) {
					feedLoadResult.getFeed().setFeedType(
							FeedTypeEnum.ATOM);
				}
			}
			if (feedLoadResult == null
					|| feedLoadResult.getStatus() == LoadStatus.Failed) {
				// RDF Loader
				RdfFeedLoader rdfFeedLoader = new RdfFeedLoader(
						activity.appContext);
				feedLoadResult = rdfFeedLoader.load(activity.feed);
				if (feedLoadResult != null
						&& feedLoadResult.getStatus() == LoadStatus.Success) {
					feedLoadResult.getFeed()
							.setFeedType(FeedTypeEnum.RDF);
				}
			}
			// A result with no feed or no item list counts as failure: activity.feed becomes null,
			// which onPostExecute turns into finishing the activity.
			if (feedLoadResult == null || feedLoadResult.getFeed() == null
					|| feedLoadResult.getFeed().getFeedItems() == null) {
				activity.feed = null;
			} else {
				activity.feed = feedLoadResult.getFeed();
			}
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
		return null;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		activity.showBackgroundProgress();
	}

	@Override
	protected void onPostExecute(Object result) {
		// Null here means every loader failed or the result had no items, so the activity closes
		// with the standard error toast.
		if (activity.feed == null) {
			activity.finish();
			Toast.makeText(activity,
					activity.getString(R.string.standard_error_message), Toast.LENGTH_LONG)
					.show();
			return;
		}

		try {
			if (activity.feed.getTitle() != null) {
				activity.setTitle(activity.feed
						.getTitle());
			}

			activity.commentsAdapter = new CommentsAdapter(
					activity, activity.feed
							.getFeedItems());
			activity.setListAdapter(activity.commentsAdapter);
		} catch (Exception e) {
			ErrorLogger.log(e);
			Toast.makeText(activity,
					activity.getString(R.string.standard_error_message), Toast.LENGTH_LONG)
					.show();
			activity.finish();
			return;
		}
		// Progress is hidden only on this success path; the error paths finish the activity
		// instead.
		activity.hideBackgroundProgress();
	}
}
