/*
 * Two layout choices; callers compare against List or Grid only.
 */
package com.wellaren.mobile.manager;

/** How the item lists lay out their rows. */
public enum DisplayMode {
	List, Grid
}
