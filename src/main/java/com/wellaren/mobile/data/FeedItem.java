/*
 * An ORMLite-mapped feed item row, tied to its feed through a foreign FeedId column. Read, star,
 * queue and deleted states are plain flags in the row. Download progress for the article and the
 * enclosure is tracked by two status enums that start at None. The flag field lives only in
 * memory, and the MD5 helper shared with Feed turns a link into a fixed-length file name.
 */
package com.wellaren.mobile.data;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Date;

/**
 * One item of a feed. A deleted item stays as a blanked row (IsDeleted = 1) with its Guid, so an
 * update does not bring it back.
 */
@DatabaseTable(tableName = "FeedItem")
public class FeedItem {

    public static enum FlagEnum {
        None, Update
    }

    public static enum ArticleStatusEnum {
        None, DownloadPending, DownloadCompleted
    }

    public static enum EnclosureStatusEnum {
        None, DownloadPending, DownloadCompleted
    }

    /**
     * Assigned by the database on insert, so it is null on a new item.
     */
    @DatabaseField(columnName = "FeedItemId", generatedId = true)
    private Long feedItemId;
    /**
     * foreign = true stores only the feed's id in FeedId. A loaded item's Feed holds that id, and
     * its other fields stay unset unless the feed is refreshed.
     */
    @DatabaseField(columnName = "FeedId", foreign = true, index = true)
    private Feed feed;
    @DatabaseField(columnName = "Guid")
    private String guid;
    @DatabaseField(columnName = "Title")
    private String title;
    @DatabaseField(columnName = "Link")
    private String link;
    @DatabaseField(columnName = "Description")
    private String description;
    @DatabaseField(columnName = "Snippet")
    private String snippet;
    @DatabaseField(columnName = "Author")
    private String author;
    /**
     * DATE_LONG stores epoch milliseconds, while ReadDate holds seconds, so the two are not
     * directly comparable.
     */
    @DatabaseField(columnName = "PubDate", dataType = DataType.DATE_LONG)
    private Date pubDate;
    // Unix seconds, written by SQL as strftime('%s','now')
    @DatabaseField(columnName = "ReadDate")
    private Long readDate;
    /**
     * Primitive flags read as false when unset, so a new item is unread, unstarred, not deleted
     * and not queued.
     */
    @DatabaseField(columnName = "IsRead")
    private boolean isRead;
    @DatabaseField(columnName = "IsStar")
    private boolean isStar;
    @DatabaseField(columnName = "IsDeleted")
    private boolean isDeleted;
    @DatabaseField(columnName = "IsQueued")
    private boolean isQueued;
    @DatabaseField(columnName = "QueueOrder")
    private int queueOrder;
    /**
     * The column default "None" and the field initializer agree, so both a new object and a row
     * inserted without this column start at None. The stored text is the constant's name.
     */
    @DatabaseField(columnName = "ArticleStatus", defaultValue = "None")
    private ArticleStatusEnum articleStatus = ArticleStatusEnum.None;
    @DatabaseField(columnName = "Article")
    private String article;
    @DatabaseField(columnName = "EnclosureLink")
    private String enclosureLink;
    @DatabaseField(columnName = "EnclosureType")
    private String enclosureType;
    /**
     * Integer rather than int, so null marks an unknown length, duration or position instead of 0.
     */
    @DatabaseField(columnName = "EnclosureLength")
    private Integer enclosureLength;
    @DatabaseField(columnName = "EnclosureDuration")
    private Integer enclosureDuration;
    @DatabaseField(columnName = "EnclosureCurrentPosition")
    private Integer enclosureCurrentPosition;
    @DatabaseField(columnName = "EnclosureStatus", defaultValue = "None")
    private EnclosureStatusEnum enclosureStatus = EnclosureStatusEnum.None;
    @DatabaseField(columnName = "Thumbnail")
    private String thumbnail;
    @DatabaseField(columnName = "CommentsLink")
    private String commentsLink;
    @DatabaseField(columnName = "CacheGuid")
    private String cacheGuid;

    /**
     * Not a database field, so every new or loaded item starts at None, and a set value is lost on
     * reload.
     */
    private FlagEnum flag = FlagEnum.None;

    public FeedItem() {
    }

