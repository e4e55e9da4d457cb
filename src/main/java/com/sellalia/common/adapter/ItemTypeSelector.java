package com.sellalia.common.adapter;

/**
 * Picks the row type and the layout of each item for adapters with several row layouts.
 * Types must start at 1: BaseHolderAdapter keeps type 0 for its loading row.
 */
public interface ItemTypeSelector<T> {

    int getViewTypeCount();

    int getItemViewType(int position, T item);

    int getLayoutId(int position, T item);
}
