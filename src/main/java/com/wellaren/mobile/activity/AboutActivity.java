/*
 * Applies the app theme, then fills the version line from the package manager's versionName; if
 * the package is not found, the error is only logged and the line keeps the layout's text.
 */
package com.wellaren.mobile.activity;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.wellaren.mobile.context.ApplicationContext;
import com.wellaren.mobile.util.ErrorLogger;
import com.meecel.feedreader.RssDemonWhiteAd.R;

/**
 * Shows the app name and its version.
 */
public class AboutActivity extends Activity {
	public static String keyPart = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		((ApplicationContext) getApplicationContext()).themeManager.applyTheme(this);
		// The theme is applied before super.onCreate so the window is built with it.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		try {
			// Flag 0 asks for no extra package details; only versionName is read.
			String version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			((TextView) findViewById(R.id.about_version)).setText(getString(R.string.about_version, version));
		} catch (PackageManager.NameNotFoundException e) {
			ErrorLogger.log(e);
		}
	}
}
