/*
 * Lets the user choose between two order-button styles. The choice is stored as the boolean
 * entrust_btn_style in the app's preferences, and one of two check images marks the chosen row.
 * Every exit, whether a style tap, the back label or the system back key, sets result code 222 so
 * the caller can react.
 */
package com.sellalia.options.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.central.zyqqb.R;
import com.sellalia.common.base.BaseActivity;

public class EntrustBtnStyleActivity extends BaseActivity {

    private TextView titleView;
    private ImageView selectedImage;
    private ImageView selectedImage2;

    @Override
    protected void initData(Bundle savedInstanceState) {
        setContentView(R.layout.ql_activity_entrustbtn_style);
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void loadData() {
        titleView.setText("委托风格");
    }

    @Override
    protected void initEvents() {
        titleView = (TextView) findViewById(R.id.tv_title);
        selectedImage = (ImageView) findViewById(R.id.iv_selected);
        selectedImage2 = (ImageView) findViewById(R.id.iv_selected2);

        // A missing preference counts as true, so on first use the second style is marked. True
        // shows iv_selected2 and false shows iv_selected.
        if (app.spUtils.getBoolean("entrust_btn_style", true)) {
            selectedImage.setVisibility(View.INVISIBLE);
            selectedImage2.setVisibility(View.VISIBLE);
        } else {
            selectedImage.setVisibility(View.VISIBLE);
            selectedImage2.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void initListeners() {
        findViewById(R.id.tv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setResult(222);
                EntrustBtnStyleActivity.this.finish();
            }
        });
    }

    @Override
    protected void handleHandlerMessage(Message msg) {

    }

    /**
     * Picks the first style by writing false, then closes at once, so the visibility change is
     * seen only briefly.
     */
    public void SelectStyle(View v) {
        selectedImage.setVisibility(View.VISIBLE);
        selectedImage2.setVisibility(View.INVISIBLE);
        app.spUtils.putBoolean("entrust_btn_style", false);
        setResult(222);
        finish();
    }

    /**
     * Mirror of SelectStyle: writes true for the second style.
     */
    public void SelectStyle2(View v) {
        selectedImage.setVisibility(View.INVISIBLE);
        selectedImage2.setVisibility(View.VISIBLE);
        app.spUtils.putBoolean("entrust_btn_style", true);
        setResult(222);
        finish();
    }

    /**
     * Replaces the default back handling so the result code is set before finishing.
     */
    @Override
    public void onBackPressed() {
        setResult(222);
        finish();
        return;
    }

}
