/*
 * Describes one row of the FileCache table mapped by ORMLite: a file to fetch, the item it belongs
 * to through CacheGuid, and how its download went. DataManager reads the rows of one item with
 * getFileCaches and writes a changed row back with updateFileCache, which finds that row by
 * fileCacheId.
 */
package com.wellaren.mobile.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * One image or thumbnail of an item (tied to it by CacheGuid) to download into the file store.
 */
@DatabaseTable(tableName = "FileCache")
public class FileCache {

    /**
     * ORMLite stores each constant under its name, so renaming a constant breaks the match with
     * rows already stored.
     */
    public static enum FileTypeEnum {
        Thumbnail, Image
    }

    public static enum DownloadStatusEnum {
        Pending, Success, Failed, Ignore
    }

    /**
     * The database assigns this on insert, so it stays null until the row is created; update finds
     * the row by it.
     */
    @DatabaseField(columnName = "FileCacheId", generatedId = true)
    private Long fileCacheId;
    @DatabaseField(columnName = "CacheGuid", index = true)
    private String cacheGuid;
    @DatabaseField(columnName = "FileCacheName")
    private String fileCacheName;
    @DatabaseField(columnName = "FileLink")
    private String fileLink;
    @DatabaseField(columnName = "FileType")
    private FileTypeEnum fileType;
    /**
     * New rows start as Pending, both in memory and through the column default when an insert
     * leaves the column out.
     */
    @DatabaseField(columnName = "DownloadStatus", defaultValue = "Pending")
    private DownloadStatusEnum downloadStatus = DownloadStatusEnum.Pending;
    @DatabaseField(columnName = "DownloadAttempt")
    private Integer downloadAttempt = 0;

    public FileCache() {
    }

    public Long getFileCacheId() { return fileCacheId; }
    public void setFileCacheId(Long fileCacheId) { this.fileCacheId = fileCacheId; }
    public String getCacheGuid() { return cacheGuid; }
    public void setCacheGuid(String cacheGuid) { this.cacheGuid = cacheGuid; }
    public String getFileCacheName() { return fileCacheName; }
    public void setFileCacheName(String fileCacheName) { this.fileCacheName = fileCacheName; }
    public String getFileLink() { return fileLink; }
    public void setFileLink(String fileLink) { this.fileLink = fileLink; }
    public FileTypeEnum getFileType() { return fileType; }
    public void setFileType(FileTypeEnum fileType) { this.fileType = fileType; }
    public DownloadStatusEnum getDownloadStatus() { return downloadStatus; }
    public void setDownloadStatus(DownloadStatusEnum downloadStatus) { this.downloadStatus = downloadStatus; }
    public Integer getDownloadAttempt() { return downloadAttempt; }
    public void setDownloadAttempt(Integer downloadAttempt) { this.downloadAttempt = downloadAttempt; }
}
