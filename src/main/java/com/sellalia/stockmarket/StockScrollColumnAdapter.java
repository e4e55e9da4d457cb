/*
 * Supplies the horizontally scrolling part of the quote list: for each stock, a row of fixed-width
 * cells, one for each column code after the first two that StockFixedColumnAdapter shows. Like
 * that adapter, setData prepares a SparseArray of PriceCell per row through QuoteCellFactory.
 * getView then fills the cells from that cache by position.
 */
package com.sellalia.stockmarket;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.TypedValue;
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
import com.sellalia.utils.DensityUtils;
import com.sellalia.utils.QuoteCellFactory;

import java.util.ArrayList;
import java.util.List;

public class StockScrollColumnAdapter extends BaseAdapter {
    Context context;
    List<StockData> rows = new ArrayList<StockData>();
    List<SparseArray<PriceCell>> rowCaches = new ArrayList<SparseArray<PriceCell>>();
    List<Integer> columnIndexes = new ArrayList<Integer>();
    /**
     * Full width passed in by the activity (its screenWidth). Each cell takes a fifth of it,
     * matching the header cells the activity builds.
     */
    int columnWidth;
    int placeholderWidth;

    public StockScrollColumnAdapter(Context _context, int width) {
        this.context = _context;
        placeholderWidth = placeholderWidth;
        columnWidth = width;
    }

    /**
     * Rebuilds the per-row cell caches in row order. _rows must not be null because the loop walks
     * it, and notifyDataSetChanged has to follow.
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
        ScrollColumnViewHolder holder;
        if (convertView == null) {
            holder = new ScrollColumnViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.ql_item_mlistview_query, parent, false);
            holder.container = (LinearLayout) convertView.findViewById(R.id.ll_itme);

            // 设置布局
            holder.container.setOrientation(LinearLayout.HORIZONTAL);
            holder.container.removeAllViews();

            // The cell count is fixed when the row view is first made, from the column list
            // current at that time. With 7 column codes there are 7 - 2 = 5 cells, each
            // columnWidth/5 wide (for example 1080/5 = 216 px) and 40 dp high.
            for (int i = 0; i < columnIndexes.size() - 2; i++) {
                new TextView(this.context);
                TextView tv = new TextView(this.context);
                tv.setLayoutParams(new LinearLayout.LayoutParams(
                        columnWidth/5,
                        (int) DensityUtils.dip2px(context, 40)));
                tv.setGravity(Gravity.CENTER);
                tv.setTextColor(context.getResources().getColor(R.color.ql_text_main));
                holder.container.addView(tv);
            }

            convertView.setTag(holder);
        } else {
            holder = (ScrollColumnViewHolder) convertView.getTag();
        }

        if (rowCaches.get(position) != null) {
            SparseArray<PriceCell> cells = rowCaches.get(position);
            // Cell j shows the code at index j + 2, skipping the two codes used by the fixed
            // column. The null checks skip a missing cell or a missing child view rather than
            // crash.
            for (int j = 0; j < columnIndexes.size() - 2; j++) {
                TextView tv = (TextView) holder.container.getChildAt(j);
                PriceCell item = cells.get(columnIndexes.get(j + 2));

                if (item != null && tv != null) {
                    // An empty or null label is shown as "---".
                    if (TextUtils.isEmpty(item.label)) {
                        tv.setText("---");
                    } else {
                        tv.setText(item.label);
                    }
                    // PriceCell.value is used as the text color. getDimension returns pixels,
                    // so the size is set in pixels.
                    tv.setTextColor(item.value);
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.context.getResources().getDimension(R.dimen.font_sm6));

                    // -1 marks a cell without its own background, so the view's current background
                    // is left as it is.
                    if (item.backColor != -1) {
                        tv.setBackgroundColor(item.backColor);
                    }
                }

            }
        }

        return convertView;
    }


    class ScrollColumnViewHolder {
        LinearLayout container;
    }

}
