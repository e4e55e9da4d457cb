/*
 * Switches the app between two visual styles and keeps a boolean "skin_style" preference in step
 * with two check marks. true means the default theme. false means a skin file copied from the
 * assets and loaded through SkinManager. The two public SelectStyle methods take a View so they
 * can serve as click handlers from the layout.
 */
package com.sellalia.main.activity;

import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.central.zyqqb.R;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.utils.AssetUtils;

import app.skin.res.manager.SkinManager;

import java.io.File;

/**
 * 皮肤切换
 */
public class SkinChangActivity extends BaseActivity {


    private TextView titleView;
    private ImageView selectedImage;
    private ImageView selectedImage2;


    @Override
    protected void initData(Bundle savedInstanceState) {
        setContentView(R.layout.ql_activity_skin_chang);
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void initEvents() {
        titleView = (TextView) findViewById(R.id.tv_title);
        selectedImage = (ImageView) findViewById(R.id.iv_selected);
        selectedImage2 = (ImageView) findViewById(R.id.iv_selected2);
        // A missing preference reads as true, so the first style is marked until the second is
        // ever chosen.
        if (app.spUtils.getBoolean("skin_style",true)){
            selectedImage.setVisibility(View.VISIBLE);
            selectedImage2.setVisibility(View.INVISIBLE);
        }else{
            selectedImage.setVisibility(View.INVISIBLE);
            selectedImage2.setVisibility(View.VISIBLE);
        }

    }

    @Override
    protected void initListeners() {
        titleView.setText("风格切换");
    }

    @Override
    protected void loadData() {
        findViewById(R.id.tv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    public void SelectStyle(View view) {
        selectedImage.setVisibility(View.VISIBLE);
        selectedImage2.setVisibility(View.INVISIBLE);
        // Saved before the theme changes, so the check marks match the choice when this screen is
        // reopened.
        app.spUtils.putBoolean("skin_style",true);
        //恢复默认皮肤
        SkinManager.getInstance().restoreDefaultTheme();
    }

    public void SelectStyle2(View view) {
        selectedImage2.setVisibility(View.VISIBLE);
        selectedImage.setVisibility(View.INVISIBLE);
        app.spUtils.putBoolean("skin_style",false);
        //切换皮肤
        String blackPath = Environment.getExternalStorageDirectory() + File.separator + "black.skin";
        AssetUtils.copyAsset(appContext, "black.skin", blackPath);
        File skin = new File(blackPath);
        SkinManager.getInstance().loadSkin(skin.getAbsolutePath(), null);

    }

    @Override
    protected void handleHandlerMessage(Message msg) {

    }


}
