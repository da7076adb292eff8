/*
 * Binds each comment of a comments feed to one comments_item row, reusing a recycled row when the
 * list passes one and inflating a new one otherwise. Every field is set on each call, so nothing
 * from the recycled row's previous comment remains.
 */
package com.wellaren.mobile.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.wellaren.mobile.data.FeedItem;
import com.meecel.feedreader.RssDemonWhiteAd.R;

import java.text.DateFormat;
import java.util.List;

/**
 * One row per comment (an item of the comments feed): title, author, date and text.
 */
public class CommentsAdapter extends ArrayAdapter<FeedItem> {

	public CommentsAdapter(Context context, List<FeedItem> comments) {
		super(context, R.layout.comments_item, comments);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView != null ? convertView : LayoutInflater.from(getContext())
				.inflate(R.layout.comments_item, parent, false);
		FeedItem comment = getItem(position);
		((TextView) view.findViewById(R.id.comments_item_title)).setText(comment.getTitle());
		((TextView) view.findViewById(R.id.comments_item_author)).setText(comment.getAuthor());
		((TextView) view.findViewById(R.id.comments_item_date)).setText(comment.getPubDate() == null
				? null : DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(
						comment.getPubDate()));
		// The description is HTML and is rendered through Html.fromHtml; a null description gives
		// empty text, so the recycled row's old text is cleared.
		String text = comment.getDescription();
		((TextView) view.findViewById(R.id.comments_item_text)).setText(text == null ? ""
				: Html.fromHtml(text));
		return view;
	}
}
