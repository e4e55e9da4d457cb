/*
 * Wraps a KLineView in a FrameLayout and lays a translucent list popup over it that describes the
 * bar under the user's finger. The KLineView reports each move through its OnMoveListener. The
 * listener stores visibility, the selected KLineBar and the touch coordinates in fields, then
 * calls updatePopup, which repositions the popup and rebuilds its PopupItem rows from those
 * fields. setMarket and setPirceTimes only change the rows and scaling built on the next update,
 * so they take effect once the user moves over the chart again. The visibility flag is also copied
 * into QlMobileApp.isShow.
 */
package com.sellalia.common.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.central.zyqqb.R;
import com.google.gson.Gson;
import com.sellalia.common.adapter.AdapterHelper;
import com.sellalia.common.adapter.BaseListAdapter;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.bean.KLineBar;
import com.sellalia.common.bean.OrderRecord;
import com.sellalia.common.bean.PriceCell;
import com.sellalia.hq.activity.LandscapeActivity;
import com.sellalia.utils.DateUtils;
import com.sellalia.utils.LogUtil;
import com.sellalia.utils.NumberFormatUtils;
import com.sellalia.utils.StringUtils2;

import java.util.ArrayList;
import java.util.List;

/**
 * 带浮动弹框的KLine
 */
public class CapacityKLineView extends FrameLayout {
    private Context context;
    private KLineView kLineView;
    public boolean visible;
    private KLineBar selectedData;

    private LinearLayout popupContainer;
    private BaseListAdapter<PopupItem> popupAdapter;
    private List<PopupItem> popupItems = new ArrayList<>();
    private FrameLayout.LayoutParams popupParams;
    private boolean isIndexMarket;
    public int priceScale;//该合约精度
    /**
     * Divisor for open interest before formatting. It starts at 1, so the value passes through
     * unchanged until setPirceTimes sets it.
     */
    public int volumeScale = 1;

    public CapacityKLineView(Context context) {
        super(context);
        init(context);
    }

    /**
     * Last touch position reported by the chart. updatePopup uses touchY as the popup's top margin
     * and compares touchX with centerX to pick the popup's side.
     */
    private float touchX;
    private float centerX;
    private float touchY;

    /**
     * 读取缓存的合约信息
     */
    public OrderRecord getCurStockInfo() {
        String reqParam = QlMobileApp.getInstance().spUtils.getString("hyinfo");
        if (TextUtils.isEmpty(reqParam)) {
            return null;
        }
        return new Gson().fromJson(reqParam, OrderRecord.class);
    }

    public KLineView getKLineView() {
        return kLineView;
    }

    public void setMarket(int marketNo) {
        // Only market numbers 1 and 2 set isIndexMarket; any other value clears it, which changes
        // which trailing rows the next updatePopup builds.
        isIndexMarket = marketNo == 1 || marketNo == 2;
    }

    /**
     * priceScale is passed as both scale arguments of every StringUtils2 price call in
     * updatePopup; volumeScale divides open interest.
     */
    public void setPirceTimes(int priceScale, int volumeScale) {
        this.priceScale = priceScale;
        this.volumeScale = volumeScale;
    }

    public void setType(int type) {
        // Writes straight into the chart's type field; nothing here asks the chart to redraw.
        kLineView.type = type;
    }

    /**
     * Builds the popup once: a fixed-width vertical LinearLayout holding a ListView. It is added
     * to this FrameLayout after the chart, so it draws on top.
     */
    private void initPopup() {
        popupContainer = new LinearLayout(context);
        popupContainer.removeAllViews();
        popupContainer.setOrientation(LinearLayout.VERTICAL);
        int width = (int) context.getResources().getDimension(R.dimen.kline_popupinfo_width);
        popupParams = new FrameLayout.LayoutParams(width, FrameLayout.LayoutParams.WRAP_CONTENT);
        popupContainer.setLayoutParams(popupParams);
        ListView popupList = new ListView(context);
        popupList.setDividerHeight(0);
        // Disabled so its rows cannot be selected or clicked.
        popupList.setEnabled(false);

        // The row layout depends on whether the host is a LandscapeActivity. Each row shows the
        // item's label, plus the PriceCell's text drawn in the PriceCell's colour.
        popupAdapter = new BaseListAdapter<PopupItem>(context,
                context instanceof LandscapeActivity ? R.layout.ql_view_trend_popup1 : R.layout.ql_view_trend_popup) {
            @Override
            protected void convert(AdapterHelper helper, PopupItem item) {
                helper.setText2(R.id.tv_key, item.label);
                TextView valueText = (TextView) helper.getView(R.id.tv_value);
                valueText.setText(item.value.label);
                valueText.setTextColor(item.value.value);
            }
        };

        popupList.setAdapter(popupAdapter);
        popupContainer.addView(popupList);
        popupContainer.setBackgroundColor(Color.BLACK);
        // Alpha 180 out of 255 leaves the chart partly visible behind the black background.
        popupContainer.getBackground().setAlpha(180);
        // Stays hidden until a move reports show as true.
        popupContainer.setVisibility(GONE);
        addView(popupContainer);
    }

