/*
 * Deletes a category after the dialog is confirmed, unless its id is 0 or -1; for those ids a deny
 * toast is shown whichever button was pressed. On the positive button the category is removed from
 * the data store, then from the activity's in-memory categories list, and the feeds are reloaded.
 */
package com.wellaren.mobile.base.activity;

import android.content.DialogInterface;
import android.widget.Toast;

import com.wellaren.mobile.data.Category;
import com.meecel.feedreader.RssDemonWhiteAd.R;

final class DeleteCategoryDialogListener implements DialogInterface.OnClickListener {
	private BaseFeedActivity activity;
	private final Category category;

	DeleteCategoryDialogListener(BaseFeedActivity activity, Category category) {
		this.activity = activity;
		this.category = category;
	}

	@Override
	public final void onClick(DialogInterface dialog, int buttonId) {
		if (this.category.getCategoryId() == 0 || this.category.getCategoryId() == -1) {
			Toast.makeText(activity.getApplicationContext(),
					activity.getApplicationContext().getResources().getString(R.string.deny_delete_default_category),
					Toast.LENGTH_LONG).show();
		} else {
			switch (buttonId) {
			case DialogInterface.BUTTON_POSITIVE:
				activity.appContext.dataManager.deleteCategory(category);
				activity.categories.remove(category);
				activity.reloadFeeds();
				break;
			}
		}
	}
}
