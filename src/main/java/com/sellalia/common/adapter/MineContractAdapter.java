/*
 * Lists contracts for picking one. Each row has a name cell, with an icon chosen by market, and a
 * horizontal strip of price cells styled by QuoteCellFactory. setData fills the labels and cell
 * styles in step with the kept stock list, and getView reads all three by position. Tapping a row
 * checks the code length and then stores the chosen contract as JSON under hyinfo in PrefsHelper.
 * It then sets result code 989 on the host activity and finishes it. A code shorter than seven
 * characters is refused with a dialog instead. The scroll view of each inflated row is registered
 * with the fragment when one is given.
 */
package com.sellalia.common.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.central.zyqqb.R;
import com.google.gson.Gson;
import com.sellalia.common.app.IClickCallBack;
import com.sellalia.common.bean.OrderRecord;
import com.sellalia.common.bean.StockData;
import com.sellalia.common.bean.PriceCell;
import com.sellalia.common.view.HScrollViewZx;
import com.sellalia.options.fragment.ChooseMineContractFragment;
import com.sellalia.utils.DensityUtils;
import com.sellalia.utils.DialogUtils;
import com.sellalia.utils.LogUtil;
import com.sellalia.utils.PrefsHelper;
import com.sellalia.utils.QuoteCellFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * 对应自选合约fragment中的ListView
 */
public class MineContractAdapter extends BaseAdapter {
    /**
     * Each cell in the strip is a fifth of this width.
     */
    private int width = 0; // 单元格宽度
    /**
     * Entry n holds the styled cells for stockList entry n, keyed by column id.
     */
    private List<SparseArray<PriceCell>> cellStyles = new ArrayList<SparseArray<PriceCell>>();
    private List<String> labels = new ArrayList<String>();
    private List<Integer> columnIds; // 数据列
    private List<StockData> stockList;
    private Context context;
    public DialogUtils dialog;
    private Activity activity;
    private ChooseMineContractFragment fragment;

    private class ContractRowClickListener implements OnClickListener {
        private int position;

        public void onClick(View v) {
            StockData stock = stockList.get(position);
            // A code shorter than 7 characters is refused with a notice dialog, and the activity
            // stays open; e.g. a 6-character code stops here, while a 7-character one goes on to
            // be stored.
            if(stock.code.length() < 7) {
                showDialog("提示", "不能选择股票标的下单。");
                return;
            }
            OrderRecord info = new OrderRecord();
            info.name = stock.name;
            info.market = stock.market;
            info.code = stock.code;
            // optionType is always set here, even for markets that are not options.
            info.optionType = stock.optionKind == 0 ? "C" : "P";
            byte flag = stock.flag;
            PrefsHelper.getInstance(context).putString("hyinfo",
                    new Gson().toJson(info));
            // The activity is finished with result code 989 only after the choice has been written
            // to preferences.
            activity.setResult(989);
            activity.finish();
        }

        private ContractRowClickListener(int position) {
            this.position = position;
        }

    }

    //长按
    private class ContractRowLongClickListener implements OnLongClickListener {
        /**
         * Returning false reports the long press as not handled.
         */
        public boolean onLongClick(View v) {
            return false;
        }

        private ContractRowLongClickListener(int position) {

        }
    }

    /**
     * activity must not be null, because a row tap calls setResult and finish on it and showDialog
     * builds its dialog with it.
     */
    public MineContractAdapter(Context context, Activity activity, int width,
                               List<Integer> columnIds, ChooseMineContractFragment f) {
        this.context = context;
        this.activity = activity;
        this.width = width;
        this.columnIds = columnIds;
        this.fragment = f;
    }

