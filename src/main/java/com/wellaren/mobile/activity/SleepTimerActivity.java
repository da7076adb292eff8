/*
 * Builds its list in code from the MINUTES table, with no layout file; the row index links the
 * label shown to the minutes applied.
 */
package com.wellaren.mobile.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.meecel.feedreader.RssDemonWhiteAd.R;
import com.wellaren.mobile.context.ApplicationContext;

/** Lists sleep times; a pick sets the player's sleep timer to that many minutes and closes. */
public class SleepTimerActivity extends Activity implements AdapterView.OnItemClickListener {
	/**
	 * Row order follows this array, so position 3 gives 30 minutes in both the label and
	 * setSleepTimer.
	 */
	static final int[] MINUTES = { 5, 10, 15, 30, 45, 60, 90, 120 };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		((ApplicationContext) getApplicationContext()).themeManager.applyTheme(this);
		super.onCreate(savedInstanceState);
		setTitle(R.string.sleep_timer);
		String[] entries = new String[MINUTES.length];
		for (int i = 0; i < MINUTES.length; i++)
			entries[i] = getString(R.string.sleep_timer_minutes, MINUTES[i]);
		ListView listView = new ListView(this);
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, entries));
		listView.setOnItemClickListener(this);
		setContentView(listView);
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		((ApplicationContext) getApplicationContext()).playerManager.setSleepTimer(true, MINUTES[position]);
		Toast.makeText(this, getString(R.string.sleep_timer_set, MINUTES[position]), Toast.LENGTH_LONG).show();
		// RESULT_OK tells the caller a timer was set; backing out instead leaves the default
		// cancelled result.
		setResult(RESULT_OK);
		finish();
	}
}
