/*
 * Opens the feed behind a tapped child row of the expandable category list.
 */
package com.wellaren.mobile.base.activity;

import android.view.View;
import android.widget.ExpandableListView;

import com.wellaren.mobile.data.Category;
import com.wellaren.mobile.data.Feed;

final class FeedChildClickListener implements ExpandableListView.OnChildClickListener {
    private BaseFeedActivity activity;

    FeedChildClickListener(BaseFeedActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onChildClick(ExpandableListView parent, View view, int groupPosition, int childPosition, long id) {
        try {
            // The group and child positions index activity.categories and that category's feeds
            // directly, so both lists must be in the order the list view shows.
            Category category = (Category) this.activity.categories.get(groupPosition);
            Feed feed = (Feed) category.getFeeds().get(childPosition);
            this.activity.openFeed(feed);
            return true;
        } catch (Exception ex) {
            // Any failure, such as a stale position or a wrong type, reports the click as not
            // handled instead of crashing.
            return false;
        }
    }
}
