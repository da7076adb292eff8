/*
 * Downloads one cached file on a worker thread and records the outcome on its FileCache entry. A
 * guard skips all work when the shared FeedSyncManager is cancelled, the device is offline, or the
 * wifi-only setting is on and isNetworkAvailable reports false. Each run that passes the guard
 * bumps the attempt count and fetches only files not already in storage. It then sets the download
 * status, persists the entry through the data manager and advances the manager's progress
 * counters.
 */
package com.wellaren.mobile.manager;

import com.wellaren.mobile.context.ApplicationContext;
import com.wellaren.mobile.data.FileCache;
import com.wellaren.mobile.data.FileCache.DownloadStatusEnum;
import com.wellaren.mobile.data.FileCache.FileTypeEnum;
import com.wellaren.mobile.model.DownloadRequest;
import com.wellaren.mobile.model.DownloadResult;
import com.wellaren.mobile.util.ErrorLogger;
import com.wellaren.mobile.util.ProgressFormatter;
import com.wellaren.mobile.util.UrlUtils;
import com.meecel.feedreader.RssDemonWhiteAd.R;

final class ImageDownloadRunnable implements Runnable {
    private final FileCache fileCache;
    private ApplicationContext applicationContext;
    private FeedSyncManager manager;

    ImageDownloadRunnable(FeedSyncManager manager, ApplicationContext applicationContext, FileCache fileCache) {
        this.manager = manager;
        this.applicationContext = applicationContext;
        this.fileCache = fileCache;
    }

    @Override
    public final void run() {
        // When this guard fails, the entry is left untouched and completedCount is not
        // incremented.
        if (!this.manager.cancelled && this.applicationContext.networkManager.getConnectionType() != ConnectionType.Offline && (!this.applicationContext.settings.isWifiOnly() || ApplicationContext.isNetworkAvailable())) {
            DownloadResult dwResp = null;

            try {
                // The attempt is counted before any work, so a run whose download is unsuccessful
                // still moves the entry toward the limit below.
                this.fileCache.setDownloadAttempt(this.fileCache.getDownloadAttempt() + 1);
                // A file already present in storage is marked Success without any network request.
                if (!this.applicationContext.fileStorage.exists(this.fileCache.getFileCacheName())) {
                    DownloadRequest req = new DownloadRequest();
                    req.setUrl(this.fileCache.getFileLink());
                    dwResp = this.applicationContext.networkManager.download(req);
                    if (DownloadUtils.isSuccessful(dwResp)) {
                        if (UrlUtils.isValidContentType(dwResp.contentType)) {
                            // The size bound is the max image setting in KB times 1024, and a
                            // length of -1 also passes. For example, a 200 KB setting allows up to
                            // 204800 bytes, while 204801 marks the entry Ignore.
                            if (dwResp.contentLength >= -1L && dwResp.contentLength <= (long)(this.applicationContext.settings.getMaxImageSizeKb() * 1024)) {
                                // If saving fails, the status is left unchanged.
                                if (this.applicationContext.fileStorage.save(dwResp.file, this.fileCache.getFileCacheName())) {
                                    DownloadUtils.close(dwResp);
                                    this.fileCache.setDownloadStatus(DownloadStatusEnum.Success);
                                    // Listeners are told about the file only after it is saved,
                                    // and thumbnails get a second notification.
                                    this.manager.onFileCached(this.fileCache.getFileCacheName());
                                    if (this.fileCache.getFileType() == FileTypeEnum.Thumbnail) {
                                        this.manager.onThumbnailCached(this.fileCache.getFileCacheName());
                                    }
                                }
                            } else {
                                this.fileCache.setDownloadStatus(DownloadStatusEnum.Ignore);
                            }
                        } else {
                            // A rejected content type is marked Ignore rather than Failed, so the
                            // attempt limit below no longer applies to it.
                            this.fileCache.setDownloadStatus(DownloadStatusEnum.Ignore);
                        }
                    }
                } else {
                    this.fileCache.setDownloadStatus(DownloadStatusEnum.Success);
                }

                // An entry still Pending after its sixth attempt becomes Failed. For example, an
                // attempt count of 5 becomes 6 at the start of this run, and an unsuccessful
                // download then marks it Failed.
                if (this.fileCache.getDownloadAttempt().intValue() > 5 &&  this.fileCache.getDownloadStatus() == DownloadStatusEnum.Pending) {
                    this.fileCache.setDownloadStatus(DownloadStatusEnum.Failed);
                }

                // Persisting is skipped when an exception is thrown earlier in the block.
                this.applicationContext.dataManager.updateFileCache(this.fileCache);
            } catch (Exception ex) {
                ErrorLogger.log(ex);
            } catch (OutOfMemoryError outOfMemoryError) {
                ErrorLogger.log(outOfMemoryError);
                // This return still runs the finally block, which closes the response and counts
                // the run as completed.
                return;
            } finally {
                DownloadUtils.close(dwResp);

                this.manager.completedCount.incrementAndGet();
                if (this.manager.progressListener != null) {
                    // Uses the same progress format as feeds, with the image label. For example, 7
                    // of 20 done shows (7/20) and passes 0.35 to ProgressFormatter.
                    String message = this.applicationContext.getString(R.string.image) + " (" + this.manager.completedCount.get() + "/" + this.manager.totalCount.get() + ") " + ProgressFormatter.format((float)this.manager.completedCount.get() / (float)this.manager.totalCount.get());
                    this.manager.progressListener.updateProgress(this.manager.completedCount.get(), message);
                }

            }

        }
    }
}
