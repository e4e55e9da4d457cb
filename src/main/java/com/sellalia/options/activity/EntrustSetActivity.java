/*
 * Builds the order settings screen, where each row shows a value read from app.spUtils and tapping
 * a row or switch edits that value and writes it back under the same key at once. Setup is spread
 * over the base-class hooks. initEvents looks up views, sets app and shows the default price and
 * order-confirm state. initListeners reads the remaining keys, saving resource defaults where a
 * key is empty, and loadData attaches the click handlers. initListeners and loadData both use
 * fields that initEvents assigns, so initEvents must run first.
 */
package com.sellalia.options.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.central.zyqqb.R;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.common.view.OptionDialog;
import com.sellalia.main.activity.DefalutPriceActivity;
import com.sellalia.utils.StringUtils;

import java.math.BigDecimal;

/**
 * 委托设置
 */
public class EntrustSetActivity extends BaseActivity implements View.OnClickListener{

    private RelativeLayout defaultPriceLayout,defaultNumberLayout,defaultTimeLayout,xjShengshiLayout;
    private RelativeLayout sjDivideLayout,xjDivideLayout,xjHushiLayout;
    private ImageView orderSwitch,xjDivideSwitch,sjDivideSwitch,riskSwitch;
    private TextView defaultPriceText, numText, defaultTimeText,sjDivideText,xjDivideText,xjShengshiText,xjHushiText;

    private QlMobileApp app;
    /**
     * These flags mirror stored booleans: setup overwrites these start values from storage, and
     * each switch click flips its flag and saves it.
     */
    private boolean orderConfirm = true; // 委托确认
    private boolean xjDivideEnabled = false; // 限价拆单开关
    private boolean riskRemind = false; // 风险提示开关
    private boolean sjDivideEnabled = false; //市价挂单拆单开关

    @Override
    protected void initData(Bundle savedInstanceState) {
        setContentView(R.layout.ql_activity_entrust_set);

    }

    @Override
    protected void initViews() {

    }

    /**
     * Built lazily on first use and kept for the activity's life, so later calls show the same
     * dialog with its last checked button.
     */
    private Dialog loginTimeDialog;

