/*
 * An update runs on the calling thread as a fixed sequence of stages, and once cancelled is set
 * every later stage is skipped. The first two stages fan their work out to a fresh three-thread
 * pool and block until it drains. The package-visible callbacks applyFeed, processFeedItems and
 * onThumbnailCached synchronize on this manager, so pool threads calling them run one at a time.
 * The counters are atomic and progressListener and the flags are volatile so that pool threads can
 * share them. A wake lock and applicationContext.runningUpdates bracket the whole run and are
 * released in finally, even on failure.
 */
package com.wellaren.mobile.manager;

import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.wellaren.mobile.context.ApplicationContext;
import com.wellaren.mobile.data.Feed;
import com.wellaren.mobile.data.FeedItem;
import com.wellaren.mobile.data.FeedItem.ArticleStatusEnum;
import com.wellaren.mobile.data.FeedItem.EnclosureStatusEnum;
import com.wellaren.mobile.data.FileCache;
import com.wellaren.mobile.data.FileCache.DownloadStatusEnum;
import com.wellaren.mobile.data.FileCache.FileTypeEnum;
import com.wellaren.mobile.model.DownloadRequest;
import com.wellaren.mobile.model.DownloadResult;
import com.wellaren.mobile.util.ErrorLogger;
import com.wellaren.mobile.util.StreamUtils;
import com.wellaren.mobile.util.UrlUtils;
import com.meecel.feedreader.RssDemonWhiteAd.R;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Updates feeds (appContext.updateManager). An update runs as a BackgroundUpdateTask: every feed
 * is loaded by a FeedUpdateRunnable on a small thread pool, new items are stored with FileCache
 * rows for their thumbnails and images, then the pending files are fetched by
 * ImageDownloadRunnables, then the pending articles and podcasts are downloaded. A progress
 * notification shows while it runs; each changed feed is announced (DataManager's broadcast of
 * appContext.uiBroadcastAction carrying "feedid").
 */
public class FeedSyncManager {
	/**
	 * Size of each stage's pool, so at most three feed or image loads run at once.
	 */
	private static final int THREADS = 3;
	private static final Pattern IMAGE_PATTERN = Pattern.compile("<img[^>]+src\\s*=\\s*[\"']([^\"']+)[\"']",
			Pattern.CASE_INSENSITIVE);

	final ApplicationContext applicationContext;
	/**
	 * One flag shared by all runs: a new updateFeed or updateAll call clears it, and that also
	 * un-cancels any update still running.
	 */
	volatile boolean cancelled = false;
	final AtomicInteger failedCount = new AtomicInteger();
	final AtomicInteger completedCount = new AtomicInteger();
	final AtomicInteger totalCount = new AtomicInteger();
	volatile ProgressNotificationManager progressListener;
	/**
	 * Reset at the start of each run and set by onFileCached, so the lists are told to reload at
	 * most once after the image stage.
	 */
	private volatile boolean filesCached = false;

	public FeedSyncManager(ApplicationContext applicationContext) {
		this.applicationContext = applicationContext;
	}

	public void updateFeed(long feedId, boolean forceRefresh) {
		cancelled = false;
		// Clears a previous stop request before the task is created.
		new BackgroundUpdateTask(this, Long.valueOf(feedId), false, false, forceRefresh).execute();
	}

	public void updateAll(boolean clearFirst, boolean refreshFirst, boolean forceRefresh) {
		cancelled = false;
		new BackgroundUpdateTask(this, null, clearFirst, refreshFirst, forceRefresh).execute();
	}

	/** Queued feed and image loads return at once; the later steps are skipped. */
	public void stopUpdate() {
		cancelled = true;
	}

	void refreshFeeds() throws Exception {
		applicationContext.dataManager.refreshAll();
	}

