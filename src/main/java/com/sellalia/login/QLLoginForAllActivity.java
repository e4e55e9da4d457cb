/*
 * Hosts the trade login screen and swaps the options and stock login fragments inside
 * R.id.fl_content. initListeners shows the options fragment first and builds a popup from the
 * title. Tapping the title toggles that popup, and picking an entry sets the title text and
 * replaces the fragment. Leaving by the back key or the back text posts LoginEvent(0) before
 * finishing.
 */
package com.sellalia.login;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.central.zyqqb.R;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.futures.trade.fragment.QLFuturesLoginFragment;
import com.sellalia.utils.DensityUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class QLLoginForAllActivity extends BaseActivity {

    private TextView titleView;
    /**
     * Built by initTitlePopup, which runs from initListeners; it stays null until then, which is
     * why the title click checks it.
     */
    private PopupWindow popupWindow = null;

    /**
     * Builds a vertical list with one clickable white-on-red text row per title and a 1dp grey
     * divider between rows. It then wraps the list in a focusable popup sized to its content that
     * closes on an outside touch.
     */
    private void initTitlePopup() {
        List<String> titles = new ArrayList<>();
        titles.add("期权交易登录");
        titles.add("股票交易登录");
        // Dismissing any open popup first keeps the old window from staying on screen after the
        // field is replaced.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        LinearLayout titleLayout = new LinearLayout(appContext);
        titleLayout.setOrientation(LinearLayout.VERTICAL);
        titleLayout.setBackgroundResource(R.drawable.bg_popwindow);
        int i = 0;
        for (String title : titles) {
            TextView titleView = new TextView(appContext);
            titleView.setPadding(20, 20, 20, 20);
            titleView.setGravity(Gravity.CENTER);
            titleView.setText(title);
            titleView.setTextSize(20);
            titleView.setTextColor(getResources().getColor(android.R.color.white));
            titleView.setBackgroundResource(R.color.bg_red);
            titleView.setOnClickListener(new PopupItemClickListener(title));
            titleLayout.addView(titleView);

            // With two titles, only index 0 gets a divider after it, so no line trails the last
            // row.
            if (i < titles.size() - 1) {//小于列表最大值则插入分割线
                LinearLayout view = new LinearLayout(appContext);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) DensityUtils.dip2px(appContext, 1));
                params.setMargins(10, 0, 10, 0);
                view.setLayoutParams(params);
                view.setBackgroundColor(0xffcccccc);
                titleLayout.addView(view);
            }
            i++;
        }
        popupWindow = new PopupWindow(titleLayout, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);//宽高包裹内容
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The system back key and the back text both post the same LoginEvent(0), so subscribers
        // see one value for either way out.
        EventBus.getDefault().post(new LoginEvent(0));
        finish();
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void handleHandlerMessage(Message msg) {

    }

    @Override
    protected void initEvents() {
        // titleView is first assigned here and loadData attaches its click listener, so this must
        // run after initData sets the layout and before loadData.
        titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText("期权交易登录");
    }

    @Override
    protected void loadData() {
        //返回
        findViewById(R.id.tv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new LoginEvent(0));
                finish();
            }
        });
        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first tap opens the popup 20 pixels below the title, and a tap while it is
                // shown closes it.
                if (popupWindow != null && !popupWindow.isShowing()) {
                    popupWindow.showAsDropDown(titleView, 0, 20);
                } else if (popupWindow != null) {
                    popupWindow.dismiss();
                }
            }
        });

    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        setContentView(R.layout.ql_activity_login_forall);
    }

    @Override
    protected void initListeners() {
        // The options login fragment is shown by default, matching the title text set in
        // initEvents.
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.fl_content, new QLLoginQQFragment());
        fragmentTransaction.commit();

        initTitlePopup();
    }

    private class PopupItemClickListener implements View.OnClickListener {
        private String item;

        public PopupItemClickListener(String item) {
            this.item = item;
        }

        @Override
        public void onClick(View v) {
            // The fragment is chosen by a keyword inside the entry text, so renaming a title must
            // keep its keyword or no fragment is replaced.
            titleView.setText(item);
            if (popupWindow != null) {
                popupWindow.dismiss();
            }

            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            if (item.contains("期权")) {
                fragmentTransaction.replace(R.id.fl_content, new QLLoginQQFragment());
            } else if (item.contains("股票")) {
                fragmentTransaction.replace(R.id.fl_content, new QLLoginGpFragment());
            }else  if (item.contains("期货")){
                fragmentTransaction.replace(R.id.fl_content, new QLFuturesLoginFragment());
            }
            fragmentTransaction.commit();
        }
    }
}
