package com.sellalia.main.activity;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import com.central.zyqqb.R;
import com.sellalia.main.fragment.SettingFragmentTest;
import com.sellalia.testing.AppRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** 更多 > 设置 > 当前连接服务器: the sites the app is connected to. */
@RunWith(RobolectricTestRunner.class)
public class ConnectServerActivityTest {

    @Test
    public void currentServersShowsTheQuoteSite() {
        ConnectServerActivity screen = AppRunner.open(SettingFragmentTest.tapSetting(AppRunner.startToMain(), "当前连接服务器"));
        assertEquals("行情:\n行情主站", ((TextView) screen.findViewById(R.id.tv_hq)).getText().toString());
        // no trade login: the trade sites stay hidden
        assertEquals(View.GONE, screen.findViewById(R.id.tv_qq).getVisibility());
    }
}
