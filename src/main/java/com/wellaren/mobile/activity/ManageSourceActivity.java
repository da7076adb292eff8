/*
 * Shows the stored subscriptions from FeedProviderList in a multiple-choice list, reloading them
 * on each resume and after every background task. A row click stores the new check state on its
 * FeedImport and starts ManageSourceUpdateTask; a long press opens the property screen with the
 * feed's link and title. The add dialog maps the chosen provider to the property screen, the
 * search screen or an OPML prompt that starts OpmlImportTask. Tasks report through the counted
 * progress methods, and each hide also sets the result to OK and reloads the list.
 */
package com.wellaren.mobile.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.wellaren.mobile.context.ApplicationContext;
import com.wellaren.mobile.manager.FeedProviderList;
import com.wellaren.mobile.model.FeedImport;
import com.wellaren.mobile.util.ErrorLogger;
import com.meecel.feedreader.RssDemonWhiteAd.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The subscription list: one check box per feed, unchecking unsubscribes. The add button offers
 * the config's providers (feed URL, search, OPML import); a long press edits a feed.
 */
public class ManageSourceActivity extends Activity {
	ApplicationContext appContext;
	/**
	 * Built once in onCreate; both the subscription rows and the provider names come from it.
	 */
	FeedProviderList providerList;
	/**
	 * FeedImport items in row order: row i of listView is item i.
	 */
	List subscriptionItems;
	ListView listView;
	EditText opmlLocationText;
	private int progressCount = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		appContext = (ApplicationContext) getApplicationContext();
		appContext.themeManager.applyTheme(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.managesource);
		setTitle(R.string.managesource_title);
		providerList = new FeedProviderList(this);

		listView = (ListView) findViewById(R.id.managesource_list);
		listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		// The list has already toggled the row's check when the click arrives.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				FeedImport item = (FeedImport) subscriptionItems.get(position);
				// Reads the row's new state instead of flipping the field, so the item always
				// matches the row.
				item.isSubscribed = listView.isItemChecked(position);
				// The update task gets the activity and the changed item.
				new ManageSourceUpdateTask(ManageSourceActivity.this, item).execute();
			}
		});
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				FeedImport item = (FeedImport) subscriptionItems.get(position);
				Intent intent = new Intent(ManageSourceActivity.this, ManageSourcePropertyActivity.class);
				intent.putExtra("link", item.link);
				intent.putExtra("title", item.title);
				startActivity(intent);
				return true;
			}
		});
		findViewById(R.id.managesource_add).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showProviders();
			}
		});
		// Records a view of this screen under the config's tracking code.
		appContext.analytics.trackView(getPackageName(), appContext.config.getGoogleAnalyticUaCode(), "ManageSourceActivity");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloaded on each resume, so edits from the property or search screens show on return.
		loadSubscriptions();
	}

	/**
	 * Rebuilds the list from the stored feeds, so it shows what was saved on other screens. A feed
	 * unchecked on this screen keeps its row, unchecked, so that it can be checked again.
	 */
	final void loadSubscriptions() {
		try {
			// The list from the last load, including unchecks made since; null on the first load.
			List previous = subscriptionItems;
			subscriptionItems = providerList.getSubscriptionItems();
			Set<String> links = new HashSet<String>();
			for (Object object : subscriptionItems) {
				links.add(((FeedImport) object).link);
			}
			for (int i = 0; previous != null && i < previous.size(); i++) {
				FeedImport item = (FeedImport) previous.get(i);
				// Only an unsubscribed item that is no longer stored is carried over, so no row
				// appears twice.
				if (!item.isSubscribed && !links.contains(item.link)) {
					// It goes back at its old index, capped at the list's end, e.g. old index 5 in
					// a 3-row list lands at 3.
					subscriptionItems.add(Math.min(i, subscriptionItems.size()), item);
				}
			}
			List<String> titles = new ArrayList<String>();
			for (Object object : subscriptionItems) {
				FeedImport item = (FeedImport) object;
				// An empty or missing title falls back to the link.
				titles.add(item.title != null && item.title.length() > 0 ? item.title : item.link);
			}
			listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, titles));
			for (int i = 0; i < subscriptionItems.size(); i++) {
				// Checks are set after setAdapter, which resets the list's checked states.
				listView.setItemChecked(i, ((FeedImport) subscriptionItems.get(i)).isSubscribed);
			}
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
	}

	private void showProviders() {
		List names = providerList.getProviderNames();
		new AlertDialog.Builder(this).setTitle(R.string.managesource_add)
				.setItems((String[]) names.toArray(new String[names.size()]), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						openProvider(providerList.getProviderName(which));
					}
				}).show();
	}

	private void openProvider(String code) {
		// A code matching none of the three providers does nothing.
		if (FeedProviderList.URL_PROVIDER.equals(code)) {
			startActivity(new Intent(this, ManageSourcePropertyActivity.class));
		} else if (FeedProviderList.SEARCH_PROVIDER.equals(code)) {
			startActivity(new Intent(this, ManageSourceSearchActivity.class));
		} else if (FeedProviderList.OPML_PROVIDER.equals(code)) {
			// Kept in a field so the OK handler can read the typed location.
			opmlLocationText = new EditText(this);
			opmlLocationText.setHint(R.string.managesource_opml_hint);
			new AlertDialog.Builder(this).setTitle(R.string.opml).setView(opmlLocationText)
					.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// The location is trimmed, so input of spaces alone counts as empty.
							importOpml(opmlLocationText.getText().toString().trim());
						}
					}).setNegativeButton(R.string.cancel, null).show();
		}
	}

	private void importOpml(String location) {
		if (location.length() == 0) {
			Toast.makeText(this, R.string.managesource_empty_location, Toast.LENGTH_LONG).show();
			return;
		}
		new OpmlImportTask(this, location).execute();
	}

	final void showBackgroundProgress() {
		progressCount++;
		findViewById(R.id.managesource_progress).setVisibility(View.VISIBLE);
	}

	/**
	 * Ends one task: the list shows the stored state again, and the feed list that opened this
	 * screen is told to reload.
	 */
	final void hideBackgroundProgress() {
		// The bar hides only on the call that takes the count to zero; an unmatched call leaves
		// the count at zero.
		if (progressCount > 0 && --progressCount == 0) {
			findViewById(R.id.managesource_progress).setVisibility(View.GONE);
		}
		// Every finished task sets the result to OK and reloads, whatever its outcome.
		setResult(RESULT_OK);
		loadSubscriptions();
	}
}
