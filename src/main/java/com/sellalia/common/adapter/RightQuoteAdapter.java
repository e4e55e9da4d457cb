/*
 * Right side of the T quote: cell i shows field i of fieldIds, so columns keep their given order.
 */
package com.sellalia.common.adapter;

import android.content.Context;

import java.util.List;

/**
 * T型报价右侧（认沽）列表：字段按原顺序排列。
 */
public class RightQuoteAdapter extends TQuoteRowAdapter {

    public RightQuoteAdapter(Context context, List<Integer> fieldIds, int columnWidth) {
        super(context, fieldIds, columnWidth);
    }

    @Override
    protected int columnIndex(int i, int count) {
        return i;
    }
}
