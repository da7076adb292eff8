/*
 * Public fields and no behaviour; each flag starts false and each string starts null until a
 * caller sets it.
 */
package com.wellaren.mobile.model;

/** A feed offered for subscription (config default sources, provider lists). */
public class FeedImport {
    public String title;
    public String link;
    public String locale;
    public String categoryName;
    public String encoding;
    public String defaultTag;
    public boolean isSubscribed;
    public boolean isDownloadNewArticle;
    public boolean isDownloadNewEnclosure;
}
