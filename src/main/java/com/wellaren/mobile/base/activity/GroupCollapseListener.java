/*
 * Persists a category's collapsed state when its group in the expandable list collapses.
 */
package com.wellaren.mobile.base.activity;

import android.widget.ExpandableListView;

import com.wellaren.mobile.data.Category;
import com.wellaren.mobile.util.ErrorLogger;

final class GroupCollapseListener implements ExpandableListView.OnGroupCollapseListener {
    private BaseFeedActivity activity;

    GroupCollapseListener(BaseFeedActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onGroupCollapse(int position) {
        try {
            Category category = (Category) this.activity.categories.get(position);
            // An already-collapsed category returns early, so no database write happens when the
            // reported collapse matches the stored flag.
            if (!category.getIsExpand()) return;
            category.setIsExpand(false);
            this.activity.appContext.dataManager.updateCategory(category);
        } catch (Exception ex) {
            // Bad positions and update failures are only logged. The in-memory flag may already be
            // false when updateCategory fails.
            ErrorLogger.log(ex);
        }
    }
}
