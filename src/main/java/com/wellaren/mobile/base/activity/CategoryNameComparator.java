/*
 * Orders Category objects for sorting. A category with a negative id goes ahead of any category
 * with a non-negative id, and categories on the same side are ordered by name.
 */
package com.wellaren.mobile.base.activity;

import com.wellaren.mobile.data.Category;

import java.util.Comparator;

final class CategoryNameComparator implements Comparator {
    private BaseFeedActivity activity;

    CategoryNameComparator(BaseFeedActivity activity) {
        this.activity = activity;
    }

    @Override
    public final int compare(Object a, Object b) {
        Category category_a = (Category) a;
        Category category_b = (Category) b;

        // Categories with a negative id are placed first
        if (category_b.getCategoryId().longValue() < 0 && category_a.getCategoryId().longValue() >= 0)
            return 1;

        if (category_a.getCategoryId().longValue() < 0 && category_b.getCategoryId().longValue() >= 0)
            return -1;

        // Names are compared with String.compareTo, so the order is case-sensitive: "Zoo" sorts
        // before "apple" because 'Z' is 90 and 'a' is 97. If either name is null, the pair counts
        // as equal.
        if (category_b.getName() != null && category_a.getName() != null)
            return category_a.getName().compareTo(category_b.getName());

        return 0;
    }
}
