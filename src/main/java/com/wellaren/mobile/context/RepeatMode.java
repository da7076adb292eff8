/*
 * Stored by name, so a renamed constant reads back as Off.
 */
package com.wellaren.mobile.context;

/** Player repeat choice; the ordinal is its index in R.array.playlist_repeat_entries. */
public enum RepeatMode {
	Off, RepeatPlaylist, RepeatPodcast
}
