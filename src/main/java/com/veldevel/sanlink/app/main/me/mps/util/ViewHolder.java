/*
 * Caches child views per row in a SparseArray kept as the row's tag, so findViewById runs once per
 * id; the tag must hold nothing else, or the cast fails.
 */
package com.veldevel.sanlink.app.main.me.mps.util;

import android.util.SparseArray;
import android.view.View;

public class ViewHolder {

    @SuppressWarnings("unchecked")
    public static <T extends View> T get(View view, int id) {
        SparseArray<View> viewHolder = (SparseArray<View>) view.getTag();
        if (viewHolder == null) {
            viewHolder = new SparseArray<View>();
            view.setTag(viewHolder);
        }
        View childView = viewHolder.get(id);
        if (childView == null) {
            childView = view.findViewById(id);
            viewHolder.put(id, childView);
        }
        return (T) childView;
    }
}
