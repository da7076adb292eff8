/*
 * Stored by name; the ordinal gives the checked index of the shuffle dialog.
 */
package com.wellaren.mobile.context;

/** Player shuffle choice; the ordinal is its index in R.array.playlist_shuffle_entries. */
public enum ShuffleMode {
	Off, On
}