    @Override
    public int getCount() {
        if (labels == null) {
            return 0;
        }
        return labels.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ContractRowHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.ql_item_listview_zx, parent, false);
            holder = new ContractRowHolder();
            holder.mainLayout = (LinearLayout) convertView.findViewById(R.id.ll_main);
            holder.scrollView = (HScrollViewZx) convertView.findViewById(R.id.hsvc);
            holder.scrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
            // Registration happens only when a row is inflated, so each row view is passed to the
            // fragment once, however often it is recycled.
            if (fragment != null) {
                fragment.addScrollView(holder.scrollView);
            }
            holder.groupLayout = (LinearLayout) convertView
                    .findViewById(R.id.ll_group);
            holder.nameView = (TextView) convertView
                    .findViewById(R.id.tv_name);
            int columns = columnIds.size();
            for (int i = 0; i < columns; i++) {
                TextView tv = new TextView(context);
                // Each cell is a fifth of width wide and 40dp tall, e.g. a width of 900 px gives
                // cells 180 px wide.
                LayoutParams lp = new LayoutParams(this.width / 5,
                        (int) DensityUtils.dp2px(context, 40f));
                tv.setLayoutParams(lp);
                tv.setGravity(Gravity.CENTER);
                holder.groupLayout.addView(tv);
            }
            convertView.setTag(holder);
        } else {
            holder = (ContractRowHolder) convertView.getTag();
        }
        // stockList stays null until setData, but getCount is 0 until then, so this lookup only
        // runs once data is set.
        StockData stockData = stockList.get(position);
        holder.nameView.setText(labels.get(position));
        holder.nameView.setTextColor(context.getResources().getColor(R.color.text_red));
        // Markets 1 and 18 get the hu icon, and 2 and 19 get the sheng icon. Any other market
        // clears the icon and padding, so a recycled row drops the previous contract's icon.
        if ((stockData.market == 1) || (stockData.market == 18)) {
            Drawable drawable = context.getResources().getDrawable(R.mipmap.hu);
            drawable.setBounds(5, 0, drawable.getMinimumWidth(),
                    drawable.getMinimumHeight());
            holder.nameView.setCompoundDrawables(drawable, null, null,
                    null); // 设置左图标
            holder.nameView.setCompoundDrawablePadding(5);
        } else if ((stockData.market == 2) || (stockData.market == 19)) {
            Drawable drawable = context.getResources().getDrawable(R.mipmap.sheng);
            drawable.setBounds(5, 0, drawable.getMinimumWidth(),
                    drawable.getMinimumHeight());
            holder.nameView.setCompoundDrawables(drawable, null, null,
                    null); // 设置左图标
            holder.nameView.setCompoundDrawablePadding(5);
        } else {
            holder.nameView.setCompoundDrawables(null, null, null,
                    null); // 清除左图标
            holder.nameView.setCompoundDrawablePadding(0);
        }
        // Both the row and its strip get fresh listeners on each bind, so a recycled row acts on
        // the contract it now shows.
        holder.mainLayout.setOnClickListener(new ContractRowClickListener(position));
        holder.mainLayout.setOnLongClickListener(new ContractRowLongClickListener(position));
        holder.groupLayout.setOnClickListener(new ContractRowClickListener(position));
        holder.groupLayout.setOnLongClickListener(new ContractRowLongClickListener(position));
        for (int i = 0; i < holder.groupLayout.getChildCount(); i++) {
            View child = holder.groupLayout.getChildAt(i);
            if (!(child instanceof TextView)) {
                continue;
            }
            TextView tv = (TextView) child;
            // The style map is keyed by column id, not strip index, and needs a PriceCell for
            // every id in columnIds, or reading cell.label throws.
            int columnId = columnIds.get(i);
            if (cellStyles.get(position) != null) {
                PriceCell cell = cellStyles.get(position)
                        .get(columnId);
                tv.setText(cell.label);
                tv.setTextColor(cell.textColor);
                // A backColor of -1 leaves the background as it was, which on a recycled view may be
                // the previous row's.
                if (cell.backColor != -1) {
                    tv.setBackgroundColor(cellStyles.get(position)
                            .get(columnId).backColor);
                }
            }
        }
        return convertView;
    }

    /**
     * 设置是否可以编辑
     *
     * @param enable
     */
    public void setSelectable(boolean enable) {

    }

    public void showDialog(String title, String msg) {
        // Any exception while building or showing the dialog is caught and logged rather than
        // thrown, so the refused tap then ends with no dialog.
        try {
            dialog = new DialogUtils(activity, title, msg, null, true);
            dialog.show();
            dialog.setonClick(new IClickCallBack() {
                @Override
                public void onClickOk() {
                    // Both buttons only dismiss the dialog, and neither one starts any other
                    // action.
                    dialog.dismiss();
                }

                @Override
                public void onClickCancel() {
                    dialog.dismiss();
                }
            });
        } catch (Exception ex) {
            LogUtil.logInfo("BaseActivity--->DialogShow:" + ex.toString());
        }
    }


    /**
     * 设置数据并刷新
     */
    public void setData(List<StockData> list) {
        // A null list is ignored, and the rows already shown stay.
        if (list == null) {
            return;
        }
        // Labels and styles are rebuilt together from the new list, so one position refers to the
        // same contract in each; the caller's list is kept by reference, not copied.
        labels.clear();
        cellStyles.clear();
        this.stockList = list;
        for (StockData stock : list) {
            labels.add(stock.name);
            cellStyles.add(QuoteCellFactory.createQuoteCells(context, stock,
                    columnIds));
        }
        notifyDataSetChanged();
    }

    public final class ContractRowHolder {
        public TextView nameView;
        public LinearLayout groupLayout;
        public HScrollViewZx scrollView;
        public LinearLayout mainLayout;
    }

}
