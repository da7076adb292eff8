/*
 * Stored by name; an unknown stored name reads back as ClassicRich.
 */
package com.wellaren.mobile.context;

/** Row layout of the item lists. */
public enum ListStyle {
	ClassicSimple, ClassicRich
}
