/*
 * Reads the item id and the image name from the intent and decodes the named file from fileStorage
 * into the image view when it exists. The id and name stay in fields, and the open button starts
 * ImageShareTask with the activity.
 */
package com.wellaren.mobile.activity;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.wellaren.mobile.context.ApplicationContext;
import com.wellaren.mobile.util.ErrorLogger;
import com.meecel.feedreader.RssDemonWhiteAd.R;

/**
 * Shows one cached image of an item ("feedItemId", "imageName"). Its open button hands the item's
 * images to an image viewer through ImageShareTask.
 */
public class ImageViewerActivity extends Activity {
	ApplicationContext appContext;
	long feedItemId;
	String imageName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		appContext = (ApplicationContext) getApplication();
		appContext.themeManager.applyTheme(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_viewer);
		// -1 when the extra is missing.
		feedItemId = getIntent().getLongExtra("feedItemId", -1);
		imageName = getIntent().getStringExtra("imageName");
		try {
			// A missing name or file leaves the view empty; storage or decoding errors are only
			// logged.
			if (imageName != null && appContext.fileStorage.exists(imageName)) {
				((ImageView) findViewById(R.id.imageviewer_image)).setImageBitmap(BitmapFactory
						.decodeFile(appContext.fileStorage.getFile(imageName).getPath()));
			}
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
		findViewById(R.id.imageviewer_open).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The task receives the whole activity.
				new ImageShareTask(ImageViewerActivity.this).execute();
			}
		});
	}
}
