/*
 * A bare two-constant enum with no fields or behaviour.
 */
package com.wellaren.mobile.activity;

/** Which list PlayListActivity shows: the queued playlist or every item with an enclosure. */
public enum PlayMode {
	PlayList, Podcast
}
