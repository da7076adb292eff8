/*
 * Copies the category id of the chosen spinner row into the property activity's
 * selectedCategoryId, looking it up by position in activity.categories, so that list must match
 * the spinner's row order; clearing the selection keeps the last id.
 */
package com.wellaren.mobile.activity;

import android.view.View;
import android.widget.AdapterView;

import com.wellaren.mobile.data.Category;

final class CategorySpinnerItemSelectedListener implements AdapterView.OnItemSelectedListener {
    private ManageSourcePropertyActivity activity;

    CategorySpinnerItemSelectedListener(ManageSourcePropertyActivity con) {
        this.activity = con;
    }

    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        Category category = (Category) activity.categories.get(position);
        activity.selectedCategoryId = category.getCategoryId();
    }

    public void onNothingSelected(AdapterView<?> parent) {
    }
}
