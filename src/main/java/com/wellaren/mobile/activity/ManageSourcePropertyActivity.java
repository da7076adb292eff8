/*
 * Builds a form from the intent extras, the stored categories and the feed types, keeps the two
 * spinner choices in fields, and on save writes one Feed through the data manager. onCreate sets
 * feed when the link extra matches a stored feed. onClick reuses that object, so an edit changes
 * the same record even if the link text was changed; otherwise it looks up the typed link before
 * creating a new feed. A successful save ends the screen with RESULT_OK, and a failure keeps it
 * open.
 */
package com.wellaren.mobile.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.wellaren.mobile.context.ApplicationContext;
import com.wellaren.mobile.data.Category;
import com.wellaren.mobile.data.Feed;
import com.wellaren.mobile.data.Feed.FeedTypeEnum;
import com.wellaren.mobile.util.ErrorLogger;
import com.meecel.feedreader.RssDemonWhiteAd.R;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Adds a feed by its URL, or edits the stored feed whose link comes in the "link" extra: link,
 * title, category and feed format (the source spinner; its first entry lets the update find the
 * format).
 */
public class ManageSourcePropertyActivity extends Activity implements View.OnClickListener {
	ApplicationContext appContext;
	/**
	 * Only categories with an id of zero or more, in the same order as the names in the category
	 * spinner, so a spinner position indexes this list.
	 */
	List categories;
	/**
	 * Category saved with the feed; 0 until the edited feed's category is found or another value
	 * is set.
	 */
	Long selectedCategoryId = 0L;
	ArrayAdapter sourceSpinnerAdapter;
	/**
	 * Name of a FeedTypeEnum constant, or null; null saves no feed type.
	 */
	String selectedSource;
	/**
	 * The stored feed being edited; null when the link extra matches no stored feed.
	 */
	private Feed feed;
	private EditText linkText;
	private EditText titleText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		appContext = (ApplicationContext) getApplicationContext();
		appContext.themeManager.applyTheme(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.managesource_property);
		setTitle(R.string.feed_url);
		linkText = (EditText) findViewById(R.id.managesource_property_link);
		titleText = (EditText) findViewById(R.id.managesource_property_title);
		String link = getIntent().getStringExtra("link");
		feed = findFeed(link);
		linkText.setText(link);
		titleText.setText(getIntent().getStringExtra("title"));

		// The special-feeds category (-1) holds no stored feeds.
		categories = new ArrayList();
		List<String> names = new ArrayList<String>();
		int categoryPosition = 0;
		for (Category category : appContext.dataManager.getCategories()) {
			if (category.getCategoryId() >= 0) {
				if (feed != null && feed.getCategoryId() == category.getCategoryId()) {
					// Read before add, so size() is the index this category is about to take; e.g.
					// the third kept category gets position 2.
					categoryPosition = categories.size();
					selectedCategoryId = category.getCategoryId();
				}
				categories.add(category);
				names.add(category.getName());
			}
		}
		Spinner categorySpinner = (Spinner) findViewById(R.id.managesource_property_category);
		categorySpinner.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, names));
		categorySpinner.setSelection(categoryPosition);
		categorySpinner.setOnItemSelectedListener(new CategorySpinnerItemSelectedListener(this));

		sourceSpinnerAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item);
		sourceSpinnerAdapter.add(getString(R.string.managesource_auto));
		for (FeedTypeEnum type : FeedTypeEnum.values()) {
			sourceSpinnerAdapter.add(type.name());
		}
		Spinner sourceSpinner = (Spinner) findViewById(R.id.managesource_property_source);
		sourceSpinner.setAdapter(sourceSpinnerAdapter);
		if (feed != null && feed.getFeedType() != null) {
			selectedSource = feed.getFeedType().name();
			// Position 0 holds the automatic entry added first, so each type sits one past its
			// ordinal: the type with ordinal 0 is at position 1.
			sourceSpinner.setSelection(feed.getFeedType().ordinal() + 1);
		}
		sourceSpinner.setOnItemSelectedListener(new SourceSpinnerItemSelectedListener(this));

		findViewById(R.id.managesource_property_save).setOnClickListener(this);
	}

	private Feed findFeed(String link) {
		for (Feed stored : appContext.dataManager.getFeeds()) {
			// Exact, case-sensitive match; a null link matches nothing and the method returns
			// null.
			if (stored.getLink().equals(link)) {
				return stored;
			}
		}
		return null;
	}

	/**
	 * Saves the feed: the edited one, else the stored one with that link, else a new one. An empty
	 * link is refused; an empty title is replaced by the link.
	 */
	@Override
	public void onClick(View v) {
		String link = linkText.getText().toString().trim();
		String title = titleText.getText().toString().trim();
		if (link.length() == 0) {
			Toast.makeText(this, R.string.managesource_empty_link, Toast.LENGTH_LONG).show();
			return;
		}
		try {
			if (feed == null) {
				// A new link equal to a stored feed's link updates that feed instead of adding a
				// second one.
				feed = findFeed(link);
			}
			if (feed == null) {
				feed = new Feed();
				// Fresh feeds start with article and enclosure downloads off and get a random
				// cache GUID.
				feed.setIsDownloadNewArticle(Boolean.valueOf(false));
				feed.setIsDownloadNewEnclosure(Boolean.valueOf(false));
				feed.setCacheGuid(UUID.randomUUID().toString());
			}
			feed.setLink(link);
			feed.setTitle(title.length() > 0 ? title : link);
			feed.setCategoryId(selectedCategoryId);
			FeedTypeEnum feedType = null;
			// Checks every constant name; no match, as for the automatic entry, leaves feedType
			// null.
			for (FeedTypeEnum type : FeedTypeEnum.values()) {
				if (type.name().equals(selectedSource)) {
					feedType = type;
				}
			}
			feed.setFeedType(feedType);
			appContext.dataManager.saveFeed(feed);
			setResult(RESULT_OK);
			finish();
		} catch (Exception ex) {
			ErrorLogger.log(ex);
			Toast.makeText(this, R.string.standard_error_message, Toast.LENGTH_LONG).show();
		}
	}
}
