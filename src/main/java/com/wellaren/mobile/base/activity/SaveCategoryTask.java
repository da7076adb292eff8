/*
 * Saves one category through the data manager while a progress indicator is shown, then reloads
 * the activity's feed list and hides the progress.
 */
package com.wellaren.mobile.base.activity;

import com.wellaren.mobile.data.Category;
import com.wellaren.mobile.task.BackgroundTask;
import com.wellaren.mobile.util.ErrorLogger;

final class SaveCategoryTask extends BackgroundTask {
    private BaseFeedActivity activity;

    SaveCategoryTask(BaseFeedActivity activity) {
        this.activity = activity;
    }

    @Override
    protected final void onPreExecute() {
        super.onPreExecute();
        this.activity.showProgress();
    }

    @Override
    protected final Object doInBackground(Object... params) {
        // Only the first element of params is used. The cast and the index run outside the try, so
        // an empty or wrongly typed array throws instead of being logged.
        Category[] categoryList = (Category[]) params;
        Category category = categoryList[0];
        try {
            this.activity.appContext.dataManager.saveCategory(category);
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
        return null;
    }

    @Override
    protected final void onPostExecute(Object result) {
        super.onPostExecute(result);
        // This runs even if the save failed, because failures above are only logged.
        this.activity.reloadFeeds();
        this.activity.hideProgress();
    }
}
