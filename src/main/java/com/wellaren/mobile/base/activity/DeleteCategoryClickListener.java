/*
 * Dialog click handler that holds one category; on the positive button it runs a SaveCategoryTask
 * with that category as the single element of its argument array, and it ignores other buttons.
 */
package com.wellaren.mobile.base.activity;

import android.content.DialogInterface;

import com.wellaren.mobile.data.Category;

final class DeleteCategoryClickListener implements DialogInterface.OnClickListener {
	private BaseFeedActivity activity;
	private final Category category;

	DeleteCategoryClickListener(BaseFeedActivity activity, Category category) {
		this.activity = activity;
		this.category = category;
	}

	@Override
	public final void onClick(DialogInterface dialog, int buttonId) {

		switch (buttonId) {
		case DialogInterface.BUTTON_POSITIVE:
			new SaveCategoryTask(activity).execute(new Category[]{category});		
			break;
		}
	}
}
