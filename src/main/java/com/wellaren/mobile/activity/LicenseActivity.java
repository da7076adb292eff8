/*
 * Applies the theme, then sets the status text to one of two strings, depending on
 * licenseManager.isPremium().
 */
package com.wellaren.mobile.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.wellaren.mobile.context.ApplicationContext;
import com.meecel.feedreader.RssDemonWhiteAd.R;

/**
 * Shows whether the pro licence is installed.
 */
public class LicenseActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ApplicationContext appContext = (ApplicationContext) getApplicationContext();
		appContext.themeManager.applyTheme(this);
		// super.onCreate follows the theme, so the window is built with it.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.license);
		((TextView) findViewById(R.id.license_status)).setText(
				appContext.licenseManager.isPremium() ? R.string.license_present : R.string.license_absent);
	}
}
