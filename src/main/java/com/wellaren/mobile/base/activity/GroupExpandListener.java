/*
 * Persists a category's expanded state when its group in the expandable list expands.
 */
package com.wellaren.mobile.base.activity;

import android.widget.ExpandableListView;

import com.wellaren.mobile.data.Category;
import com.wellaren.mobile.util.ErrorLogger;

final class GroupExpandListener implements ExpandableListView.OnGroupExpandListener {
    private BaseFeedActivity activity;

    GroupExpandListener(BaseFeedActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onGroupExpand(int position) {
        try {
            Category category = (Category) this.activity.categories.get(position);
            // An already-expanded category returns early, so a matching state causes no database
            // write.
            if (category.getIsExpand()) return;
            category.setIsExpand(true);
            this.activity.appContext.dataManager.updateCategory(category);
        } catch (Exception ex) {
            // Failures are only logged. The in-memory flag may already be true even if
            // updateCategory threw.
            ErrorLogger.log(ex);
        }
    }
}
