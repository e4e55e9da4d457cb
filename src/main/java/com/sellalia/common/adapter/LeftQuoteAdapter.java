/*
 * Reuses TQuoteRowAdapter for the left (call) side of the T-quote, changing only the column order,
 * which it reverses.
 */
package com.sellalia.common.adapter;

import android.content.Context;

import java.util.List;

/**
 * T型报价左侧（认购）列表：字段倒序排列，离中间行权价最近的是第一个字段。
 */
public class LeftQuoteAdapter extends TQuoteRowAdapter {

    public LeftQuoteAdapter(Context context, List<Integer> fieldIds, int columnWidth) {
        super(context, fieldIds, columnWidth);
    }

    @Override
    protected int columnIndex(int i, int count) {
        // Reverses the index: with count 5, i 0 gives 4 and i 4 gives 0.
        return count - 1 - i;
    }
}
