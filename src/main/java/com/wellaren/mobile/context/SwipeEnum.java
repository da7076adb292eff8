/*
 * Stored by name under the swipe keys, so a renamed constant reads back as the default.
 */
package com.wellaren.mobile.context;

/** Action a left or right swipe on an item runs. */
public enum SwipeEnum {
	None, ToggleRead, ToggleStar, Delete
}
