/*
 * List screen for order query results held as ChedanItem rows. checkedType picks the layouts: any
 * value other than -1 uses the checkbox variants and wires two cancel buttons to onClick. The
 * adapter sets each row's name, a market icon, and either the checkbox or the rl_show view from
 * item.checkable, then hands the row to the subclass's bindRow. Scroll views passed to
 * addScrollView form one group, and scrolling any of them smooth-scrolls the rest to the same
 * position. checkedType must be set before the view is created, because getLayoutId, initViews and
 * initData read it then.
 */
package com.sellalia.common.base;

import android.graphics.drawable.Drawable;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.dataset.RecordSet;

import app.skin.res.manager.SkinManager;

import com.central.zyqqb.R;
import com.sellalia.common.adapter.AdapterHelper;
import com.sellalia.common.adapter.BaseListAdapter;
import com.sellalia.common.bean.ChedanItem;
import com.sellalia.common.view.LinkageHScrollView;
import com.sellalia.common.view.RiskTipHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 基础查询
 */
public abstract class BaseOrderQueryFragment extends BaseFragment implements LinkageHScrollView.OnScrollChangedListener {

    protected RadioGroup tabGroup;
    /** 合约名 */
    protected TextView titleView;
    protected LinearLayout groupLayout;
    protected ListView listView;
    protected RelativeLayout bufferLayout;
    protected LinkageHScrollView scrollView;
    protected Button confirmButton;

    protected BaseListAdapter<ChedanItem> adapter;
    /**
     * The adapter built in initData wraps this list.
     */
    protected List<ChedanItem> rows = new ArrayList<>();
    protected List<Integer> columnIds = new ArrayList<>();
    protected List<LinkageHScrollView> scrollViews = new ArrayList<>();

    /**
     * Read from the skin manager in initViews and used as the background of the title view and the
     * column header group.
     */
    private int dividerColor;

    // 不为-1时显示勾选框和撤单按钮
    public int checkedType = -1;

    /**
     * Only takes effect if called before onCreateView, since the layout choice and button wiring
     * read it there.
     */
    public void setCheckedType(int checkedType) {
        this.checkedType = checkedType;
    }

    /**
     * 绑定每一行的数据内容
     */
    public abstract void bindRow(AdapterHelper helper, ChedanItem item);

    /**
     * Any value other than -1 selects the layout that holds the batch cancel buttons.
     */
    @Override
    public int getLayoutId() {
        if (checkedType != -1) {
            return R.layout.ql_fragment_base_orderquery_all;
        }
        return R.layout.ql_fragment_base_orderquery;
    }

    @Override
    public void initData() {
        int itemLayoutId = R.layout.ql_item_listview_base_orderquery;
        if (checkedType != -1) {
            itemLayoutId = R.layout.ql_item_listview_base_orderquery_checkbox;
        }
        // The row layout matches the fragment layout: the checkbox row goes with the checkbox
        // screen.
        adapter = new BaseListAdapter<ChedanItem>(getActivity(), itemLayoutId, rows) {
            @Override
            public void convert(AdapterHelper helper, final ChedanItem item) {
                // Falls back to the code when the name is null or empty.
                String name = TextUtils.isEmpty(item.name) ? item.code : item.name;

                helper.setText2(R.id.tv_name, name);
                helper.setTextColor2(R.id.tv_name, SkinManager.getInstance().getColor(R.color.ql_text_main));
                // Markets 1 and 18 get one marker icon and 2 and 19 another; every other market clears
                // the drawable, so a reused row does not keep an old icon.
                switch (item.market) {
                    case 1:
                    case 18:
                        TextView cont = (TextView) helper.getView(R.id.tv_name);
                        Drawable rightBg = BaseOrderQueryFragment.this.getResources().getDrawable(R.mipmap.hu);
                        rightBg.setBounds(5, 0, rightBg.getMinimumWidth(), rightBg.getMinimumHeight());
                        cont.setCompoundDrawables(rightBg, null, null, null);
                        break;
                    case 2:
                    case 19:
                        TextView cont2 = (TextView) helper.getView(R.id.tv_name);
                        Drawable rightBg2 = BaseOrderQueryFragment.this.getResources().getDrawable(R.mipmap.sheng);
                        rightBg2.setBounds(5, 0, rightBg2.getMinimumWidth(), rightBg2.getMinimumHeight());
                        cont2.setCompoundDrawables(rightBg2, null, null, null);
                        break;
                    default:
                        TextView cont3 = (TextView) helper.getView(R.id.tv_name);
                        cont3.setCompoundDrawables(null, null, null, null);
                        break;
                }

                // In checkbox mode the box is shown only for checkable items, and its checked
                // state is restored from the item so a recycled row does not carry another row's
                // state. Otherwise item.checkable controls the rl_show view instead.
                if (checkedType != -1) {
                    CheckBox checkBox = (CheckBox) helper.getView(R.id.checkbox);
                    checkBox.setVisibility(item.checkable ? View.VISIBLE : View.GONE);
                    checkBox.setChecked(item.checked);
                } else {
                    helper.getView(R.id.rl_show).setVisibility(item.checkable ? View.VISIBLE : View.GONE);
                }

                // Runs after the base bindings, so the subclass can overwrite anything set above.
                bindRow(helper, item);
            }
        };

        listView.setAdapter(adapter);
    }

