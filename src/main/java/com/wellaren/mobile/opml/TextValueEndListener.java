/*
 * When a text element ends, stores its body in the shared TextValue, replacing any earlier value.
 */
package com.wellaren.mobile.opml;

import android.sax.EndTextElementListener;

import com.wellaren.mobile.model.TextValue;

final class TextValueEndListener implements EndTextElementListener {
	private OpmlHandler handler;
	private final TextValue target;

	TextValueEndListener(OpmlHandler h, TextValue target) {
		this.handler = h;
		this.target = target;
	}

	@Override
	public final void end(String body) {
		target.setValue(body);
	}
}
