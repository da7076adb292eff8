/*
 * Holds the result of mergeItems: the items to add to and remove from the adapter, plus the mode
 * LoadItemsTask switches on.
 */
package com.wellaren.mobile.base.activity;

import java.util.List;

final class ItemChanges {
    private BaseFeedItemActivity activity;

    public List added;

    public List removed;

    public int mode; // 1 = add/remove, 2 = reload

    public ItemChanges(BaseFeedItemActivity activity) {
        this.activity = activity;
    }
}
