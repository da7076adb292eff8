/*
 * Applies a drag-and-drop move: the item at from is removed and reinserted at to, every row's
 * queue order is renumbered from its adapter position, and PlayListOrderSaveTask saves the order.
 * Moving 0 to 2 in A,B,C gives B,C,A with orders 0,1,2.
 */
package com.wellaren.mobile.activity;

import com.wellaren.mobile.data.FeedItem;
import com.wellaren.mobile.util.ErrorLogger;
import com.wellaren.mobile.view.TouchListView;

final class PlayListDropListener implements TouchListView.DropListener {
	private PlayListActivity activity;

	public PlayListDropListener(PlayListActivity con) {
		this.activity = con;
	}

	public void drop(int from, int to) {
		try {
			FeedItem item = (FeedItem) activity.listAdapter.getItem(from);
			activity.listAdapter.remove(item);
			activity.listAdapter.insert(item, to);
			int count = activity.listAdapter.getCount();
			for (int i = 0; i < count; i++) {
				FeedItem item2 = (FeedItem) activity.listAdapter.getItem(i);
				item2.setQueueOrder(i);
			}
			new PlayListOrderSaveTask(activity).execute();
		} catch (Exception e) {
			ErrorLogger.log(e);
		}
	}
}
