package com.wellaren.mobile.base.activity;

import android.content.DialogInterface;

import com.wellaren.mobile.data.Feed;

/**
 * On the positive button, runs MarkFeedReadTask with this feed; any other button does
 * nothing.
 */
final class DeleteFeedClickListener implements DialogInterface.OnClickListener {
	private BaseFeedActivity activity;
	private final Feed feed;

	DeleteFeedClickListener(BaseFeedActivity activity, Feed feed) {
		this.activity = activity;
		this.feed = feed;
	}

	@Override
	public final void onClick(DialogInterface dialog, int buttonId) {

		switch (buttonId) {
		case DialogInterface.BUTTON_POSITIVE:						
			new MarkFeedReadTask(activity).execute(new Feed[]{feed});
			break;
		}
	}
}