	/**
	 * Updates one feed, or every feed when feedId is null. The HTTP validators and StreamHash of
	 * each feed are honoured either way; forceRefresh is the caller's request to update now.
	 */
	void updateFeeds(Long feedId, boolean forceRefresh) throws Exception {
		// Counted before anything else, so runningUpdates stays above zero for the whole run,
		// including the cleanup in finally.
		applicationContext.runningUpdates.incrementAndGet();
		// May be null when the lock could not be taken; the update still runs.
		PowerManager.WakeLock wakeLock = acquireWakeLock();
		try {
			failedCount.set(0);
			filesCached = false;
			List<Runnable> tasks = new ArrayList<Runnable>();
			for (Feed feed : applicationContext.dataManager.getFeeds()) {
				// A null feedId matches every feed; otherwise only the feed with an equal id is
				// queued.
				if (feedId == null || feedId.equals(feed.getFeedId())) {
					tasks.add(new FeedUpdateRunnable(this, applicationContext, feed));
				}
			}
			// Blocks until every feed load has finished.
			runAll(tasks);

			if (!cancelled) {
				tasks.clear();
				// Picks up every FileCache row still Pending, including rows left over from
				// earlier runs, not only those added by this one.
				for (FileCache fileCache : dataManager().databaseHelper.getFileCacheDao().queryForEq("DownloadStatus",
						DownloadStatusEnum.Pending)) {
					tasks.add(new ImageDownloadRunnable(this, applicationContext, fileCache));
				}
				runAll(tasks);
				if (filesCached) {
					broadcast();
				}
			}
			if (!cancelled) {
				downloadArticles();
			}
			if (!cancelled) {
				downloadEnclosures();
			}
		} finally {
			// Removes the last stage's notification even when a stage threw.
			if (progressListener != null) {
				progressListener.cancel();
				progressListener = null;
			}
			if (wakeLock != null) {
				wakeLock.release();
			}
			applicationContext.runningUpdates.decrementAndGet();
		}
	}

	/** Runs the tasks on the pool with a progress notification over them, and waits. */
	private void runAll(List<Runnable> tasks) throws InterruptedException {
		// With nothing to run, the counters and the current notification are left as they are.
		if (tasks.isEmpty()) {
			return;
		}
		totalCount.set(tasks.size());
		completedCount.set(0);
		if (progressListener != null) {
			progressListener.cancel();
		}
		// Each stage replaces the previous notification, and its size is this stage's task count.
		progressListener = new ProgressNotificationManager(applicationContext, tasks.size(),
				applicationContext.getString(R.string.app_name));
		ExecutorService pool = Executors.newFixedThreadPool(THREADS);
		for (Runnable task : tasks) {
			pool.execute(task);
		}
		// shutdown accepts no new tasks but lets the queued ones run. If the one-hour wait runs
		// out, the method returns anyway and leftover tasks keep running.
		pool.shutdown();
		pool.awaitTermination(1, TimeUnit.HOURS);
	}

	/**
	 * Writes the loaded feed's header (date, validators; the type when the load detected it; the
	 * title where none, or only the link, is stored) onto the stored row with its id. False when
	 * there is no such row.
	 */
	synchronized boolean applyFeed(Feed parsed) throws SQLException {
		Dao<Feed, Long> feedDao = dataManager().databaseHelper.getFeedDao();
		Feed stored = feedDao.queryForId(parsed.getFeedId());
		if (stored == null) {
			return false;
		}
		UpdateBuilder<Feed, Long> update = feedDao.updateBuilder();
		String title = stored.getTitle();
		if (title == null || title.trim().length() == 0 || title.equals(stored.getLink()) && parsed.getTitle() != null) {
			update.updateColumnValue("Title", new SelectArg(parsed.getTitle()));
		}
		// PubDate and the three validators are always overwritten, so a load without an ETag
		// clears the stored one.
		update.updateColumnValue("PubDate", parsed.getPubDate());
		if (parsed.getFeedType() != null) {
			update.updateColumnValue("FeedType", parsed.getFeedType());
		}
		update.updateColumnValue("StreamHash", new SelectArg(parsed.getStreamHash()));
		update.updateColumnValue("HTTPLastModified", new SelectArg(parsed.getHttpLastModified()));
		update.updateColumnValue("HTTPETag", new SelectArg(parsed.getHttpETag()));
		update.where().idEq(parsed.getFeedId());
		return update.update() > 0;
	}

