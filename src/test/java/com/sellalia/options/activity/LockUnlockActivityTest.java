/*
 * Gives account 880007 a second underlying holding, locks part of each holding in turn, then
 * unlocks from the 解锁 tab. After every step it follows the max quantity field. Both the field and
 * the list reflect server state, so each order is checked by waiting for the max to change by the
 * amount sent. The max goes from 50000 to 30000 after locking 20000, and from 20000 to 15000 after
 * locking 5000 of the second stock.
 */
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
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sellalia.testing.AppRunner;
import com.sellalia.testing.ServerData;
import com.sellalia.testing.StockLogin;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** 锁定解锁 from the option account home: lock list [146,245], holdings [146,228], max [146,215], order [146,216]; two stocks locked in a row, then an unlock. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h1400dp")
public class LockUnlockActivityTest {

    /**
     * JUnit runs this after every test, even a failing one, so the added position is always handed
     * back to ServerData.restore.
     */
    @After
    public void restoreData() {
        ServerData.restore();
    }

    @Test
    public void lockThenUnlockUnderlyingShares() {
        // The added position has qty and available both at 20000. That figure shows in the list's
        // second row and becomes the max once that row is picked.
        ServerData.restartWith(data -> { // the account holds a second stock, 300ETF
            for (JsonElement account : data.getAsJsonArray("accounts")) {
                if ("880007".equals(account.getAsJsonObject().get("account").getAsString())) {
                    account.getAsJsonObject().getAsJsonArray("positions").add(new Gson().fromJson(
                            "{market: 1, code: '510300', qty: 20000, available: 20000, cost: 3.9}", JsonObject.class));
                }
            }
        });
        ActivityController<QLMainActivity> main = OptionTrading.login("880007");
        AppRunner.shown(main.get().findViewById(R.id.tv_lock)).performClick();
        LockUnlockActivity screen = AppRunner.open(shadowOf(main.get()).getNextStartedActivity());
        TextView max = screen.findViewById(R.id.et_kssl);
        ListView list = screen.findViewById(R.id.listview);
        // 50000 is the first holding's available quantity. It is shown as the max before any row
        // is picked.
        assertTrue(AppRunner.waitFor(() -> "50000".equals(max.getText().toString()), 10000));
        assertEquals("50ETF|510050|50000|50000|上海|\n300ETF|510300|20000|20000|上海|\n", StockLogin.rows(list));

        ((EditText) screen.findViewById(R.id.et_sdsl)).setText("20000");
        AppRunner.shown(screen.findViewById(R.id.btn_perform)).performClick();
        String confirm = OptionTrading.confirm(screen, "orderConfirmDialog");
        assertTrue(confirm, confirm.contains("操作类别:锁定") && confirm.contains("委托数量：20000"));
        // 50000 − 20000 locked = 30000 still lockable. The order toast is checked only after this
        // wait, once it has had time to show.
        assertTrue(AppRunner.waitFor(() -> "30000".equals(max.getText().toString()), 10000));
        assertTrue(String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("委托成功！委托编号："));

        // the lock tab lists the holdings again; the second stock is locked next
        assertTrue(AppRunner.waitFor(() -> StockLogin.rows(list).equals("50ETF|510050|50000|30000|上海|\n300ETF|510300|20000|20000|上海|\n"), 10000));
        // Clicking the second row selects 510300, so the max becomes its 20000 available.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        assertTrue(AppRunner.waitFor(() -> "20000".equals(max.getText().toString()), 10000));
        ((EditText) screen.findViewById(R.id.et_sdsl)).setText("5000");
        AppRunner.shown(screen.findViewById(R.id.btn_perform)).performClick();
        assertTrue(OptionTrading.confirm(screen, "orderConfirmDialog").contains("证券代码：510300"));
        // 20000 − 5000 locked = 15000.
        assertTrue(AppRunner.waitFor(() -> "15000".equals(max.getText().toString()), 10000));

        AppRunner.shown(screen.findViewById(R.id.rbtn_2)).performClick(); // 解锁
        // On the unlock tab the max first shows 5000, the amount of 510300 just locked.
        assertTrue(AppRunner.waitFor(() -> "5000".equals(max.getText().toString()), 10000));
        ((EditText) screen.findViewById(R.id.et_sdsl)).setText("5000");
        AppRunner.shown(screen.findViewById(R.id.btn_perform)).performClick();
        assertTrue(OptionTrading.confirm(screen, "orderConfirmDialog").contains("操作类别:解锁"));
        // the unlock tab lists the locked stock; a pick selects what it shows
        AppRunner.waitFor(() -> StockLogin.rows(list).equals("50ETF|510050|50000|30000|上海|\n"), 10000);
        assertEquals("50ETF|510050|50000|30000|上海|\n", StockLogin.rows(list));
        // Picking the first row switches to 510050, whose max is 20000, the amount locked in the
        // first order.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertTrue(AppRunner.waitFor(() -> "20000".equals(max.getText().toString()), 10000));
    }
}
