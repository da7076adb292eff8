/*
 * Applies one article status to a whole category in the background. The status is fixed at
 * construction, and the category is the first execute argument. After the store call,
 * onPostExecute reloads the feeds, shows a hint toast only for DownloadPending, and hides
 * progress.
 */
package com.wellaren.mobile.base.activity;

import android.widget.Toast;

import com.wellaren.mobile.data.Category;
import com.wellaren.mobile.data.FeedItem.ArticleStatusEnum;
import com.wellaren.mobile.task.BackgroundTask;
import com.wellaren.mobile.util.ErrorLogger;
import com.meecel.feedreader.RssDemonWhiteAd.R;

final class SetCategoryStatusTask extends BackgroundTask {
	private BaseFeedActivity activity;
	private ArticleStatusEnum status;
	
    public SetCategoryStatusTask(BaseFeedActivity activity, ArticleStatusEnum status) {
    	this.activity = activity;
    	this.status = status;
    }

    private Long updateCategoryStatus(Category... params) {
        // Callers must pass a Category[] as the varargs array for the cast in doInBackground to
        // succeed; only the first element is used.
        final Category category = params[0];
        try {
        	activity.appContext.dataManager.setCategoryArticleStatus(category, status);
        } catch (Exception ex) {
        	ErrorLogger.log(ex);
        }        
        // The id is returned even when the store call failed, because that exception is only
        // logged.
        return category.getCategoryId();
    }

    @Override
    protected Object doInBackground(Object... params) {
        return updateCategoryStatus((Category[])params);
    }

    @Override
    protected void onPreExecute() {
    	super.onPreExecute();
    	activity.showProgress();
    }
    
    @Override
    protected void onPostExecute(Object result) {
    	super.onPostExecute(result);
    	activity.reloadFeeds();
    	if (status== ArticleStatusEnum.DownloadPending) {
    		Toast.makeText(this.activity.appContext, R.string.download_article_hint, Toast.LENGTH_LONG).show();
    	}
    	
    	activity.hideProgress();
    }
}
