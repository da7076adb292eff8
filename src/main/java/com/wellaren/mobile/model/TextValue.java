package com.wellaren.mobile.model;

/**
 * Holds the text of one element while a document is parsed.
 */
public class TextValue {
	private String value;

	public void setValue(String value) {
		this.value = value;
	}
}
