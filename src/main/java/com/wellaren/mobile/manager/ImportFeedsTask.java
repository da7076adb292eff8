/*
 * Picks one locale from a list of feed imports, then inserts the subscribed feeds of that locale
 * that are not yet stored, creating missing categories by name. The locale is chosen against
 * LocaleManager.defaultLocale in four passes: exact language and country, then language only, then
 * any entry with a blank locale, then the first entry's locale. The sentinel text "NULL" means
 * nothing has been chosen yet between passes. Stored feeds are matched by link and only get their
 * title filled in when it is blank.
 */
package com.wellaren.mobile.manager;

import com.wellaren.mobile.data.Category;
import com.wellaren.mobile.data.Feed;
import com.wellaren.mobile.model.FeedImport;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.Callable;

final class ImportFeedsTask implements Callable<Void> {
	private final List<FeedImport> feedImports;
	private DataManager feedManager;
	
	ImportFeedsTask(DataManager feedManager, List<FeedImport> feedImports) {
		this.feedManager = feedManager;		
		this.feedImports = feedImports;
	}

	@Override
	public Void call() throws SQLException {
		Locale locale = LocaleManager.defaultLocale;
		String deviceLanguage = locale.getLanguage();
		String deviceCountry = locale.getCountry();

		// "NULL" is a sentinel text, distinct from "", which the third pass selects to mean
		// entries with no locale.
		String selectedImportLocale = "NULL";

		// Look for the first language & country match
		for (FeedImport feedImport : feedImports) {
			if (feedImport.locale == null
					|| feedImport.locale.trim().equals(""))
				continue;

			// For example, "en_US" gives language "en" and country "US", while "en" alone leaves
			// country null and is skipped by this pass.
			String[] splitLocales = feedImport.locale.split("_");
			String language = null, country = null;
			if (splitLocales.length > 0) {
				language = splitLocales[0];
			}
			if (splitLocales.length > 1) {
				country = splitLocales[1];
			}

			if (deviceLanguage == null || deviceCountry == null
					|| language == null || country == null)
				continue;

			// The comparison ignores case and surrounding spaces, so "EN_us" matches a device
			// locale of en/US.
			if (deviceLanguage.toLowerCase().trim()
					.equals(language.toLowerCase().trim())
					&& deviceCountry.toLowerCase().trim()
							.equals(country.toLowerCase().trim())) {
				selectedImportLocale = feedImport.locale;
				break;
			}
		}

		// Look for the first language only match
		if (selectedImportLocale != null
				&& selectedImportLocale.equals("NULL")) {
			for (FeedImport feedImport : feedImports) {
				if (feedImport.locale == null
						|| feedImport.locale.trim().equals(""))
					continue;

				String[] splitLocales = feedImport.locale.split("_");
				String language = null;
				if (splitLocales.length > 0) {
					language = splitLocales[0];
				}

				if (deviceLanguage == null || language == null)
					continue;

				if (deviceLanguage.toLowerCase().trim()
						.equals(language.toLowerCase().trim())) {
					selectedImportLocale = feedImport.locale;
					break;
				}
			}
		}

		// Look for an empty locale
		if (selectedImportLocale != null
				&& selectedImportLocale.equals("NULL")) {
			for (FeedImport feedImport : feedImports) {
				if (feedImport.locale == null
						|| feedImport.locale.trim().equals("")) {
					selectedImportLocale = "";
					break;
				}
			}
		}

		// If nothing was found, then use the first language entry
		if (selectedImportLocale != null
				&& selectedImportLocale.equals("NULL")) {
			// This pass is reached only when no entry has a blank locale, so the first entry's
			// locale is non-blank here. An empty list keeps "NULL", and then no import matches
			// below.
			if (feedImports.size() > 0)
				selectedImportLocale = feedImports.get(0).locale;
		}

		Dao<Feed, Long> feedDao = feedManager.databaseHelper
				.getFeedDao();
		List<Feed> feeds = feedDao.queryForAll();
		
		Dao<Category, Long> categoryDao = feedManager.databaseHelper.getCategoryDao();
		List<Category> categories = categoryDao.queryForAll();

		int order = 0;
		for (FeedImport feedImport : feedImports) {
			// Blank or null locales become "" so they equal a selection of "" made by the third
			// pass.
			if (feedImport.locale == null
					|| feedImport.locale.trim().equals(""))
				feedImport.locale = "";

			// Only import feeds of the selected locale
			if (!feedImport.locale.equals(selectedImportLocale))
				continue;

			// Check if existed
			boolean feedExisted = false;
			for (Feed feed : feeds) {
				if (feed.getLink().equals(feedImport.link)) {
					feedExisted = true;
					// Only a missing title is filled in; a stored non-blank title is never
					// overwritten.
					if ((feed.getTitle() == null || 
						feed.getTitle().trim().length() == 0) &&
						feedImport.title != null &&
						feedImport.title.trim().length() > 0 &&
						!feedImport.title.equals(feed.getTitle())) {
						feed.setTitle(feedImport.title);
						feedDao.update(feed);
					}
					break;
				}
			}

			if (!feedExisted && feedImport.isSubscribed) {
				// Get category id
				Category category = null;
				// A blank category name maps to an unsaved placeholder category with id 0.
				if (!feedImport.categoryName.trim().equals(""))
				{
					for (Category catEntry:categories)
					{
						if (catEntry.getName().equals(feedImport.categoryName.trim()))
						{
							category = catEntry;
							break;
						}
					}
				}
				else
				{
					category = new Category();
					category.setCategoryId(Long.valueOf(0));
				}
				// A name not found among the loaded categories is created, expanded, with the next
				// order number. order starts at 0 and rises only when a category is created here.
				// The new category is added to the list so later imports with the same name reuse
				// it.
				if (category == null) {
					category = new Category();
					category.setName(feedImport.categoryName.trim());
					category.setIsExpand(true);
					category.setOrder(order++);
					int i = categoryDao.create(category);
					// If create reports anything other than one row, this import is skipped and no
					// feed is created for it.
					if (i == 1) // expect only one record is added
					{
						categories.add(category);
					}
					else
						continue;
				}

				Feed feed = new Feed();
				feed.setTitle(feedImport.title);
				feed.setLink(feedImport.link);
				feed.setEncoding(feedImport.encoding);
				feed.setCategoryId(category.getCategoryId());
				feed.setIsDownloadNewArticle(feedImport.isDownloadNewArticle);
				feed.setIsDownloadNewEnclosure(feedImport.isDownloadNewEnclosure);
				feed.setCacheGuid(UUID.randomUUID().toString());
				feedDao.create(feed);
			}
		}
		
		return null;
	}
}