    /**
     * Called by every constructor. The chart goes in first and the popup second, which fixes their
     * drawing order.
     */
    public void init(Context context) {
        this.context = context;
        LayoutParams param = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        kLineView = new KLineView(context);
        kLineView.setTag("KLineView");
        addView(kLineView, param);
        initPopup();
        kLineView.setOnMoveListener(new KLineView.OnMoveListener() {
            @Override
            public void onMove(boolean show, KLineBar bar, float touchX, float centerX, float y) {
                // Each move copies the report into fields before updatePopup runs, because
                // updatePopup reads only those fields.
                visible = show;
                QlMobileApp.isShow = show;
                selectedData = bar;
                CapacityKLineView.this.touchX = touchX;
                CapacityKLineView.this.centerX = centerX;
                touchY = y;
                updatePopup();
            }
        });
    }

    public CapacityKLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CapacityKLineView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }


    /**
     * Does nothing until some move has supplied a bar. After that it shows or hides the popup,
     * moves it and rebuilds every row, even when the popup is being hidden.
     */
    public void updatePopup() {
        if (selectedData == null) {
            return;
        }
        LogUtil.logInfo("isShow=="+visible);
        popupContainer.setVisibility(visible ? VISIBLE : GONE);
        // The top margin follows the finger's y, so the popup tracks vertically.
        popupParams.setMargins(0, (int) touchY, 0, 0);
        // Puts the popup on the side away from the finger. For example, touchX 600 with centerX
        // 400 sends it to the left edge, while touchX 300 sends it right.
        if (this.touchX > centerX) {
            popupParams.gravity = Gravity.LEFT;
        } else {
            popupParams.gravity = Gravity.RIGHT;
        }
        popupContainer.setLayoutParams(popupParams);
        // Cleared first so that repeated moves do not append duplicate rows.
        popupItems.clear();

        PriceCell dateCell = new PriceCell(DateUtils.formatMonthDay(selectedData.date), Color.WHITE);
        // Change and percent are measured against the bar's open when useOpenAsReference is set,
        // otherwise against preClosePrice; the same base colours every price cell.
        PriceCell extent = StringUtils2.getExtent(context, selectedData.closePrice, selectedData.useOpenAsReference ? selectedData.openPrice : selectedData.preClosePrice);
        PriceCell diffPriceCell = StringUtils2.getChange(context, selectedData.closePrice, selectedData.useOpenAsReference ? selectedData.openPrice : selectedData.preClosePrice, priceScale, priceScale);

        PriceCell openPriceCell = StringUtils2.getPrice(context, selectedData.openPrice, selectedData.useOpenAsReference ? selectedData.openPrice : selectedData.preClosePrice, priceScale, priceScale);
        PriceCell closePriceCell = StringUtils2.getPrice(context, selectedData.closePrice, selectedData.useOpenAsReference ? selectedData.openPrice : selectedData.preClosePrice, priceScale, priceScale);
        PriceCell highPriceCell = StringUtils2.getPrice(context, selectedData.highPrice, selectedData.useOpenAsReference ? selectedData.openPrice : selectedData.preClosePrice, priceScale, priceScale);
        PriceCell lowPriceCell = StringUtils2.getPrice(context, selectedData.lowPrice, selectedData.useOpenAsReference ? selectedData.openPrice : selectedData.preClosePrice, priceScale, priceScale);
        // Only open interest is scaled by volumeScale; volume and amount are formatted as
        // received.
        PriceCell openInterestCell = new PriceCell(NumberFormatUtils.format(selectedData.openInterest / volumeScale, 1), Color.YELLOW);
        PriceCell volumeCell = new PriceCell(NumberFormatUtils.format(selectedData.volume, 1), Color.YELLOW);
        PriceCell amountCell = new PriceCell(NumberFormatUtils.format(selectedData.amount, 1), Color.WHITE);

        // Date, open, high, low and close always come first. When isIndexMarket is false, change,
        // percent, volume and open interest follow, giving nine rows. When it is true, percent,
        // volume and amount follow, giving eight rows.
        popupItems.add(new PopupItem("日期", dateCell));
        popupItems.add(new PopupItem("开盘", openPriceCell));
        popupItems.add(new PopupItem("最高", highPriceCell));
        popupItems.add(new PopupItem("最低", lowPriceCell));
        popupItems.add(new PopupItem("收盘", closePriceCell));
        if (!isIndexMarket) {
            popupItems.add(new PopupItem("涨跌", diffPriceCell));
            popupItems.add(new PopupItem("幅度", extent));
            popupItems.add(new PopupItem("总量", volumeCell));
            popupItems.add(new PopupItem("持仓", openInterestCell));
        } else {
            popupItems.add(new PopupItem("幅度", extent));
            popupItems.add(new PopupItem("总量", volumeCell));
            popupItems.add(new PopupItem("金额", amountCell));
        }
        popupAdapter.setData(popupItems);
        // Tells the ListView to redraw with the rebuilt rows.
        popupAdapter.notifyDataSetChanged();
    }

    /**
     * One popup row: a fixed label, plus a PriceCell that supplies the value text and its colour.
     */
    class PopupItem {
        public String label;
        public PriceCell value;

        public PopupItem(String l, PriceCell v) {
            label = l;
            value = v;
        }
    }
}
