/*
 * Caches findViewById results for a view in a SparseArray stored as that view's tag, so repeated
 * lookups by id skip the tree search.
 */
package com.sellalia.utils;

import android.util.SparseArray;
import android.view.View;

/**
 * 通过View的tag缓存子View的查找结果
 */
public class ViewUtils {

    public static <T extends View> T findCachedView(View view, int id){
        // The tag must be unset or already this cache, because any other tag object fails the
        // cast.
        SparseArray<View> views = (SparseArray<View>) view.getTag();
        if(views == null){
            views = new SparseArray<>();
            view.setTag(views);
        }
        View childView = views.get(id);
        // A null lookup is stored but still counts as a miss, so it is searched again on the next
        // call.
        if(childView == null){
            childView = view.findViewById(id);
            views.put(id, childView);
        }
        return (T) childView;
    }
}
