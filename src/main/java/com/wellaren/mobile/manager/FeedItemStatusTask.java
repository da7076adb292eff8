/*
 * Writes one article status for the item held by a FeedItemStatusHolder, through the holder's
 * manager.dataManager.setArticleStatus; the task's result is always null.
 */
package com.wellaren.mobile.manager;

import com.wellaren.mobile.data.FeedItem;
import com.wellaren.mobile.task.BackgroundTask;
import com.wellaren.mobile.util.ErrorLogger;

final class FeedItemStatusTask extends BackgroundTask {
	private FeedItemStatusHolder owner;
	private int status;

	public FeedItemStatusTask(FeedItemStatusHolder owner, int status) {
		this.owner = owner;
		this.status = status;

	}

	@Override
	protected final void onPreExecute() {
		super.onPreExecute();
	}

	private Void updateFeedItem() {

		try {
			// Nothing is written when the holder lacks its feed or its item.
			if (owner.feed == null || owner.feedItem == null) {
				return null;
			}
			// status is an index into ArticleStatusEnum.values(): 0 picks the first constant, and
			// an out-of-range value throws ArrayIndexOutOfBoundsException, which the catch below
			// logs.
			owner.manager.dataManager.setArticleStatus(
					owner.feedItem.getFeedItemId(), FeedItem.ArticleStatusEnum.values()[status]);
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
		return null;
	}

	@Override
	protected final Object doInBackground(Object... params) {
		return updateFeedItem();
	}

}
