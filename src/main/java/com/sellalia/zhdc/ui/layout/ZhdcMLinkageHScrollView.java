/*
 * Implements a horizontally scrolling table pane whose single LinearLayout container, created on
 * first use, holds either a bar of column headers or a vertical list of rows. Cells and headers
 * are TextViews one fifth of the screen wide. The two content methods update rows in place: they
 * reuse old row views by index, trim surplus rows from the tail and append new ones, and each
 * method keeps its own row list. setRenGourightContent and its label bar lay columns out in
 * reverse field order, while the setRenGu pair use forward order. Once touched, the view mirrors
 * its horizontal scroll onto the linked view and reports it to the listener.
 */
package com.sellalia.zhdc.ui.layout;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.trade.ui.layout.message.RowUpdateMessage;

import com.central.zyqqb.R;
import com.sellalia.common.bean.PriceCell;
import com.sellalia.common.bean.StockData;
import com.sellalia.utils.DisplayUtils;
import com.sellalia.utils.QuoteFieldUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

public class ZhdcMLinkageHScrollView extends HorizontalScrollView {

    private Context context;
    /**
     * Receives the mirrored scroll. It must be set through setHorizontalScrollView before the view
     * is first touched, because onScrollChanged dereferences it as soon as activeView is non-null.
     */
    private HorizontalScrollView linkedView;
    /**
     * Set to this on the first touch and never cleared, so only its null check matters.
     */
    private ZhdcMLinkageHScrollView activeView;

    private LinearLayout container;

    /**
     * Rows from the last setRenGurightContent call, with index matching the data row index.
     */
    private ArrayList<View> rightRowViews = new ArrayList<>();
    /**
     * Rows from the last setRenGourightContent call, kept apart from rightRowViews so the two
     * sides are reused independently.
     */
    private ArrayList<View> leftRowViews = new ArrayList<>();

    public interface OnScrollViewListener{
        void onScrolled(HorizontalScrollView scrollView, int x, int y);
    }

    private OnScrollViewListener scrollListener;

    public ZhdcMLinkageHScrollView(Context context) {
        super(context);
        init(context);
    }

