/*
 * Flattens a view tree by recursing into child groups.
 */
package com.lormeto.cyfsecurity;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

final class ViewHierarchyUtils {
    private ViewHierarchyUtils() {
    }

    /** Every descendant of the group, depth first. */
    static List<View> getAllChildren(ViewGroup group) {
        List<View> views = new ArrayList<>();
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            views.add(child);
            if (child instanceof ViewGroup) {
                // Pre-order: for children A (holding C) and B the result is A, C, B; the group
                // itself is not included.
                views.addAll(getAllChildren((ViewGroup) child));
            }
        }
        return views;
    }
}
