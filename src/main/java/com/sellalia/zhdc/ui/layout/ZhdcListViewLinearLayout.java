/*
 * Shows a vertical list with one row per PriceCell, each holding a coloured price label and a sell
 * and a buy checkbox, and updates that list in place. setZXJleftContent reuses the previous row
 * views by index, removes surplus rows from the tail and adds views only for indexes past the old
 * count. rowViews and the two checkbox lists are rebuilt in step, so index i in each refers to the
 * same row. Checkbox tags carry that index for the shared click listener.
 */
package com.sellalia.zhdc.ui.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.central.zyqqb.R;
import com.sellalia.common.bean.PriceCell;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ZhdcListViewLinearLayout extends LinearLayout {

    static final String TAG = ZhdcListViewLinearLayout.class.getSimpleName();


    private List<CheckBox> buyCheckBoxes = new ArrayList<>();
    private List<CheckBox> sellCheckBoxes = new ArrayList<>();
    private List<View> rowViews = new ArrayList<>();

    private Context context;

    public ZhdcListViewLinearLayout(Context context) {
        super(context);
        setContext(context);
    }

    public ZhdcListViewLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setContext(context);
    }

    public ZhdcListViewLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setContext(context);
    }

    private void setContext(Context context) {
        this.context = context;
    }

    /**
     * 2个委托在一起显示。一个买，一个卖
     */
    public void setZXJleftContent(CopyOnWriteArrayList<PriceCell> listRow,
                                  final View.OnClickListener clickListener,
                                  int direct, int position) {
        // Any exception in the loop is caught and printed. After a failure, rowViews holds only
        // the rows processed before it, while views already added or removed stay that way.
        try {
            // Snapshot of the previous rows, taken before rowViews is cleared. Every reuse,
            // removal and add decision compares its size with listRow's size.
            ArrayList<View> views = new ArrayList<>();
            views.addAll(rowViews);
            buyCheckBoxes.clear();
            sellCheckBoxes.clear();
            rowViews.clear();
            int count = 0;
            for (PriceCell cell : listRow) {//判断行是否大于原先的行
                // A new row is inflated on every pass, but it is kept only when no old row exists
                // at this index.
                View rowView = LayoutInflater.from(context).inflate(R.layout.trade_zhdc_trade_zxj_item, null, false);

                if (views.size() == listRow.size()) {
                    rowView = views.get(count);
                } else if (views.size() > listRow.size()) {
                    rowView = views.get(count);
                    // When fewer rows arrive, each of the first (old − new) passes removes one old
                    // row from the tail. With 5 old and 3 new rows, pass 0 removes index 4, pass 1
                    // removes index 3, and pass 2 removes nothing.
                    if (views.size() - listRow.size() > count) {
                        removeView(views.get(views.size() - (count + 1)));
                    }
                } else if (views.size() < listRow.size() && count < views.size()) {
                    rowView = views.get(count);
                }

                //获取控件
                LinearLayout ltZxj = (LinearLayout) rowView.findViewById(R.id.lt_zxj);
                TextView tvZxj = (TextView) rowView.findViewById(R.id.tv_zxj);

                //填充内容
                ltZxj.setBackgroundColor(cell.backColor);
                tvZxj.setText(cell.label);
                tvZxj.setTextColor(cell.textColor);

                String price = cell.label;

                CheckBox cb_click_sell = (CheckBox) rowView.findViewById(R.id.cb_click_sell);
                CheckBox cb_rg_click_buy = (CheckBox) rowView.findViewById(R.id.cb_rg_click_buy);

                // direct 1 hides the sell box and direct 2 shows both boxes. Any other value
                // leaves a reused row with the visibility it already had.
                if (direct == 1) {
                    //只能买入
                    cb_click_sell.setVisibility(View.GONE);

                } else if (direct == 2) {
                    cb_click_sell.setVisibility(View.VISIBLE);
                    cb_rg_click_buy.setVisibility(View.VISIBLE);
                }
                sellCheckBoxes.add(cb_click_sell);
                buyCheckBoxes.add(cb_rg_click_buy);

                //重置
                if (position == -1) {
                    boolean enable = cell.checked;
                    cb_click_sell.setChecked(cell.checked);
                    cb_rg_click_buy.setChecked(cell.checked);
                } else if (count == position) {
                    cb_click_sell.setChecked(true);
                    cb_rg_click_buy.setChecked(true);
                } else {
                    cb_click_sell.setChecked(false);
                    cb_rg_click_buy.setChecked(false);
                }
                // Tagging with the row index lets the shared listener tell which row was clicked.
                cb_click_sell.setTag(count);
                cb_rg_click_buy.setTag(count);
                cb_click_sell.setOnClickListener(clickListener);
                cb_rg_click_buy.setOnClickListener(clickListener);

                // Only rows with no old counterpart are added. That is every row on the first
                // fill, the rows from the old size onward when the list grows, and none when it
                // shrinks or keeps its size.
                if (views.size() == 0) {
                    addView(rowView);
                }else if (views.size() < listRow.size()) {
                    if (count >= views.size()) {
                        addView(rowView);
                    }
                }
                rowViews.add(rowView);
                count++;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
