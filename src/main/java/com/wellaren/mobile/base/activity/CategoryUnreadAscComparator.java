/*
 * Orders Category objects by unread count, lowest first, after moving categories with a negative
 * id ahead.
 */
package com.wellaren.mobile.base.activity;

import com.wellaren.mobile.data.Category;

import java.util.Comparator;

final class CategoryUnreadAscComparator implements Comparator {
    private BaseFeedActivity activity;

    CategoryUnreadAscComparator(BaseFeedActivity activity) {
        this.activity = activity;
    }

    @Override
    public final int compare(Object a, Object b) {
        Category category_a = (Category) a;
        Category category_b = (Category) b;

        // Categories with a negative id are placed first
        if (category_b.getCategoryId().longValue() < 0)
            return 1;

        if (category_a.getCategoryId().longValue() < 0)
            return -1;

        // The difference of the two counts, cast to int, is the result. Counts 3 and 10 give -7,
        // so the category with 3 unread comes first.
        return (int) (category_a.getUnreadCount() - category_b.getUnreadCount());
    }
}
