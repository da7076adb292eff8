/*
 * Turns a dialog button press into a background delete: the listener keeps the screen and the
 * category it was built with and, on the positive button, hands both to a new DeleteCategoryTask.
 * Any other button does nothing.
 */
package com.wellaren.mobile.base.activity;

import android.content.DialogInterface;

import com.wellaren.mobile.data.Category;

/**
 * Answers the delete-category confirmation dialog; only the positive button starts deletion.
 */
final class DeleteCategoryInBackgroundListener implements DialogInterface.OnClickListener {
    private BaseFeedActivity activity;
    private final Category category;

    DeleteCategoryInBackgroundListener(BaseFeedActivity activity, final Category category) {
        this.activity = activity;

        this.category = category;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                // DeleteCategoryTask reads the category as element 0 of its params.
                new DeleteCategoryTask(this.activity).execute(new Category[]{category});
                break;
        }
    }
}
