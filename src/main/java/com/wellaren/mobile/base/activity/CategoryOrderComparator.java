/*
 * Sorts categories in ascending order of their order value, so a category with order 1 comes
 * before one with order 3; the stored activity takes no part in the comparison.
 */
package com.wellaren.mobile.base.activity;

import com.wellaren.mobile.data.Category;

import java.util.Comparator;

final class CategoryOrderComparator implements Comparator {
    private BaseFeedActivity activity;

    CategoryOrderComparator(BaseFeedActivity baseFeedActivity) {
        this.activity = baseFeedActivity;
    }

    @Override
    public final int compare(Object a, Object b) {
        return ((Category) a).getOrder() - ((Category) b).getOrder();
    }
}