	/**
	 * Stores the loaded items whose Guid the feed has not stored yet (deleted items keep their
	 * row, so they stay out), marks their article and podcast for download when the feed asks
	 * for it, and adds a FileCache row for the thumbnail and each image of the description.
	 */
	synchronized void processFeedItems(final Feed parsed) throws SQLException {
		final DataManager dataManager = dataManager();
		final Feed stored = dataManager.databaseHelper.getFeedDao().queryForId(parsed.getFeedId());
		if (stored == null) {
			return;
		}
		final Dao<FeedItem, Long> itemDao = dataManager.databaseHelper.getFeedItemDao();
		final Set<String> guids = new HashSet<String>();
		// The set is seeded with every Guid already stored for this feed, before the transaction
		// starts.
		for (String[] row : itemDao.queryRaw("SELECT Guid FROM FeedItem WHERE FeedId = ?",
				String.valueOf(stored.getFeedId()))) {
			guids.add(row[0]);
		}
		inTransaction(new Callable<Void>() {
			@Override
			public Void call() throws Exception {
				List<FeedItem> cachedThumbnails = new ArrayList<FeedItem>();
				for (FeedItem item : parsed.getFeedItems()) {
					// add returns false both for a stored Guid and for a repeat within the same
					// load, so only the first item with a given Guid is created.
					if (!guids.add(item.getGuid())) {
						continue;
					}
					String thumbnailLink = item.getThumbnail();
					// The remote thumbnail link is never stored on the item; the field is set
					// later only to a cache name.
					item.setThumbnail(null);
					item.setFeed(stored);
					// The random CacheGuid links this item to its FileCache rows.
					item.setCacheGuid(UUID.randomUUID().toString());
					// A null flag on the feed counts as false.
					item.setArticleStatus(Boolean.TRUE.equals(stored.getIsDownloadNewArticle())
							? ArticleStatusEnum.DownloadPending : ArticleStatusEnum.None);
					item.setEnclosureStatus(item.getEnclosureLink() != null
							&& Boolean.TRUE.equals(stored.getIsDownloadNewEnclosure())
							? EnclosureStatusEnum.DownloadPending : EnclosureStatusEnum.None);
					// Created before any thumbnail name is set, so the name set below exists only
					// on the object passed to SaveAllThumbnailsCallable.
					itemDao.create(item);
					if (thumbnailLink != null) {
						addFileCache(item, thumbnailLink, FileTypeEnum.Thumbnail);
						if (applicationContext.fileStorage.exists(UrlUtils.toCacheName(thumbnailLink))) {
							item.setThumbnail(UrlUtils.toCacheName(thumbnailLink));
							cachedThumbnails.add(item);
						}
					}
					if (item.getDescription() != null) {
						Matcher images = IMAGE_PATTERN.matcher(item.getDescription());
						while (images.find()) {
							// Only absolute http or https links are queued; relative and data URIs
							// are skipped.
							if (images.group(1).startsWith("http")) {
								addFileCache(item, images.group(1), FileTypeEnum.Image);
							}
						}
					}
				}
				// Thumbnails already on file are set now: no download will announce them
				new SaveAllThumbnailsCallable(dataManager, cachedThumbnails).call();
				return null;
			}
		});
	}

	/**
	 * A link that appears twice in a description gets two rows with the same cache name. Every row
	 * starts Pending with zero attempts.
	 */
	private void addFileCache(FeedItem item, String link, FileTypeEnum type) throws SQLException {
		FileCache fileCache = new FileCache();
		fileCache.setCacheGuid(item.getCacheGuid());
		fileCache.setFileLink(link);
		fileCache.setFileCacheName(UrlUtils.toCacheName(link));
		fileCache.setFileType(type);
		fileCache.setDownloadStatus(DownloadStatusEnum.Pending);
		fileCache.setDownloadAttempt(Integer.valueOf(0));
		dataManager().databaseHelper.getFileCacheDao().create(fileCache);
	}

	/** Recounts the feed after its new items; DataManager tells the screens. */
	void onFeedUpdated(Long feedId) throws SQLException {
		dataManager().updateFeedCounts(feedId);
	}

	void onFileCached(String fileCacheName) {
		// The name is not used; the call only records that something was cached during this run.
		filesCached = true;
	}

	/** Gives the items whose thumbnail this file is their Thumbnail. */
	synchronized void onThumbnailCached(String fileCacheName) throws SQLException {
		DataManager dataManager = dataManager();
		// Every item whose Thumbnail row names this file gets it, so items sharing one thumbnail
		// are all updated, each in its own transaction.
		for (FileCache fileCache : dataManager.databaseHelper.getFileCacheDao().queryBuilder().where()
				.eq("FileCacheName", new SelectArg(fileCacheName)).and().eq("FileType", FileTypeEnum.Thumbnail).query()) {
			for (FeedItem item : dataManager.databaseHelper.getFeedItemDao().queryForEq("CacheGuid",
					new SelectArg(fileCache.getCacheGuid()))) {
				inTransaction(new SetThumbnailCallable(dataManager, fileCacheName, item.getFeedItemId()));
			}
		}
	}