    public ZhdcMLinkageHScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ZhdcMLinkageHScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context){
        this.context=context;
        new RowUpdateHandler();
        Executors.newSingleThreadExecutor();
    }

    /**
     * Only the first call creates and adds the container. A later call with another type keeps the
     * first orientation, so one instance serves either as a header bar or as a row list.
     */
    private void ensureContainer(Context mainContext, int type) {
        if (container == null) {
            container = new LinearLayout(mainContext);
            container.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            container.setOrientation(type);
            addView(container);
        }
    }

    /**
     * The width is screenWidth / 5; on a 1080 px screen each column is 216 px, so five columns
     * fill the screen and any extra columns need scrolling.
     */
    private void addLabel(int screenWidth, Integer fieldId) {

        TextView tvLabel = new TextView(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                screenWidth / 5,
                LayoutParams.MATCH_PARENT);
        tvLabel.setLayoutParams(params);
        tvLabel.setGravity(Gravity.CENTER);
        tvLabel.setText(QuoteFieldUtils.getFieldLabel(fieldId));
        tvLabel.setTextSize(14);
        tvLabel.setTextColor(getResources().getColor(R.color.ql_txbj_put_text));
        tvLabel.setBackgroundColor(getResources().getColor(R.color.ql_txbj_put_filed_bg));

        //大容器
        container.addView(tvLabel);
    }

    /**
     * 认购
     */
    public void setRenGourightContent(CopyOnWriteArrayList<SparseArray<PriceCell>> stockDataRow,
                                      List<Integer> quoteFields, List<StockData> stockList,
                                      final View.OnClickListener clickListener) {
        // stockList must have at least as many entries as stockDataRow, or stockList.get throws
        // IndexOutOfBoundsException, which is not caught here. Iterating the CopyOnWriteArrayList
        // walks a snapshot taken when the loop starts.
        int screenWidth = DisplayUtils.getScreenWidth(context);

        ensureContainer(context, LinearLayout.VERTICAL);

        ArrayList<View> oldRowViews = new ArrayList<>();
        oldRowViews.addAll(leftRowViews);
        leftRowViews.clear();
        int count = 0;
        for (SparseArray<PriceCell> rowData : stockDataRow) {
            View rowView = null;
            // With 2 old rows and 4 new ones, rows 0 and 1 are reused, rows 2 and 3 are inflated,
            // and only those two are added to the container further down.
            if (oldRowViews.size() == stockDataRow.size()) {  //先做个判断行是否大于原先的行
                rowView = oldRowViews.get(count);
            } else if (oldRowViews.size() < stockDataRow.size()) {
                if (oldRowViews.size() > count) {
                    rowView = oldRowViews.get(count);
                } else {
                    rowView = LayoutInflater.from(context).inflate(R.layout.trade_zhdc_trade_content_item, null, false);
                }
            } else if (oldRowViews.size() > count) {
                rowView = oldRowViews.get(count);
                // While shrinking, each of the first (old − new) passes removes one old row from
                // the tail. With 5 old rows and 3 new ones, index 4 is removed on pass 0 and index
                // 3 on pass 1.
                if (oldRowViews.size() - stockDataRow.size() > count) {
                    container.removeView(oldRowViews.get(oldRowViews.size() - (count + 1)));
                }
            }

            LinearLayout linearLayout = rowView.findViewById(R.id.llyt_add_view);
            // The row carries its StockData as a tag, so the click listener can tell which stock
            // was tapped.
            linearLayout.setTag(stockList.get(count));
            linearLayout.setOnClickListener(clickListener);

            int tempCount = 0;
            // childCount is read once before the loop, so cells appended during this row do not
            // switch it to the fill branch. A reused row with cells is updated by position, while
            // a fresh row gets a new cell appended per field.
            int childCount = linearLayout.getChildCount();

            int currentPosition = 0;
            // Reverse order: with quoteFields [A, B, C], child 0 shows C, child 1 shows B and
            // child 2 shows A, matching setRenGourightLabelBar.
            for (int i = quoteFields.size() - 1 ; i >= 0;i--) {
                int key=quoteFields.get(i);
                if (childCount > 0) { //这行数据是原来的数据并且childCount是不为0的
                    fillCell(rowData.get(key), (TextView) linearLayout.getChildAt(currentPosition));
                } else {
                    addCell(rowData.get(key), linearLayout, screenWidth / 5);
                }
                tempCount++;
                currentPosition = tempCount; //currentPosition要在赋tempCount值后处理.
            }

            // The add rule mirrors the reuse rule: every row is added on the first fill, only rows
            // past the old count are added when growing, and none are added when the count shrinks
            // or stays equal.
            if (oldRowViews.size() == 0) {
                container.addView(rowView);
            }else if (oldRowViews.size() < stockDataRow.size()) {
                if (count >= oldRowViews.size()) {
                    container.addView(rowView);
                }
            }

            leftRowViews.add(rowView);
            count++;
        }
    }

    public void setRenGourightLabelBar(List<Integer> quoteFields) {

        ensureContainer(context, LinearLayout.HORIZONTAL);
        // Returning true makes the container consume every touch event dispatched to it.
        container.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        int screenWidth = DisplayUtils.getScreenWidth(context);
        // Headers are added last field first, so they line up with the reversed cells of
        // setRenGourightContent.
        for (int i = quoteFields.size() - 1; i >= 0; i--) {
            addLabel(screenWidth, quoteFields.get(i));//添加标题
        }
    }

    /******************************************认沽*********************************************/
    public void setRenGurightContent(CopyOnWriteArrayList<SparseArray<PriceCell>> stockDataRow,
                                     List<Integer> quoteFields, List<StockData> stockList,
                                     final View.OnClickListener clickListener) {
        // Works the same way as setRenGourightContent, but keeps its rows in rightRowViews and
        // fills columns in field order.
        int screenWidth = DisplayUtils.getScreenWidth(context);

        ensureContainer(context, LinearLayout.VERTICAL);

        ArrayList<View> oldRowViews = new ArrayList<>();
        oldRowViews.addAll(rightRowViews);
        rightRowViews.clear();
        int count = 0;
        for (SparseArray<PriceCell> rowData : stockDataRow) {
            View rowView = null;
            if (oldRowViews.size() == stockDataRow.size()) {
                rowView = oldRowViews.get(count);
            } else if (oldRowViews.size() < stockDataRow.size()) {
                if (oldRowViews.size() > count) {
                    rowView = oldRowViews.get(count);
                } else {
                    rowView = LayoutInflater.from(context).inflate(R.layout.trade_zhdc_trade_content_item, null, false);
                }
            } else if (oldRowViews.size() > count) {
                rowView = oldRowViews.get(count);
                if (oldRowViews.size() - stockDataRow.size() > count) {
                    container.removeView(oldRowViews.get(oldRowViews.size() - (count + 1)));
                }
            }

            LinearLayout linearLayout = rowView.findViewById(R.id.llyt_add_view);
            linearLayout.setTag(stockList.get(count));
            linearLayout.setOnClickListener(clickListener);

            int tempCount = 0;
            int childCount = linearLayout.getChildCount();
            // Forward order: child i shows quoteFields[i], matching setRenGurightLabelBar.
            for (Integer columnKey : quoteFields) {
                if (childCount > 0) { //这行数据是原来的数据并且childCount是不为0的
                    fillCell(rowData.get(columnKey), (TextView) linearLayout.getChildAt(tempCount));
                } else {
                    addCell(rowData.get(columnKey), linearLayout, screenWidth / 5);
                }
                tempCount++;
            }

            if (oldRowViews.size() == 0) {
                container.addView(rowView);
            } else if (oldRowViews.size() < stockDataRow.size()) {
                if (count >= oldRowViews.size()) {
                    container.addView(rowView);
                }
            }

            rightRowViews.add(rowView);
            count++;
        }
    }

    public void setRenGurightLabelBar(List<Integer> quoteFields) {
        ensureContainer(context, LinearLayout.HORIZONTAL);
        container.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        int screenWidth = DisplayUtils.getScreenWidth(context);
        for (Integer f : quoteFields) {
            addLabel(screenWidth, f);//添加标题
        }
    }

    /**
     * A field missing from the row makes SparseArray.get return null. The resulting
     * NullPointerException is caught, so the cell shows "----" in the default text colour.
     */
    private void addCell(PriceCell data, LinearLayout linearLayout, int width) {
        TextView tvPrice = new TextView(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                width,
                LayoutParams.MATCH_PARENT);
        tvPrice.setLayoutParams(params);
        tvPrice.setGravity(Gravity.CENTER);
        try {
            tvPrice.setText(data.label);
            tvPrice.setTextColor(data.textColor);
        } catch (Exception e) {
            tvPrice.setText("----");
        }
        tvPrice.setTextSize(14);

        linearLayout.addView(tvPrice);
    }

    /**
     * On a missing or null cell, the text becomes "----" but the colour stays whatever the
     * previous value set.
     */
    private void fillCell(PriceCell data, TextView oldPrice) {
        try {
            oldPrice.setText(data.label);
            oldPrice.setTextColor(data.textColor);
        } catch (Exception e) {
            oldPrice.setText("----");
        }
        oldPrice.setTextSize(14);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // Before any touch this falls through to the normal handling. Afterwards, every scroll
        // change, including one caused by the other pane's mirroring, is copied to linkedView, and
        // super is not called. View.scrollTo does nothing when the position is unchanged, so
        // mirrored scrolls do not bounce back and forth.
        if (activeView != null && this != linkedView) {
            linkedView.scrollTo(l, t);
            if (scrollListener != null) {
                scrollListener.onScrolled(this, l, t);
            }
        } else {
            super.onScrollChanged(l, t, oldl, oldt);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Any touch marks this view as active; the event is still handled by the normal scroll
        // logic.
        activeView = this;
        return super.onTouchEvent(ev);
    }

    public void setHorizontalScrollView(HorizontalScrollView linkedView) {
        this.linkedView = linkedView;
    }

    public void setOnScrollViewListener(OnScrollViewListener listener) {
        this.scrollListener = listener;
    }

    /**
     * The no-argument Handler constructor binds it to the Looper of the thread that creates it.
     * The cast to RowUpdateMessage happens before the switch, so every message must carry one in
     * obj.
     */
    private class RowUpdateHandler extends Handler{
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int what = msg.what;
            RowUpdateMessage update = (RowUpdateMessage) msg.obj;
            int index = update.index;
            int rowCount = update.rowCount;
            int oldRowCount = update.oldRowCount;
            List<Integer> keys = update.fieldIds;
            List<StockData> stocks = update.stockList;
            View rowView = update.rowView;
            OnClickListener onClickListener = update.clickListener;
            SparseArray<PriceCell> row = update.rowData;
            List<View> rows = update.rowViews;
            switch (what) {
                // Fills one row in field order, the same way setRenGurightContent does, with
                // index, rowCount and oldRowCount taking the place of the loop counter and the
                // list sizes. The finished row is appended to the message's own rowViews list.
                case 1:
                    LinearLayout linearLayout = (LinearLayout) rowView.findViewById(R.id.llyt_add_view);
                    linearLayout.setTag(stocks.get(index));
                    linearLayout.setOnClickListener(onClickListener);

                    int columnIndex = 0;
                    int childCount = linearLayout.getChildCount();
                    for (int fieldId : keys) {
                        if (childCount > 0) { //这行数据是原来的数据并且childCount是不为0的
                            fillCell(row.get(fieldId), (TextView) linearLayout.getChildAt(columnIndex));
                        } else {
                            int screenWidth=DisplayUtils.getScreenWidth(context);
                            addCell(row.get(fieldId), linearLayout,screenWidth / 5);
                        }
                        columnIndex++;
                    }

                    // The add rule matches the content methods: every row is added when there were
                    // no old rows, and only rows at or past oldRowCount are added when growing.
                    if (oldRowCount == 0) {
                        container.addView(rowView);
                    }else if (oldRowCount < rowCount) {
                        if (index >= oldRowCount) {
                            container.addView(rowView);
                        }
                    }
                    rows.add(rowView);
                    break;

                case 2:
                    // Message 2 only detaches the row view from the container; no row list is
                    // changed.
                    container.removeView(rowView);
                    break;
            }
        }
    }
}
