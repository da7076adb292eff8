/*
 * Searches a remote JSON feed-finder service for feeds matching the query and shows the hits in
 * the search activity's result list. doInBackground fills results with FeedSource entries and
 * marks those whose link equals a subscribed feed's link. onPostExecute binds the list to a new
 * FeedSearchResultAdapter. The search button is disabled while the task runs and re-enabled at the
 * end.
 */
package com.wellaren.mobile.activity;

import android.view.View;
import android.widget.Toast;

import com.wellaren.mobile.adapter.FeedSearchResultAdapter;
import com.wellaren.mobile.data.Feed;
import com.wellaren.mobile.manager.DownloadUtils;
import com.wellaren.mobile.model.FeedSource;
import com.wellaren.mobile.model.DownloadRequest;
import com.wellaren.mobile.model.DownloadResult;
import com.wellaren.mobile.task.BackgroundTask;
import com.wellaren.mobile.util.ErrorLogger;
import com.wellaren.mobile.util.StreamUtils;
import com.meecel.feedreader.RssDemonWhiteAd.R;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

final class FeedSearchTask extends BackgroundTask {

	private ManageSourceSearchActivity activity;
	private String query;
	/**
	 * Filled on the background thread and read only in onPostExecute; it stays empty when the
	 * download fails, which shows an empty list.
	 */
	private List results;

	public FeedSearchTask(ManageSourceSearchActivity con, String query) {
		this.activity = con;
		this.query = query;
		this.results = (List) new ArrayList();
	}

	@Override
	protected Object doInBackground(Object... params) {
		DownloadResult downloadResult = null;
		try {
			DownloadRequest request = new DownloadRequest();
			// The query is URL-encoded, and the request asks for up to 50 results starting at
			// offset 0.
			request.setUrl("http://www.google.com/reader/api/0/feed-finder?q=" + URLEncoder.encode(query) + "&output=json&num=50&start=0");
			downloadResult = activity.appContext.networkManager.download(request);
			if (DownloadUtils.isSuccessful(downloadResult)) {
				StringBuilder raw = StreamUtils.readAll(downloadResult.body, "UTF-8");
				DownloadUtils.close(downloadResult);
				if (raw != null) {
					JSONObject jobj = new JSONObject(raw.toString());
					JSONArray array = jobj.getJSONArray("items");
					for (int i = 0; i < array.length(); i++) {
						FeedSource item = new FeedSource();
						item.title = array.getJSONObject(i).getString("title");
						// A missing title, feed or content key throws a JSONException that ends
						// parsing; entries added before it stay in results, but the subscribed
						// marking below is then skipped.
						JSONArray feedArray = array.getJSONObject(i).getJSONArray("feed");
						if (feedArray != null && feedArray.length() > 0) {
							// Only the href of the first element in the entry's feed array becomes
							// the link; an empty array leaves link unset.
							item.link = feedArray.getJSONObject(0).getString("href");
						}
						item.content = array.getJSONObject(i).getJSONObject("content").getString("content");
						results.add(item);
					}
				}
			}

			// Mark results that are already subscribed
			List<Feed> feeds = activity.appContext.dataManager.getFeeds();
			// Every subscribed feed's link is compared with each result link by exact string
			// equality. The break stops at the first match for that feed, so if two results share
			// a link, only the first is marked.
			for (Feed feed : feeds) {
				for (Object obj : results) {
					FeedSource source = (FeedSource) obj;
					if (feed.getLink().equals(source.link)) {
						source.subscribed = true;
						break;
					}
				}
			}
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		} finally {
			DownloadUtils.close(downloadResult);
		}
		return null;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		activity.searchButton.setEnabled(false);

		activity.showBackgroundProgress();

	}

	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);
		try {
			activity.searchResultAdapter = new FeedSearchResultAdapter(activity, results);
			activity.resultListView.setAdapter(activity.searchResultAdapter);
			activity.resultListView.setVisibility(View.VISIBLE);
			activity.emptyView.setVisibility(View.GONE);
		} catch (Exception ex) {
			// If building or binding the adapter throws, the list is hidden and the empty view
			// shown instead.
			Toast.makeText(activity, R.string.standard_error_message, Toast.LENGTH_LONG).show();
			activity.resultListView.setVisibility(View.GONE);
			activity.emptyView.setVisibility(View.VISIBLE);
			ErrorLogger.log(ex);
		}
		activity.hideBackgroundProgress();
		activity.searchButton.setEnabled(true);
	}
}
