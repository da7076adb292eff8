/*
 * Marks the enclosure of the item at a list position as pending download. onPreExecute runs first
 * on the UI thread: it looks up the item, which doInBackground needs, and shows the red podcast
 * icon if the item has an enclosure link. doInBackground sets the status on the item object and in
 * the data store, and onPostExecute refreshes the title and hides progress.
 */
package com.wellaren.mobile.base.activity;

import android.view.View;
import android.widget.ImageView;

import com.wellaren.mobile.data.FeedItem;
import com.wellaren.mobile.data.FeedItem.EnclosureStatusEnum;
import com.wellaren.mobile.task.BackgroundTask;
import com.wellaren.mobile.util.ErrorLogger;
import com.meecel.feedreader.RssDemonWhiteAd.R;

final class EnqueueEnclosureDownloadTask extends BackgroundTask {
	private BaseFeedItemActivity activity;
	/**
	 * Set in onPreExecute, not in the constructor; it stays null if the position yields no item,
	 * and the background step then does nothing.
	 */
	private FeedItem feedItem;
	private int position;
	
    public EnqueueEnclosureDownloadTask(BaseFeedItemActivity activity, int position) {
    	this.activity = activity;
    	this.position = position;
    }

    private Void enqueueEnclosureDownload() {
    	try {
    		if (feedItem != null) {
        		feedItem.setEnclosureStatus(EnclosureStatusEnum.DownloadPending);    			
        		this.activity.appContext.dataManager.updateEnclosureStatus(this.feedItem.getFeedItemId(), EnclosureStatusEnum.DownloadPending);
        	}
    	} catch (Exception ex) {
    		ErrorLogger.log(ex);
    	}
		
    	
    	return null;
    }

    @Override
    protected Object doInBackground(Object... params) {
        return enqueueEnclosureDownload();
    }

    @Override
    protected void onPreExecute() {
    	super.onPreExecute();
      	activity.showProgress();  
      	
      	try {
  			feedItem = activity.getFeedItem(this.position);
  			
	  		if (this.feedItem != null) {
	  			// feedItem is already assigned at this point, so if the view or icon lookup
	  			// throws, the exception is only logged and the store update still runs in the
	  			// background.
	  			View view = this.activity.getItemView(this.position);  
	  			ImageView imageView = (ImageView) view.findViewById(R.id.feeditem_item_podcast);   			

	  			if (this.feedItem.getEnclosureLink() != null) {
		  			imageView.setVisibility(View.VISIBLE);
		  			imageView.setImageResource(R.drawable.podcast_red);
	  			}		  			
	  		}  	
      	} catch (Exception ex) {
      		ErrorLogger.log(ex);
      	}
    }
    
    @Override
    protected void onPostExecute(Object result) {
    	super.onPostExecute(result);
    	activity.updateTitle();
    	activity.hideProgress(); 
    }
}