    /** The name of the local podcast file: the MD5 of the enclosure link. */
    public String getEnclosureLinkMD5() {
        // The same link always yields the same 32-character name, and a null link yields null
        // instead of a hash.
        return enclosureLink == null ? null : md5(enclosureLink);
    }

    /**
     * Package-private so that Feed can reuse it for favicon names.
     */
    static String md5(String text) {
        try {
            // Hashes the UTF-8 bytes, so the result does not depend on the platform charset.
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            // BigInteger(1, ...) reads the digest as positive, and %032x pads with leading zeros.
            // A digest starting with byte 00 would print 30 digits and is padded back to 32.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception ex) {
            // Any failure, such as a missing MD5 provider or a null text throwing inside the try,
            // yields null rather than an exception.
            return null;
        }
    }

    public Long getFeedItemId() { return feedItemId; }
    public void setFeedItemId(Long feedItemId) { this.feedItemId = feedItemId; }
    public Feed getFeed() { return feed; }
    public void setFeed(Feed feed) { this.feed = feed; }
    public String getGuid() { return guid; }
    public void setGuid(String guid) { this.guid = guid; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getLink() { return link; }
    public void setLink(String link) { this.link = link; }
    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }
    public String getSnippet() { return snippet; }
    public void setSnippet(String snippet) { this.snippet = snippet; }
    public String getAuthor() { return author; }
    public void setAuthor(String author) { this.author = author; }
    public Date getPubDate() { return pubDate; }
    public void setPubDate(Date pubDate) { this.pubDate = pubDate; }
    public Long getReadDate() { return readDate; }
    public void setReadDate(Long readDate) { this.readDate = readDate; }
    public boolean getIsRead() { return isRead; }
    public void setIsRead(boolean isRead) { this.isRead = isRead; }
    public boolean getIsStar() { return isStar; }
    public void setIsStar(boolean isStar) { this.isStar = isStar; }
    public boolean getIsDeleted() { return isDeleted; }
    public void setIsDeleted(boolean isDeleted) { this.isDeleted = isDeleted; }
    public boolean getIsQueued() { return isQueued; }
    public void setIsQueued(boolean isQueued) { this.isQueued = isQueued; }
    public int getQueueOrder() { return queueOrder; }
    public void setQueueOrder(int queueOrder) { this.queueOrder = queueOrder; }
    public ArticleStatusEnum getArticleStatus() { return articleStatus; }
    public void setArticleStatus(ArticleStatusEnum articleStatus) { this.articleStatus = articleStatus; }
    public String getArticle() { return article; }
    public void setArticle(String article) { this.article = article; }
    public String getEnclosureLink() { return enclosureLink; }
    public void setEnclosureLink(String enclosureLink) { this.enclosureLink = enclosureLink; }
    public String getEnclosureType() { return enclosureType; }
    public void setEnclosureType(String enclosureType) { this.enclosureType = enclosureType; }
    public Integer getEnclosureLength() { return enclosureLength; }
    public void setEnclosureLength(Integer enclosureLength) { this.enclosureLength = enclosureLength; }
    public Integer getEnclosureDuration() { return enclosureDuration; }
    public void setEnclosureDuration(Integer enclosureDuration) { this.enclosureDuration = enclosureDuration; }
    public Integer getEnclosureCurrentPosition() { return enclosureCurrentPosition; }
    public void setEnclosureCurrentPosition(Integer enclosureCurrentPosition) { this.enclosureCurrentPosition = enclosureCurrentPosition; }
    public EnclosureStatusEnum getEnclosureStatus() { return enclosureStatus; }
    public void setEnclosureStatus(EnclosureStatusEnum enclosureStatus) { this.enclosureStatus = enclosureStatus; }
    public String getThumbnail() { return thumbnail; }
    public void setThumbnail(String thumbnail) { this.thumbnail = thumbnail; }
    public String getCommentsLink() { return commentsLink; }
    public void setCommentsLink(String commentsLink) { this.commentsLink = commentsLink; }
    public String getCacheGuid() { return cacheGuid; }
    public void setCacheGuid(String cacheGuid) { this.cacheGuid = cacheGuid; }
    public FlagEnum getFlag() { return flag; }
    public void setFlag(FlagEnum flag) { this.flag = flag; }
}
