/*
 * Supplies the left, non-scrolling column of the quote list, where each row shows two stacked
 * labels for one stock. setData turns every StockData into a SparseArray of PriceCell keyed by
 * column code through QuoteCellFactory. It keeps these caches in the same order as the rows, so
 * getView only reads prepared cells by position. The first two entries of the column-code list
 * choose which cells the two labels show.
 */
package com.sellalia.stockmarket;

import android.content.Context;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.central.zyqqb.R;
import com.sellalia.common.bean.PriceCell;
import com.sellalia.common.bean.StockData;
import com.sellalia.utils.QuoteCellFactory;

import java.util.ArrayList;
import java.util.List;

public class StockFixedColumnAdapter extends BaseAdapter {

    Context context;
    /**
     * rows and rowCaches are parallel lists: rowCaches.get(i) holds the prepared cells of
     * rows.get(i), and getView relies on that to index both by position.
     */
    List<StockData> rows = new ArrayList<StockData>();
    List<SparseArray<PriceCell>> rowCaches = new ArrayList<SparseArray<PriceCell>>();
    List<Integer> columnIndexes = new ArrayList<Integer>();

    public StockFixedColumnAdapter(Context _context, int width) {
        this.context = _context;
    }

    /**
     * Replaces the rows and rebuilds every cache in one pass. _rows must not be null because the
     * loop walks it, and notifyDataSetChanged has to follow, as StockMarketActivity.showQuoteData
     * does.
     */
    public void setData(List<StockData> _rows, List<Integer> columns) {
        rows = _rows;
        this.columnIndexes = columns;
        rowCaches.clear();
        for (StockData s : _rows) {
            rowCaches.add(QuoteCellFactory.createDetailCells(context, s, columns));
        }
    }

    @Override
    public int getCount() {
        return rows == null ? 0 : rows.size();
    }

    @Override
    public Object getItem(int position) {
        return rows == null ? null : rows.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FixedColumnViewHolder holder;
        if (convertView == null) {
            holder = new FixedColumnViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.ql_item_mlistview_query, parent, false);
            holder.container = (LinearLayout) convertView.findViewById(R.id.ll_itme);

            // 设置布局
            holder.container.setOrientation(LinearLayout.VERTICAL);
            holder.container.setGravity(Gravity.CENTER);
            holder.container.removeAllViews();
            // The first label, 12 sp, shows the cell of the first column code and the second, 10
            // sp, shows the second code. getView finds them by child index 0 and 1, so the order
            // they are added in must stay the same.
            TextView tvItem = new TextView(this.context);
            tvItem.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            tvItem.setTextColor(context.getResources().getColor(R.color.ql_text_main));
            tvItem.setTextSize(12);
            holder.container.addView(tvItem);

            tvItem = new TextView(this.context);
            tvItem.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            tvItem.setTextColor(context.getResources().getColor(R.color.ql_text_main));
            tvItem.setTextSize(10);
            holder.container.addView(tvItem);

            convertView.setTag(holder);

        } else {
            holder = (FixedColumnViewHolder) convertView.getTag();
        }

        // When a view is reused only the label text and background are rewritten; the two
        // TextViews built above stay in place.
        if (rowCaches.get(position) != null) {
            SparseArray<PriceCell> cells = rowCaches.get(position);
            for (int j = 0; j < 2; j++) {
                TextView tv = (TextView) holder.container.getChildAt(j);
                PriceCell item = cells.get(columnIndexes.get(j));

                tv.setText(item.label);

                // -1 marks a cell without its own background, so the view's current background is
                // left as it is.
                if (item.backColor != -1) {
                    tv.setBackgroundColor(item.backColor);
                }
            }
        }

        return convertView;
    }

    class FixedColumnViewHolder {
        LinearLayout container;

    }
}
