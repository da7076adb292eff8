/*
 * Toggles the enclosure download state of the item at a list position between None and
 * DownloadPending. DownloadCompleted is never changed. onPreExecute reads the item and sets the
 * podcast icon from its old status, doInBackground flips the status on the item and in the store,
 * and onPostExecute shows a hint when the item ends up pending.
 */
package com.wellaren.mobile.base.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.wellaren.mobile.data.FeedItem;
import com.wellaren.mobile.data.FeedItem.EnclosureStatusEnum;
import com.wellaren.mobile.task.BackgroundTask;
import com.wellaren.mobile.util.ErrorLogger;
import com.meecel.feedreader.RssDemonWhiteAd.R;

final class ToggleEnclosureDownloadTask extends BackgroundTask {
	private BaseFeedItemActivity activity;
	/**
	 * Filled in by onPreExecute before doInBackground runs; if it is null, the position had no
	 * item and nothing is changed.
	 */
	private FeedItem feedItem;
	private int position;

    public ToggleEnclosureDownloadTask(BaseFeedItemActivity activity, int position) {
    	this.activity = activity;
    	this.position = position;
    }

    private Void toggleEnclosureDownload() {
    	try {
    		// Any status other than DownloadPending and DownloadCompleted, None included, becomes
    		// DownloadPending.
    		if (feedItem != null && feedItem.getEnclosureStatus() != EnclosureStatusEnum.DownloadCompleted) {
    			// 如果以前为待下载状态，则恢复为None
    			if (feedItem.getEnclosureStatus() == EnclosureStatusEnum.DownloadPending) {
	        		feedItem.setEnclosureStatus(EnclosureStatusEnum.None);	
	        		this.activity.appContext.dataManager.updateEnclosureStatus(this.feedItem.getFeedItemId(), EnclosureStatusEnum.None);
    			} else {
        		    // 待下载
	        		feedItem.setEnclosureStatus(EnclosureStatusEnum.DownloadPending);	
	        		this.activity.appContext.dataManager.updateEnclosureStatus(this.feedItem.getFeedItemId(), EnclosureStatusEnum.DownloadPending);
    			}    			
    		}	
    	} catch (Exception ex) {
    		ErrorLogger.log(ex);
    	}
		
    	return null;
    }

    @Override
    protected Object doInBackground(Object... params) {
        return toggleEnclosureDownload();
    }

    @Override
    protected void onPreExecute() {
    	super.onPreExecute();
      	activity.showProgress();   
      	
      	try {
  			feedItem = activity.getFeedItem(this.position);
  			
	  		if (this.feedItem != null) {
	  			View view = this.activity.getItemView(this.position);  
	  			ImageView imageView = (ImageView) view.findViewById(R.id.feeditem_item_podcast);   			

	  			if (this.feedItem.getEnclosureLink() != null) {
		  			imageView.setVisibility(View.VISIBLE);
		  			// The icon follows the status about to be set: an item that is pending now
		  			// will become None, so its icon is hidden; otherwise the red icon is shown.
		  			if(this.feedItem.getEnclosureStatus()==EnclosureStatusEnum.DownloadPending)
		  			{
		  				imageView.setVisibility(View.GONE);
		  			}else {
		  				imageView.setImageResource(R.drawable.podcast_red);
		  			}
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
    	
    	// Checked after doInBackground, so the toast appears when the item was just switched to
    	// pending, for example from None to DownloadPending.
    	if (feedItem != null && feedItem.getEnclosureStatus()==EnclosureStatusEnum.DownloadPending) {
    		Toast.makeText(this.activity.appContext, R.string.download_podcast_hint, Toast.LENGTH_LONG).show();
    	}
    	
    	activity.hideProgress();
    }
}
