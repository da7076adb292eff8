/*
 * Marks as read every unread item from a start position to the end of the adapter. onPreExecute
 * runs on the UI thread: it collects those items and recolours each visible title. doInBackground
 * then writes the whole collected list to the store in one call. The title is refreshed only when
 * something was collected, and progress is hidden either way.
 */
package com.wellaren.mobile.base.activity;

import android.view.View;
import android.widget.TextView;

import com.wellaren.mobile.data.FeedItem;
import com.wellaren.mobile.task.BackgroundTask;
import com.wellaren.mobile.util.ErrorLogger;
import com.meecel.feedreader.RssDemonWhiteAd.R;

import java.util.ArrayList;
import java.util.List;

final class MarkItemsReadTask extends BackgroundTask {
	private BaseFeedItemActivity activity;
	private List<FeedItem> items;
	/**
	 * Inclusive index of the first adapter row checked; with 5 rows, a value of 2 checks rows 2, 3
	 * and 4.
	 */
	private int startPosition;

	
    public MarkItemsReadTask(BaseFeedItemActivity activity, int startPosition) {
    	this.activity = activity;
    	this.startPosition = startPosition;
    }

    private Void markItemsRead() {
    	try {
    		// A null or empty list skips the store call.
    		if (items != null && items.size() > 0) {
    			activity.appContext.dataManager.markItemsRead(items);
    		}    		    		
    	} catch (Exception ex) {
    		ErrorLogger.log(ex);
    	}        
    	return null;
    }

    @Override
    protected Object doInBackground(Object... params) {
        return markItemsRead();
    }

    @Override
    protected void onPreExecute() {
    	super.onPreExecute();
    	
    	activity.showProgress();
    	
    	try {
			items = new ArrayList<FeedItem>();
			int count = this.activity.adapter.getCount();
			for (int i = this.startPosition; i < count; i++) {
				FeedItem feedItem = activity.getFeedItem(i);
				
				if (feedItem != null) {
					if (!feedItem.getIsRead()) {
						items.add(feedItem);
																																		
						View view = activity.getItemView(i);

						// A row with no view is still collected but is not recoloured.
						if (view != null) {
							TextView textViewTitle = (TextView) view.findViewById(R.id.feeditem_item_title);
							
							// Only the title view is recoloured; every other view slot is passed
							// as null.
							activity.appContext.themeManager.applyTextColors(true, textViewTitle, null, null, null, null, null, null, null);																		
						}						
					}					
				}
			}		
    	} catch (Exception ex) {
    		// If the loop fails partway, the items gathered before the failure remain, and only
    		// those are marked.
    		ErrorLogger.log(ex);
    	}
    }
    
    @Override
    protected void onPostExecute(Object result) {
    	super.onPostExecute(result);
    	
    	if (items != null && items.size() > 0) {
    		activity.updateTitle();
    	}
    	
    	    	
    	activity.hideProgress();
    }
}
