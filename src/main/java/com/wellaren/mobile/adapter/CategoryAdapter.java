/*
 * Backs an ExpandableListView from a list of Category objects, each carrying its own feeds and
 * unread count. Group rows are inflated here and get a click listener on their expand icon that
 * calls back into the same list view. FeedAdapter.getFeedView draws the child rows, so the feed
 * row layout is defined in one place.
 */
package com.wellaren.mobile.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellaren.mobile.base.activity.BaseFeedActivity;
import com.wellaren.mobile.context.ApplicationContext;
import com.wellaren.mobile.data.Category;
import com.wellaren.mobile.data.Feed;
import com.meecel.feedreader.RssDemonWhiteAd.R;

import java.util.List;

/**
 * Categories as groups with their unread count, their feeds as children. A tap on a group opens
 * its items, so the group row has its own control to expand and collapse it.
 */
public class CategoryAdapter extends BaseExpandableListAdapter {
	private final ApplicationContext appContext;
	private final LayoutInflater inflater;
	/**
	 * Held by reference, not copied, so changes to it appear only after the list is told to
	 * refresh.
	 */
	private final List<Category> categories;
	private final ExpandableListView listView;

	public CategoryAdapter(BaseFeedActivity activity, List<Category> categories, ExpandableListView listView) {
		this.appContext = (ApplicationContext) activity.getApplicationContext();
		this.inflater = LayoutInflater.from(activity);
		this.categories = categories;
		this.listView = listView;
	}

	@Override
	public int getGroupCount() {
		// A null list shows as no groups.
		return categories == null ? 0 : categories.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		List<Feed> feeds = categories.get(groupPosition).getFeeds();
		// A category without a feed list reports no children, so the list never asks getChild for
		// any of them.
		return feeds == null ? 0 : feeds.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return categories.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return categories.get(groupPosition).getFeeds().get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Ids are positions, which is why hasStableIds returns false: they change whenever the
		// order of the list changes.
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Every feed row can be selected, so child clicks reach the list's child-click handling.
		return true;
	}

	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		// Reuses the recycled row when one is given; every field below is set again, so no value
		// from an earlier category remains.
		View view = convertView != null ? convertView : inflater.inflate(R.layout.feedlist_group, parent, false);
		Category category = categories.get(groupPosition);
		TextView title = (TextView) view.findViewById(R.id.feedlist_group_title);
		title.setText(category.getName());
		((TextView) view.findViewById(R.id.feedlist_group_unread)).setText(String.valueOf(category.getUnreadCount()));
		appContext.themeManager.setCategoryTextColor(category, title);
		ImageView expand = (ImageView) view.findViewById(R.id.feedlist_group_expand);
		// The arrow shows the state the list passed in: up when expanded, down when collapsed.
		expand.setImageResource(isExpanded ? android.R.drawable.arrow_up_float : android.R.drawable.arrow_down_float);
		// A new listener on each bind captures this row's group position, so a recycled row never
		// toggles the group it showed before.
		expand.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Asks the list for the current state instead of using isExpanded, which may be
				// out of date by the time of the click.
				if (listView.isGroupExpanded(groupPosition)) {
					listView.collapseGroup(groupPosition);
				} else {
					listView.expandGroup(groupPosition);
				}
			}
		});
		return view;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		return FeedAdapter.getFeedView(appContext, inflater, (Feed) getChild(groupPosition, childPosition), convertView, parent);
	}
}
