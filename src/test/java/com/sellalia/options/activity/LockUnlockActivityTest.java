package com.sellalia.options.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.central.zyqqb.R;
import com.sellalia.main.activity.QLMainActivity;
import com.sellalia.options.OptionTrading;
import com.sellalia.testing.AppRunner;
import com.sellalia.testing.StockLogin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** 锁定解锁 from the option account home: lock list [146,245], holdings [146,228], max [146,215], order [146,216]. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h1400dp")
public class LockUnlockActivityTest {

    @Test
    public void lockThenUnlockUnderlyingShares() {
        ActivityController<QLMainActivity> main = OptionTrading.login("880007");
        main.get().findViewById(R.id.tv_lock).performClick();
        LockUnlockActivity screen = AppRunner.open(shadowOf(main.get()).getNextStartedActivity());
        TextView max = screen.findViewById(R.id.et_kssl);
        assertTrue(AppRunner.waitFor(() -> "50000".equals(max.getText().toString()), 10000));
        assertEquals("50ETF|510050|50000|50000|上海|\n", StockLogin.rows((ListView) screen.findViewById(R.id.listview)));

        ((EditText) screen.findViewById(R.id.et_sdsl)).setText("20000");
        screen.findViewById(R.id.btn_perform).performClick();
        String confirm = OptionTrading.confirm(screen, "orderConfirmDialog");
        assertTrue(confirm, confirm.contains("操作类别:锁定") && confirm.contains("委托数量：20000"));
        assertTrue(AppRunner.waitFor(() -> "30000".equals(max.getText().toString()), 10000));
        assertTrue(String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("委托成功！委托编号："));

        screen.findViewById(R.id.rbtn_2).performClick(); // 解锁
        assertTrue(AppRunner.waitFor(() -> "20000".equals(max.getText().toString()), 10000));
        ((EditText) screen.findViewById(R.id.et_sdsl)).setText("5000");
        screen.findViewById(R.id.btn_perform).performClick();
        assertTrue(OptionTrading.confirm(screen, "orderConfirmDialog").contains("操作类别:解锁"));
        assertTrue(AppRunner.waitFor(() -> "15000".equals(max.getText().toString()), 10000));
    }
}
