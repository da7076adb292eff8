package com.wellaren.mobile.model;

/** A language the app offers: display name and locale code (e.g. "en", "pt_BR"). */
public class LanguageEntry {
    public String name;
    public String value;
}
