/*
 * Shows a title and the text of an asset file, both named by Intent extras. onCreate sets the
 * layout, finds the views and wires back, then populateViews reads the extras and fills the views.
 */
package com.sellalia.main.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.central.zyqqb.R;
import com.sellalia.utils.AssetUtils;

public class PublicLoadlocalFileActivity extends Activity {

    public static String TITLE_KEY = "title";
    public static String FILE_NAME_KEY = "fileName";

    private String title = "";
    private String fileName = "";
    private TextView titleView;
    private TextView contentView;

    /**
     * getStringExtra returns null for an absent key, so a missing extra replaces the empty default
     * with null.
     */
    private void readIntentExtras() {
        Intent intent = getIntent();
        if (intent != null) {
            this.title = intent.getStringExtra(TITLE_KEY);
            this.fileName = intent.getStringExtra(FILE_NAME_KEY);
        }
    }

    private void populateViews() {
        readIntentExtras();
        titleView.setText(title);
        // The body is the asset text looked up by fileName.
        contentView.setText(AssetUtils.readAssetText(this, fileName));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.publicloadfile_activity);

        titleView = (TextView) findViewById(R.id.tv_title);
        findViewById(R.id.tv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        contentView = (TextView) findViewById(R.id.tv_content);
        // Runs last because populateViews needs titleView and contentView already found.
        populateViews();
    }
}
