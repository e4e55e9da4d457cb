/*
 * Shows the strike-price column of the combination order page, one centred TextView per PriceCell
 * of the inherited views list. A row's text and text colour come from its cell, and its background
 * is highlighted when its position equals selectedIndex. All rows share the click listener given
 * to the constructor, and the row number is stored as the view's tag.
 */
package base.common.trade.adapter.list;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.central.zyqqb.R;
import com.sellalia.common.bean.PriceCell;
import com.sellalia.utils.DensityUtils;
import com.sellalia.zhdc.ui.activity.BaseZhdcActivity;

import sdk.core.zhdc.ui.adapter.QuoteAdapter;

/**
 * 组合策略下单页的中间列（行权价）。每行可点（id 为 cb_rg_click_buy，tag 为行号），选中行高亮。
 */
public class QuoteListAdapter extends QuoteAdapter {

    public QuoteListAdapter(BaseZhdcActivity activity, int type, View.OnClickListener clickListener) {
        super(activity, type, null, clickListener);
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public Object getItem(int position) {
        return views.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled views are always TextViews created below.
        TextView view = (TextView) convertView;
        if (view == null) {
            view = new TextView(activity);
            // Id, layout and listener are set once, when the view is created; binding code below
            // runs on every call.
            view.setId(R.id.cb_rg_click_buy);
            view.setGravity(Gravity.CENTER);
            view.setHeight((int) DensityUtils.dp2px(activity, 40f));
            view.setOnClickListener(clickListener);
        }
        // Refreshed on every bind, because a recycled view may have shown another row.
        view.setTag(position);
        PriceCell cell = views.get(position);
        view.setText(cell.label);
        view.setTextColor(cell.value);
        // Rows that are not selected are set back to transparent, so a recycled view loses an old
        // highlight.
        view.setBackgroundColor(position == selectedIndex
                ? activity.getResources().getColor(R.color.ql_hybj_filed_selected_bg) : Color.TRANSPARENT);
        return view;
    }
}
