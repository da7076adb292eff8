/*
 * Maps one row of the Widget table, holding the feed and item position a home-screen widget shows.
 */
package com.wellaren.mobile.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Binds a home-screen widget (its Android app-widget id) to a feed and the item position it shows.
 */
@DatabaseTable(tableName = "Widget")
public class Widget {

    /**
     * The widget's own id is the key and is never generated, so the createOrUpdate in addWidget
     * replaces the row of a widget that is already stored.
     */
    @DatabaseField(columnName = "WidgetId", id = true)
    private Long widgetId;
    @DatabaseField(columnName = "FeedId")
    private Long feedId;
    @DatabaseField(columnName = "Position")
    private Long position;

    public Widget() {
    }

    public Long getWidgetId() { return widgetId; }
    public void setWidgetId(Long widgetId) { this.widgetId = widgetId; }
    public Long getFeedId() { return feedId; }
    public void setFeedId(Long feedId) { this.feedId = feedId; }
    public Long getPosition() { return position; }
    public void setPosition(Long position) { this.position = position; }
}