	/** Saves the page at the link of each item whose article is pending, and announces its feed. */
	private void downloadArticles() throws SQLException {
		DataManager dataManager = dataManager();
		Set<Long> downloadedFeedIds = new HashSet<Long>();
		// Covers pending, non-deleted items of every feed, not only the feed just updated.
		for (FeedItem item : dataManager.databaseHelper.getFeedItemDao().queryBuilder().where()
				.eq("ArticleStatus", ArticleStatusEnum.DownloadPending).and().eq("IsDeleted", false).query()) {
			if (cancelled) {
				break;
			}
			DownloadResult result = null;
			try {
				result = download(item.getLink());
				if (DownloadUtils.isSuccessful(result)) {
					StringBuilder article = StreamUtils.readAll(result.body,
							result.charset != null ? result.charset : "UTF-8");
					if (article != null) {
						inTransaction(new SaveArticleTask(dataManager, article.toString(), item));
						// The set means a feed with several new articles is recounted once.
						downloadedFeedIds.add(item.getFeed().getFeedId());
					}
				}
			} catch (Exception ex) {
				// A failure on one item is logged and the loop goes on; no status is written for
				// that item here.
				ErrorLogger.log(ex);
			} finally {
				// Closes the body and deletes the temporary file whatever happened.
				DownloadUtils.close(result);
			}
		}
		announceFeeds(downloadedFeedIds);
	}

	/**
	 * Downloads each pending podcast into the file store, marks it DownloadCompleted and announces
	 * its feed. With "podcasts over Wi-Fi only" on, nothing is downloaded off Wi-Fi.
	 */
	private void downloadEnclosures() throws SQLException {
		if (applicationContext.settings.isWifiOnlyPodcast() && !ApplicationContext.isNetworkAvailable()) {
			return;
		}
		final DataManager dataManager = dataManager();
		Set<Long> downloadedFeedIds = new HashSet<Long>();
		for (final FeedItem item : dataManager.databaseHelper.getFeedItemDao().queryBuilder().where()
				.eq("EnclosureStatus", EnclosureStatusEnum.DownloadPending).and().isNotNull("EnclosureLink")
				.and().eq("IsDeleted", false).query()) {
			if (cancelled) {
				break;
			}
			DownloadResult result = null;
			try {
				result = download(item.getEnclosureLink());
				// Read before savePodcast moves the file away. The int cast below wraps any length
				// above 2147483647 bytes.
				final long length = result.contentLength;
				if (DownloadUtils.isSuccessful(result)
						&& applicationContext.fileStorage.savePodcast(result.file, item.getEnclosureLinkMD5())) {
					// Length and status are written in one transaction, so they change together.
					inTransaction(new Callable<Void>() {
						@Override
						public Void call() throws Exception {
							new SetEnclosureLengthCallable(dataManager, Integer.valueOf((int) length), item.getFeedItemId())
									.call();
							new SetEnclosureStatusCallable(dataManager, EnclosureStatusEnum.DownloadCompleted,
									item.getFeedItemId()).call();
							return null;
						}
					});
					downloadedFeedIds.add(item.getFeed().getFeedId());
				}
			} catch (Exception ex) {
				ErrorLogger.log(ex);
			} finally {
				DownloadUtils.close(result);
			}
		}
		announceFeeds(downloadedFeedIds);
	}

	/** Recounts and announces, once each, the feeds whose items were downloaded. */
	private void announceFeeds(Set<Long> feedIds) throws SQLException {
		for (Long feedId : feedIds) {
			onFeedUpdated(feedId);
		}
	}

	private DownloadResult download(String link) throws Exception {
		// No validators are set, so every call is a full GET.
		DownloadRequest request = new DownloadRequest();
		request.setUrl(link);
		return applicationContext.networkManager.download(request);
	}

	private DataManager dataManager() {
		return applicationContext.dataManager;
	}

	/** Runs the Callable in a transaction, one writer at a time like DataManager's own writes. */
	@SuppressWarnings("unchecked")
	private <T> T inTransaction(Callable<T> callable) throws SQLException {
		// Callers that already hold this manager's lock take the DataManager lock second; keep
		// that order to avoid deadlock.
		synchronized (dataManager()) {
			return TransactionManager.callInTransaction(dataManager().databaseHelper.getConnectionSource(), callable);
		}
	}

	/** Tells every list to reload (no "feedid"), e.g. to show new thumbnails. */
	private void broadcast() {
		// setPackage limits delivery to receivers in this app.
		applicationContext.sendBroadcast(new Intent(applicationContext.uiBroadcastAction)
				.setPackage(applicationContext.getPackageName()));
	}

	private PowerManager.WakeLock acquireWakeLock() {
		try {
			String tag = applicationContext.config.getWakeLockTag();
			PowerManager.WakeLock wakeLock = ((PowerManager) applicationContext
					.getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
					tag == null || tag.length() == 0 ? "FeedSyncManager" : tag);
			wakeLock.acquire();
			return wakeLock;
		} catch (Exception ex) {
			// Any failure here, such as a missing permission, is logged and yields null, so the
			// update runs without the lock.
			ErrorLogger.log(ex);
			return null;
		}
	}
}
