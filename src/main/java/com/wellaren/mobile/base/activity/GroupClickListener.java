/*
 * Turns a tap on a category header into opening SourceItemActivity for that category, instead of
 * expanding or collapsing the group.
 */
package com.wellaren.mobile.base.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;

import com.wellaren.mobile.activity.SourceItemActivity;
import com.wellaren.mobile.data.Category;

final class GroupClickListener implements ExpandableListView.OnGroupClickListener {
    private BaseFeedActivity activity;

    GroupClickListener(BaseFeedActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onGroupClick(ExpandableListView parent, View view, int position, long id) {
        Category category = (Category) this.activity.categories.get(position);
        // Categories with a negative id open nothing. Otherwise the category is stored on the
        // shared app context and its id is sent as the "category_id" extra.
        if (category.getCategoryId().longValue() >= 0) {
            this.activity.appContext.selectedCategory = category;
            Intent intent = new Intent(this.activity, SourceItemActivity.class);
            intent.putExtra("category_id", category.getCategoryId());
            // The reply reaches the activity's onActivityResult under request code 6.
            this.activity.startActivityForResult(intent, 6);
        }
        // Returning true marks the click as handled, so the list never toggles the group itself,
        // even for negative-id categories.
        return true;
    }
}
