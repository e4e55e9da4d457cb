/*
 * Lists option combinations in rows built in code: each row is a horizontal scroll view holding
 * three centred text cells sized one third and two ninths of the screen width. A new row's scroll
 * view is handed to CombinationFragment so it scrolls with the others. The cell array is kept in
 * the view tag so a recycled row can be refilled. A tap on any cell reports the item, its position
 * and the row view to the ItemClickListener.
 */
package com.sellalia.common.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.central.zyqqb.R;
import com.sellalia.common.bean.Combination;
import com.sellalia.common.view.HScrollViewZHSB;
import com.sellalia.options.fragment.CombinationFragment;
import com.sellalia.utils.DensityUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 可申报的期权组合列表，列与表头一致：名称（屏宽三分之一）、数量/价格、市价/保证金（各九分之二）。
 * 每行是一个横向滚动，注册到 CombinationFragment 同步滚动；点击一行回调 onItemClick2。
 */
public class CombinationAdapter extends BaseAdapter {
    private Context context;
    private CombinationFragment fragment;
    private ItemClickListener listener;
    private List<Combination> items = new ArrayList<>();

    public CombinationAdapter(Context context, CombinationFragment fragment, ItemClickListener listener) {
        this.context = context;
        this.fragment = fragment;
        this.listener = listener;
    }

    public void setItems(List<Combination> list) {
        // Copies the list, so later changes to the caller's list reach the adapter only through
        // another setItems call; null becomes an empty list.
        items = list == null ? new ArrayList<Combination>() : new ArrayList<>(list);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        TextView[] cells;
        if (convertView == null) {
            int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
            int height = (int) DensityUtils.dp2px(context, 50f);
            HScrollViewZHSB scrollView = new HScrollViewZHSB(context);
            scrollView.setHorizontalScrollBarEnabled(false);
            LinearLayout group = new LinearLayout(context);
            cells = new TextView[3];
            for (int i = 0; i < cells.length; i++) {
                cells[i] = new TextView(context);
                cells[i].setGravity(Gravity.CENTER);
                cells[i].setTextColor(context.getResources().getColor(R.color.ql_text_main));
                // On a 1080 px screen, cell 0 is 1080 / 3 = 360 px wide, and cells 1 and 2 are
                // each 1080 * 2 / 9 = 240 px.
                int width = i == 0 ? screenWidth / 3 : screenWidth * 2 / 9;
                group.addView(cells[i], new LinearLayout.LayoutParams(width, height));
            }
            scrollView.addView(group);
            // Registration happens only when a row is first built; recycled rows were registered
            // then.
            fragment.addScrollView(scrollView);
            // The cast in the else branch relies on every recycled view having been built here
            // with this tag.
            scrollView.setTag(cells);
            convertView = scrollView;
        } else {
            cells = (TextView[]) convertView.getTag();
        }
        final Combination item = items.get(position);
        // Name and type name are stacked on two lines, and the other cells join two fields with a
        // slash, showing null as empty.
        cells[0].setText(item.name + "\n" + item.typeName);
        cells[1].setText(text(item.entranceQuantity) + "/" + text(item.upPrice));
        cells[2].setText(text(item.marketPrice) + "/" + text(item.upMargin));
        final View rowView = convertView;
        // A fresh listener is built on each bind because a recycled row now shows a different item
        // and position.
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick2(item, position, rowView);
                }
            }
        };
        // The same listener goes on all three cells, so a tap on any of them reports the whole
        // row.
        for (TextView cell : cells) {
            cell.setOnClickListener(clickListener);
        }
        return convertView;
    }

    private static String text(String value) {
        return value == null ? "" : value;
    }

    public interface ItemClickListener {
        void onItemClick2(Combination item, int position, View view);
    }
}
