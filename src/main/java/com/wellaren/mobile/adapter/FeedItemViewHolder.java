/*
 * Holds the child views of one item row, found once when FeedItemAdapter inflates the row and
 * reused on every later bind; fields whose view the layout lacks stay null.
 */
package com.wellaren.mobile.adapter;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The views of one item row; grid rows fill only gridThumb and gridTitle.
 */
public class FeedItemViewHolder {
	public ImageView gridThumb;
	public TextView gridTitle;
	public TextView snippet;
	public TextView title;
	public TextView subtitle;
	public TextView pubDate;
	public TextView podcastText;
	public ImageView star;
	public ImageView podcast;
	public ImageView playlist;
	public ImageView article;
	public ProgressBar progressBar;
	public ImageView thumb;
	public LinearLayout content;
	public LinearLayout podcastLayout;
}