    @Override
    public void initViews() {
        dividerColor = SkinManager.getInstance().getColor(R.color.ql_divider);

        tabGroup = (RadioGroup) rootView.findViewById(R.id.rg_main);
        titleView = (TextView) rootView.findViewById(R.id.tv_name);
        titleView.setBackgroundColor(dividerColor);
        groupLayout = (LinearLayout) rootView.findViewById(R.id.ll_group);
        groupLayout.setBackgroundColor(dividerColor);

        scrollView = (LinkageHScrollView) rootView.findViewById(R.id.lhsv);
        // The header scroll view joins the group first; row scroll views added through
        // addScrollView then follow it.
        addScrollView(scrollView);

        listView = (ListView) rootView.findViewById(R.id.lv_query);
        bufferLayout = (RelativeLayout) rootView.findViewById(R.id.rl_buffer);
        ProgressBar pb = (ProgressBar) rootView.findViewById(R.id.pb);
        TextView tv = (TextView) rootView.findViewById(R.id.tv_result);

        // The cancel buttons exist only in the checkbox layout, so they are looked up only then;
        // both route through clickListener to onClick.
        if (checkedType != -1) {
            Button btn_all_chedan = (Button) rootView.findViewById(R.id.btn_all_chedan);
            confirmButton = (Button) rootView.findViewById(R.id.btn_confirm_chedan);
            btn_all_chedan.setOnClickListener(clickListener);
            confirmButton.setOnClickListener(clickListener);
        }

        titleView.setTextSize(14);
    }

    /**
     * Makes this fragment the scroll listener of the given view and adds the view to the group
     * kept in step by onScrollChanged.
     */
    public void addScrollView(LinkageHScrollView scrollView) {
        scrollView.setOnScrollViewListener(this);
        scrollViews.add(scrollView);
    }

    @Override
    public void onScrollChanged(LinkageHScrollView scrollView, int x, int y, int oX, int oY) {
        for (LinkageHScrollView scroll : scrollViews) {
            if (scrollView != scroll) {
                scroll.smoothScrollTo(x, y);
            }
        }
    }

    /**
     * Does nothing by default; subclasses override it to handle the cancel buttons.
     */
    public void onClick(View v) {
    }

    /**
     * Forwards to the overridable onClick, so a subclass override receives the button clicks.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            BaseOrderQueryFragment.this.onClick(view);
        }
    };

    @Override
    public void handleMessage2(Message msg) {
        // A RecordSet with arg1 243 opens the risk tip on the host activity.
        if (msg.arg1 == 243) {
            if (msg.obj != null && msg.obj instanceof RecordSet) {
                RiskTipHelper.getInstance().showRiskTip(getActivity(),
                        (RecordSet) msg.obj);
            }
        }
    }
}
