/*
 * A plain enum of seven constants with no fields or methods.
 */
package com.wellaren.mobile.context;

/** Which items a list screen shows. */
public enum ActivityMode {
	All, Latest, Unread, Star, Podcast, Source, Search
}
