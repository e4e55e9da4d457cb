/*
 * Shows the settings screen by placing a SettingFragment in fl_main, with the argument isshowback
 * set to true.
 */
package com.sellalia.main.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

import com.central.zyqqb.R;
import com.sellalia.main.fragment.SettingFragment;

public class SystemSettingActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ql_activity_system_setting);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        Bundle args = new Bundle();
        args.putBoolean("isshowback",true);
        SettingFragment settingFt = SettingFragment.newInstance(args);
        transaction.replace(R.id.fl_main,settingFt);
        // commit runs the replace asynchronously, after onCreate returns.
        transaction.commit();
    }
}