    private void showLoginTimeDialog() {
        if (loginTimeDialog == null) {
            loginTimeDialog = new Dialog(EntrustSetActivity.this, R.style.dialog_transparent);
            loginTimeDialog.setContentView(R.layout.ql_dialog_setting_login_time);
            RadioGroup group = (RadioGroup) loginTimeDialog.findViewById(R.id.rgp);
            final RadioButton rbtn1 = (RadioButton) loginTimeDialog.findViewById(R.id.rbtn_1);
            final RadioButton rbtn2 = (RadioButton) loginTimeDialog.findViewById(R.id.rbtn_2);
            final RadioButton rbtn3 = (RadioButton) loginTimeDialog.findViewById(R.id.rbtn_3);
            // Pre-checking happens only when the dialog is first built and before the listener is
            // attached, so it saves nothing; a stored value matching none of the three labels
            // leaves every button unchecked.
            String state = app.spUtils.getString("SETTING_LOGIN_TIME");
            if (getResources().getString(R.string.always_login).equals(state)) {
                rbtn1.setChecked(true);
            } else if (getResources().getString(R.string.fifteen_minute_exit).equals(state)) {
                rbtn2.setChecked(true);
            } else if (getResources().getString(R.string.thirty_minute_exit).equals(state)) {
                rbtn3.setChecked(true);
            }

            group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    // Stays empty if the checked id is none of the three buttons, and that empty
                    // text is then shown and saved.
                    String stateText = "";
                    int radioButtonId = group.getCheckedRadioButtonId();
                    if (radioButtonId == R.id.rbtn_1) {
                        stateText = rbtn1.getText().toString().trim();
                    } else if (radioButtonId == R.id.rbtn_2) {
                        stateText = rbtn2.getText().toString().trim();
                    } else if (radioButtonId == R.id.rbtn_3) {
                        stateText = rbtn3.getText().toString().trim();
                    }
                    // The label lives in the activity layout, not the dialog, so it is looked up
                    // on the activity.
                    TextView settingTimeText = (TextView) findViewById(R.id.tv_setting_time);
                    settingTimeText.setText(stateText);
                    // The button's visible label is stored as the value, and the set-up above
                    // compares it against the string resources. The labels and those resources
                    // must stay identical or the saved choice will not be re-checked.
                    app.spUtils.putString("SETTING_LOGIN_TIME", stateText);
                    loginTimeDialog.dismiss();
                }
            });
        }
        loginTimeDialog.show();
    }

    @Override
    protected void handleHandlerMessage(Message msg) {

    }

    @Override
    protected void initEvents() {
        ((TextView) findViewById(R.id.tv_title)).setText("委托设置");
        findViewById(R.id.tv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        defaultPriceLayout = (RelativeLayout) findViewById(R.id.rl_defaultPrice);
        defaultPriceText = (TextView) findViewById(R.id.tv_dPrice);

        defaultNumberLayout = (RelativeLayout) findViewById(R.id.rl_defaultNumber);
        numText = (TextView) findViewById(R.id.tv_num);

        xjHushiLayout=(RelativeLayout)findViewById(R.id.rl_xj_defaultDivideNum_Hushi);
        xjShengshiLayout=(RelativeLayout)findViewById(R.id.rl_xj_defaultDivideNum_Shengshi);


        xjDivideLayout=(RelativeLayout)findViewById(R.id.rl_xj_defaultDivideNum);
        sjDivideLayout=(RelativeLayout)findViewById(R.id.rl_sj_defaultDivideNum);


        xjHushiText=(TextView)findViewById(R.id.tv_xj_Dividenum_Hushi);
        xjDivideText=(TextView)findViewById(R.id.tv_xj_Dividenum);
        xjShengshiText=(TextView)findViewById(R.id.tv_xj_Dividenum_Shengshi);
        sjDivideText=(TextView)findViewById(R.id.tv_sj_defaultDividenum);

        defaultTimeLayout = (RelativeLayout) findViewById(R.id.rl_defaultTime);
        defaultTimeText = (TextView) findViewById(R.id.tv_defaultTime);

        defaultPriceLayout.setOnClickListener(this);

        // app must be set here before initListeners, loadData's handlers and showLoginTimeDialog
        // use app.spUtils.
        app = QlMobileApp.getInstance();

        // An empty key shows 对手价 without saving it, while a stored 最新价 is shown as 挂单价 and saved
        // back, so the next read already gets 挂单价.
        String defaultPriceStr = app.spUtils.getString("dp_name");
        if (TextUtils.isEmpty(defaultPriceStr)) {
            defaultPriceStr = "对手价";
        } else if (TextUtils.equals(defaultPriceStr, "最新价")) {
            defaultPriceStr = "挂单价";
            app.spUtils.putString("dp_name", defaultPriceStr);
        }

        defaultPriceText.setText(defaultPriceStr);

        orderSwitch = (ImageView) findViewById(R.id.iv_order);
        xjDivideSwitch = (ImageView) findViewById(R.id.iv_xj_defaultDivide);
        sjDivideSwitch=(ImageView) findViewById(R.id.iv_sj_defaultDivide);
        riskSwitch = (ImageView) findViewById(R.id.iv_risk);

        // A missing key counts as on, matching the field's start value, and the image is set for
        // both states.
        orderConfirm = app.spUtils.getBoolean("is_order_confirm", true);
        int orderResId = orderConfirm? R.mipmap.rbtn_on : R.mipmap.rbtn_off;
        orderSwitch.setImageResource(orderResId);

    }

    @Override
    protected void initListeners() {
        // Only the on state is painted here; when a split flag is false the switch keeps whatever
        // image the layout gives it. Both split flags default to off.
        xjDivideEnabled = app.spUtils.getBoolean("dp_is_xj_divide", false);
        if (xjDivideEnabled) {
            xjDivideSwitch.setImageResource(R.mipmap.rbtn_on);
        }
        //**sjDivideEnabled的默认值设为false
        sjDivideEnabled =app.spUtils.getBoolean("dp_is_sj_divide",false);
        if(sjDivideEnabled)
        {
            sjDivideSwitch.setImageResource(R.mipmap.rbtn_on);
        }

        // The risk flag defaults to on, the opposite of the field's start value, and only the off
        // state is painted here.
        riskRemind = app.spUtils.getBoolean("is_risk_remind", true);
        if (!riskRemind) {
            riskSwitch.setImageResource(R.mipmap.rbtn_off);
        }

        // The default open count is shown but not saved, unlike the split counts below.
        String num = app.spUtils.getString("dp_number");
        if (TextUtils.isEmpty(num)) {
            num = getString(R.string.txt_default_kc_number);
        }
        numText.setText(num);

        // An empty general limit count seeds all three limit keys with the general default, so on
        // a first run the Shanghai and Shenzhen rows start equal to it rather than to their own
        // resource defaults.
        String xj_divide=app.spUtils.getString("dp_xj_divide_number");
        if(TextUtils.isEmpty(xj_divide))
        {
            xj_divide=getString(R.string.text_xianjia_defaultnum);
            app.spUtils.putString("dp_xj_divide_number",xj_divide);
            app.spUtils.putString("dp_xj_divide_number_hushi",xj_divide);
            app.spUtils.putString("dp_xj_divide_number_shi",xj_divide);
        }

        // This and the next check only act when the general count was already stored but a market
        // key is empty; the market's own resource default is then used and saved.
        String xj_divide_hushi=app.spUtils.getString("dp_xj_divide_number_hushi");
        if(TextUtils.isEmpty(xj_divide_hushi))
        {
            xj_divide_hushi=getString(R.string.text_xianjia_defaultnum_hushi);
            app.spUtils.putString("dp_xj_divide_number_hushi",xj_divide_hushi);
        }

        String xj_divide_shengshi=app.spUtils.getString("dp_xj_divide_number_shi");
        if(TextUtils.isEmpty(xj_divide_shengshi))
        {
            xj_divide_shengshi=getString(R.string.text_xianjia_defaultnum_shengshi);
            app.spUtils.putString("dp_xj_divide_number_shi",xj_divide_shengshi);
        }

        String sj_divide=app.spUtils.getString("dp_sj_divide_number");
        if(TextUtils.isEmpty(sj_divide))
        {
            sj_divide=getString(R.string.text_shijia_defaultnum);
            app.spUtils.putString("dp_sj_divide_number",sj_divide);
        }

        xjDivideText.setText(xj_divide);
        xjHushiText.setText(xj_divide_hushi);
        xjShengshiText.setText(xj_divide_shengshi);
        sjDivideText.setText(sj_divide);

        // txt_split_interval_time must hold a plain integer string, or Integer.valueOf throws here
        // and in showSplitIntervalDialog.
        int defaultTime = Integer.valueOf(getString(R.string.txt_split_interval_time));
        // A missing dp_time falls back to the parsed resource value, and the int becomes text by
        // string concatenation.
        defaultTimeText.setText(app.spUtils.getInt("dp_time", defaultTime)+"");
        TextView tv_settingTime = (TextView) findViewById(R.id.tv_setting_time);
        tv_settingTime.setText(app.spUtils.getString("SETTING_LOGIN_TIME"));
    }

    @Override
    protected void loadData() {
        // Handlers are attached only after initEvents has found every view; the default-price row
        // got its handler in initEvents.
        orderSwitch.setOnClickListener(this);
        defaultNumberLayout.setOnClickListener(this);
        defaultTimeLayout.setOnClickListener(this);
        xjHushiLayout.setOnClickListener(this);
        xjShengshiLayout.setOnClickListener(this);
        xjDivideLayout.setOnClickListener(this);
        sjDivideLayout.setOnClickListener(this);
        xjDivideSwitch.setOnClickListener(this);
        sjDivideSwitch.setOnClickListener(this);
        riskSwitch.setOnClickListener(this);

        findViewById(R.id.rl_setting_login_time).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoginTimeDialog();
            }
        });

    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 101 with data updates the label, and request code 1 from onClick is not
        // checked. The label takes the returned dp_name extra and nothing is saved here.
        if (resultCode == 101 && data != null) {
            defaultPriceText.setText(data.getStringExtra("dp_name"));
        }
    }

    @Override
    public void onClick(View v) {
        // One handler serves every registered row and switch; each switch branch flips its flag,
        // swaps the image, then saves the flag so the stored value matches the screen.
        int viewId = v.getId();
        if (viewId == R.id.rl_defaultPrice) {
            Intent intent = new Intent(this, DefalutPriceActivity.class);
            startActivityForResult(intent, 1);
        } else if (viewId == R.id.iv_order) {
            if (orderConfirm) {
                orderConfirm = false;
                orderSwitch.setImageResource(R.mipmap.rbtn_off);
            } else {
                orderConfirm = true;
                orderSwitch.setImageResource(R.mipmap.rbtn_on);
            }
            app.spUtils.putBoolean("is_order_confirm", orderConfirm);
        } else if (viewId == R.id.rl_defaultNumber) {
            // The dialog receives the id of the TextView to edit, and that same id selects the
            // title, the stored key and the cap.
            showDivideNumberDialog(R.id.tv_num);
        }else if(viewId==R.id.rl_xj_defaultDivideNum_Hushi)
        {
            showDivideNumberDialog(R.id.tv_xj_Dividenum_Hushi);
        }
        else if(viewId==R.id.rl_xj_defaultDivideNum_Shengshi)
        {
            showDivideNumberDialog(R.id.tv_xj_Dividenum_Shengshi);
        }
        else if(viewId==R.id.rl_xj_defaultDivideNum)
        {
            showDivideNumberDialog(R.id.tv_xj_Dividenum);
        }
        else if(viewId==R.id.rl_sj_defaultDivideNum)
        {
            showDivideNumberDialog(R.id.tv_sj_defaultDividenum);
        }
        else if (viewId == R.id.rl_defaultTime) {
            showSplitIntervalDialog();
        } else if (viewId == R.id.iv_xj_defaultDivide) {
            if (xjDivideEnabled) {
                xjDivideSwitch.setImageResource(R.mipmap.rbtn_off);
                xjDivideEnabled = false;
            } else {
                xjDivideSwitch.setImageResource(R.mipmap.rbtn_on);
                xjDivideEnabled = true;
            }
            // Turning the limit split switch on or off also saves the three limit counts as
            // currently shown, so the stored counts match the rows even if they were never edited.
            app.spUtils.putBoolean("dp_is_xj_divide", xjDivideEnabled);
            app.spUtils.putString("dp_xj_divide_number",xjDivideText.getText().toString().trim());
            app.spUtils.putString("dp_xj_divide_number_hushi",xjHushiText.getText().toString().trim());
            app.spUtils.putString("dp_xj_divide_number_shi",xjShengshiText.getText().toString().trim());
        } else if (viewId == R.id.iv_sj_defaultDivide) {
            if (sjDivideEnabled) {
                sjDivideSwitch.setImageResource(R.mipmap.rbtn_off);
                sjDivideEnabled = false;
            } else {
                sjDivideSwitch.setImageResource(R.mipmap.rbtn_on);
                sjDivideEnabled = true;
            }
            app.spUtils.putBoolean("dp_is_sj_divide",sjDivideEnabled);
        } else if (viewId == R.id.iv_risk) {
            if (riskRemind) {
                riskSwitch.setImageResource(R.mipmap.rbtn_off);
                riskRemind = false;
            } else {
                riskSwitch.setImageResource(R.mipmap.rbtn_on);
                riskRemind = true;
            }
            app.spUtils.putBoolean("is_risk_remind", riskRemind);
        }
    }

    /**
     * 开仓和拆单张数弹框
     */
    private void showDivideNumberDialog(final int type) {
        // type is a TextView id; the dialog starts with that view's current text, and when a value
        // is chosen the same id picks the key and cap.
        OptionDialog dialog = new OptionDialog(this);
        String dialogTitle = "";
        if (type == R.id.tv_num) {
            dialogTitle = "设置默认开仓张数";
        } else if (type == R.id.tv_xj_Dividenum) {//限价
            dialogTitle = "设置期权限价每单拆单张数";
        }
        else if(type==R.id.tv_xj_Dividenum_Hushi)
        {
            dialogTitle="设置沪市期权限价每单拆单张数";
        }
        else if(type==R.id.tv_xj_Dividenum_Shengshi)
        {
            dialogTitle="设置深市期权限价每单拆单张数";
        }
        else if(type==R.id.tv_sj_defaultDividenum)
        {   //市价
            dialogTitle="设置期权市价每单拆单张数";
        }
        dialog.setTitleText(dialogTitle);
        dialog.setInput(((TextView) findViewById(type)).getText().toString(), new OptionDialog.OptionSelectListener() {
            @Override
            public void onOptionSelected(String optionValue, int optionId) {
                // Leading zeros are stripped and an empty result becomes 1: "007" gives "7", "000"
                // gives "" and then "1". This keeps every saved count at 1 or more before the cap
                // checks.
                optionValue = optionValue.replaceAll("^(0+)", "");
                if (TextUtils.isEmpty(optionValue)) {
                    optionValue = "1";
                }
                TextView numText = (TextView) findViewById(type);
                // The open count has no upper cap and is saved as entered after the zero handling.
                if (type == R.id.tv_num) {
                    app.spUtils.putString("dp_number",optionValue);
                    numText.setText(optionValue);
                } else if (type == R.id.tv_xj_Dividenum) {
                    // With a cap of 20, entering 25 shows the error and puts back the stored
                    // count, or the resource value if none is stored, while 20 or less is saved.
                    if(Integer.parseInt(optionValue)>Integer.parseInt(getString(R.string.text_xianjia_defaultnum))) {
                        showErrorDialog("期权默认限价拆单不能超过" + getString(R.string.text_xianjia_defaultnum));
                        String value = "";
                        if (StringUtils.isEmpty(app.spUtils.getString("dp_xj_divide_number"))) {
                            value = getString(R.string.text_xianjia_defaultnum);
                        } else {
                            value = app.spUtils.getString("dp_xj_divide_number");
                        }
                        numText.setText(value);
                    } else {
                        // A valid general limit count overwrites both the Shanghai and Shenzhen
                        // counts too. The row for each market is refreshed to match.
                        app.spUtils.putString("dp_xj_divide_number", optionValue);
                        app.spUtils.putString("dp_xj_divide_number_shi", optionValue);
                        app.spUtils.putString("dp_xj_divide_number_hushi", optionValue);
                        numText.setText(optionValue);
                        xjHushiText.setText(optionValue);
                        xjShengshiText.setText(optionValue);
                    }
                }
                else if(type==R.id.tv_xj_Dividenum_Hushi)
                {
                    // The Shanghai and Shenzhen counts are capped by their own resource values and
                    // saved only under their own keys, leaving the general count unchanged.
                    if(Integer.parseInt(optionValue)>Integer.parseInt(getString(R.string.text_xianjia_defaultnum_hushi))) {
                        showErrorDialog("沪市期权默认限价拆单不能超过" + getString(R.string.text_xianjia_defaultnum_hushi));
                        String value = "";
                        if (StringUtils.isEmpty(app.spUtils.getString("dp_xj_divide_number_hushi"))) {
                            value = getString(R.string.text_xianjia_defaultnum_hushi);
                        } else {
                            value = app.spUtils.getString("dp_xj_divide_number_hushi");
                        }
                        numText.setText(value);
                    }
                    else {
                        app.spUtils.putString("dp_xj_divide_number_hushi",optionValue);
                        numText.setText(optionValue);
                    }
                }
                else if(type==R.id.tv_xj_Dividenum_Shengshi) {
                    if(Integer.parseInt(optionValue)>Integer.parseInt(getString(R.string.text_xianjia_defaultnum_shengshi))) {
                        showErrorDialog("深市期权默认限价拆单不能超过" + getString(R.string.text_xianjia_defaultnum_shengshi));
                        String value = "";
                        if (StringUtils.isEmpty(app.spUtils.getString("dp_xj_divide_number_shi"))) {
                            value = getString(R.string.text_xianjia_defaultnum_shengshi);
                        } else {
                            value = app.spUtils.getString("dp_xj_divide_number_shi");
                        }
                        numText.setText(value);
                    }
                    else {
                        app.spUtils.putString("dp_xj_divide_number_shi",optionValue);
                        numText.setText(optionValue);
                    }
                }
                else if(type == R.id.tv_sj_defaultDividenum)
                {   //市价
                    // The market-order count follows the same cap-or-restore rule, with
                    // text_shijia_defaultnum as the cap.
                    if(Integer.parseInt(optionValue) > Integer.parseInt(getString((R.string.text_shijia_defaultnum))))
                    {
                        showErrorDialog("期权默认市价拆单不能超过"+getString(R.string.text_shijia_defaultnum));
                        String value="";
                        if(StringUtils.isEmpty(app.spUtils.getString("dp_sj_divide_number")))
                        {
                            value=getString(R.string.text_shijia_defaultnum);
                        }
                        else {
                            value=app.spUtils.getString("dp_sj_divide_number");
                        }
                        numText.setText(value);
                    }
                    else{
                        app.spUtils.putString("dp_sj_divide_number",optionValue);
                        numText.setText(optionValue);
                    }
                }

            }
        });
        dialog.show();
    }

    /**
     * 设置默认拆单间隔时间
     */
    private void showSplitIntervalDialog() {
        // The interval, in milliseconds per the error text, must be at least the resource minimum.
        OptionDialog dialog = new OptionDialog(this);
        dialog.setTitleText("设置默认拆单间隔时间");
        dialog.setInput(defaultTimeText.getText().toString(), new OptionDialog.OptionSelectListener() {
            @Override
            public void onOptionSelected(String optionValue, int optionId) {
                // The minimum is re-read and parsed from resources on each selection rather than
                // cached.
                int default_time = Integer.valueOf(getString(R.string.txt_split_interval_time));
                if (TextUtils.isEmpty(optionValue)) {
                    showErrorDialog("最小间隔应大于"+default_time+"毫秒");
                } else {
                    // BigDecimal accepts decimals and intValue drops the fraction: with a minimum
                    // of 100, "99.9" becomes 99 and is rejected, while "150.7" passes and is
                    // stored as 150 though the label shows "150.7". A value equal to the minimum
                    // is accepted.
                    BigDecimal bd = new BigDecimal(optionValue);
                    if (bd.intValue() < default_time) {
                        showErrorDialog("最小间隔应大于"+default_time+"毫秒");
                    } else {
                        app.spUtils.putInt("dp_time", bd.intValue());
                        defaultTimeText.setText(optionValue);
                    }
                }
            }
        });
        dialog.show();
    }

}
