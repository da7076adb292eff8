package com.wellaren.mobile.manager;

// Mutable int position tied to a DataManager
final class IndexHolder {

    private DataManager parent;
    /**
     * Starts at 0 and is changed directly by callers, with no bounds check here.
     */
    public int position;

    IndexHolder(DataManager dm) {
        parent = dm;
        position = 0;
    }

}
