/*
 * An ORMLite-mapped feed row plus two in-memory fields: the selection flag and the parsed items.
 * Screens hold on to Feed objects, so a reload goes through applyChange, which copies a fresh
 * row's stored values onto the existing object instead of replacing it. The favicon file name
 * comes from an MD5 of the icon URL, using the helper in FeedItem.
 */
package com.wellaren.mobile.data;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;
import java.util.List;

/**
 * A subscribed feed. Ids -1 to -4 are the virtual feeds of SpecialFeeds (never stored).
 */
@DatabaseTable(tableName = "Feed")
public class Feed {

    public static enum FeedTypeEnum {
        RSS, ATOM, RDF
    }

    /**
     * generatedId means the database assigns the id on insert, so it stays null on a new Feed
     * until then.
     */
    @DatabaseField(columnName = "FeedId", generatedId = true)
    private Long feedId;
    @DatabaseField(columnName = "Title")
    private String title;
    @DatabaseField(columnName = "Link")
    private String link;
    /**
     * Rows inserted without a category get 0, the default category.
     */
    @DatabaseField(columnName = "CategoryId", defaultValue = "0")
    private long categoryId;
    @DatabaseField(columnName = "Order")
    private int order;
    /**
     * DATE_LONG stores the date as epoch milliseconds in a long column.
     */
    @DatabaseField(columnName = "PubDate", dataType = DataType.DATE_LONG)
    private Date pubDate;
    @DatabaseField(columnName = "UnreadCount")
    private long unreadCount;
    @DatabaseField(columnName = "TotalCount")
    private long totalCount;
    @DatabaseField(columnName = "StreamHash")
    private String streamHash;
    @DatabaseField(columnName = "HTTPLastModified")
    private String httpLastModified;
    @DatabaseField(columnName = "HTTPETag")
    private String httpETag;
    /**
     * Stored by constant name, which is ORMLite's default for enums, so renaming a constant no
     * longer matches existing rows.
     */
    @DatabaseField(columnName = "FeedType")
    private FeedTypeEnum feedType;
    @DatabaseField(columnName = "Encoding")
    private String encoding;
    @DatabaseField(columnName = "CacheGuid")
    private String cacheGuid;
    @DatabaseField(columnName = "FavIconUrl")
    private String favIconUrl;
    /**
     * Boolean rather than boolean, so null (no value stored) is distinct from false.
     */
    @DatabaseField(columnName = "IsDownloadNewArticle")
    private Boolean isDownloadNewArticle;
    @DatabaseField(columnName = "IsDownloadNewEnclosure")
    private Boolean isDownloadNewEnclosure;

    private boolean isSelected;
    // items found by a parser, not stored through this field
    private List<FeedItem> feedItems;

    /**
     * ORMLite needs this no-argument constructor to build objects from rows.
     */
    public Feed() {
    }

    /**
     * Takes over the stored state of a freshly loaded copy of this feed, keeping this object.
     */
    public void applyChange(Feed feed) {
        // The id, stream hash, HTTP Last-Modified and ETag values, cache guid, selection and
        // parsed items are not copied, so the existing object keeps them.
        title = feed.title;
        link = feed.link;
        categoryId = feed.categoryId;
        order = feed.order;
        pubDate = feed.pubDate;
        // Counts come from the fresh row, replacing any in-memory change made since the last load.
        unreadCount = feed.unreadCount;
        totalCount = feed.totalCount;
        feedType = feed.feedType;
        encoding = feed.encoding;
        favIconUrl = feed.favIconUrl;
        isDownloadNewArticle = feed.isDownloadNewArticle;
        isDownloadNewEnclosure = feed.isDownloadNewEnclosure;
    }

    /**
     * Returns the 32-character lowercase hex MD5 of the favicon URL, or null when there is no URL.
     */
    public String getFavIconUrlMD5() {
        return favIconUrl == null ? null : FeedItem.md5(favIconUrl);
    }

    public Long getFeedId() { return feedId; }
    public void setFeedId(Long feedId) { this.feedId = feedId; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getLink() { return link; }
    public void setLink(String link) { this.link = link; }
    public long getCategoryId() { return categoryId; }
    public void setCategoryId(long categoryId) { this.categoryId = categoryId; }
    public int getOrder() { return order; }
    public void setOrder(int order) { this.order = order; }
    public Date getPubDate() { return pubDate; }
    public void setPubDate(Date pubDate) { this.pubDate = pubDate; }
    public long getUnreadCount() { return unreadCount; }
    public void setUnreadCount(long unreadCount) { this.unreadCount = unreadCount; }
    public long getTotalCount() { return totalCount; }
    public void setTotalCount(long totalCount) { this.totalCount = totalCount; }
    public String getStreamHash() { return streamHash; }
    public void setStreamHash(String streamHash) { this.streamHash = streamHash; }
    public String getHttpLastModified() { return httpLastModified; }
    public void setHttpLastModified(String httpLastModified) { this.httpLastModified = httpLastModified; }
    public String getHttpETag() { return httpETag; }
    public void setHttpETag(String httpETag) { this.httpETag = httpETag; }
    public FeedTypeEnum getFeedType() { return feedType; }
    public void setFeedType(FeedTypeEnum feedType) { this.feedType = feedType; }
    public String getEncoding() { return encoding; }
    public void setEncoding(String encoding) { this.encoding = encoding; }
    public String getCacheGuid() { return cacheGuid; }
    public void setCacheGuid(String cacheGuid) { this.cacheGuid = cacheGuid; }
    public String getFavIconUrl() { return favIconUrl; }
    public void setFavIconUrl(String favIconUrl) { this.favIconUrl = favIconUrl; }
    public Boolean getIsDownloadNewArticle() { return isDownloadNewArticle; }
    public void setIsDownloadNewArticle(Boolean isDownloadNewArticle) { this.isDownloadNewArticle = isDownloadNewArticle; }
    public Boolean getIsDownloadNewEnclosure() { return isDownloadNewEnclosure; }
    public void setIsDownloadNewEnclosure(Boolean isDownloadNewEnclosure) { this.isDownloadNewEnclosure = isDownloadNewEnclosure; }
    public boolean getIsSelected() { return isSelected; }
    public void setIsSelected(boolean isSelected) { this.isSelected = isSelected; }
    public List<FeedItem> getFeedItems() { return feedItems; }
    public void setFeedItems(List<FeedItem> feedItems) { this.feedItems = feedItems; }
}
