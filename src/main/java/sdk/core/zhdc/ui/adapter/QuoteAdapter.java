/*
 * Builds quote rows in code: one LinearLayout per row, holding one TextView per field id. setData
 * supplies each row's cells keyed by field id, and getView looks up each cell and shows its label
 * with cell.value as the text colour. Each setter copies the given list and refreshes the list.
 * Rows are reused through convertView, so every per-row value is set again on each bind.
 */
package sdk.core.zhdc.ui.adapter;

import android.graphics.Color;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.central.zyqqb.R;
import com.sellalia.common.bean.PriceCell;
import com.sellalia.common.bean.StockData;
import com.sellalia.utils.DensityUtils;
import com.sellalia.zhdc.ui.activity.BaseZhdcActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 组合策略下单页的报价列表。type 0 为认购（字段倒序，靠近中间列的是第一个字段），type 1 为认沽
 * （字段原序）。每行可点（id 为 cb_click_sell，tag 为行号），点击交给页面的 clickListener；
 * 选中行高亮。
 */
public class QuoteAdapter extends BaseAdapter {
    protected BaseZhdcActivity activity;
    protected int type;
    protected List<Integer> fieldIds;
    protected View.OnClickListener clickListener;
    protected List<StockData> quotes = new ArrayList<>();
    protected List<SparseArray<PriceCell>> rows = new ArrayList<>();
    protected List<PriceCell> views = new ArrayList<>();
    protected int selectedIndex = -1;

    public QuoteAdapter(BaseZhdcActivity activity, int type, List<Integer> fieldIds, View.OnClickListener clickListener) {
        this.activity = activity;
        this.type = type;
        this.fieldIds = fieldIds;
        this.clickListener = clickListener;
    }

    /** 报价及每行的单元格 */
    public void setData(List<StockData> quotes, List<SparseArray<PriceCell>> rows) {
        this.quotes = new ArrayList<>(quotes);
        this.rows = new ArrayList<>(rows);
        notifyDataSetChanged();
    }

    /** 中间列（行权价等）的单元格 */
    public void setViews(List<PriceCell> views) {
        this.views = new ArrayList<>(views);
        notifyDataSetChanged();
    }

    /** 高亮第 index 行，-1 不选 */
    public void setSelected(int index) {
        selectedIndex = index;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // The row count follows rows, not quotes, so quotes needs at least as many entries for
        // getItem to work at every position.
        return rows.size();
    }

    @Override
    public Object getItem(int position) {
        return quotes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is cast to LinearLayout, so it must be a row this adapter built earlier.
        LinearLayout row = (LinearLayout) convertView;
        // A reused row keeps the number of TextViews it was built with, so fieldIds must keep the
        // same size between binds.
        int count = fieldIds.size();
        if (row == null) {
            row = new LinearLayout(activity);
            // All rows share this id; the click listener tells rows apart by the position stored
            // in the tag.
            row.setId(R.id.cb_click_sell);
            row.setOnClickListener(clickListener);
            // Each cell is a fifth of the screen width, so more than five fields make the row
            // wider than the screen.
            int cellWidth = activity.getResources().getDisplayMetrics().widthPixels / 5;
            int height = (int) DensityUtils.dp2px(activity, 40f);
            for (int i = 0; i < count; i++) {
                TextView tv = new TextView(activity);
                tv.setGravity(Gravity.CENTER);
                row.addView(tv, new LinearLayout.LayoutParams(cellWidth, height));
            }
        }
        // The tag is reset on every bind because a reused row still holds the position it was last
        // bound to.
        row.setTag(position);
        row.setBackgroundColor(position == selectedIndex
                ? activity.getResources().getColor(R.color.ql_hybj_filed_selected_bg) : Color.TRANSPARENT);
        SparseArray<PriceCell> cells = rows.get(position);
        for (int i = 0; i < count; i++) {
            // For type 0 the columns run in reverse. With field ids [a, b, c], column 0 shows c
            // and column 2 shows a; any other type shows a, b, c.
            int fieldId = fieldIds.get(type == 0 ? count - 1 - i : i);
            PriceCell cell = cells.get(fieldId);
            TextView tv = (TextView) row.getChildAt(i);
            // A missing cell blanks the text. The colour is set only when a cell exists.
            tv.setText(cell == null ? "" : cell.label);
            if (cell != null) {
                tv.setTextColor(cell.value);
            }
        }
        return row;
    }
}
