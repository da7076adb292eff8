/*
 * Orders Category objects by unread count, highest first, after moving categories with a negative
 * id ahead.
 */
package com.wellaren.mobile.base.activity;

import com.wellaren.mobile.data.Category;

import java.util.Comparator;

final class CategoryUnreadDescComparator implements Comparator {
    private BaseFeedActivity activity;

    CategoryUnreadDescComparator(BaseFeedActivity activity) {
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

        // The operands are swapped relative to the ascending order. With a at 10 unread and b at
        // 3, the result is 3 - 10 = -7, so the category with 10 comes first.
        return (int) (category_b.getUnreadCount() - category_a.getUnreadCount());
    }
}
