/*
 * Runs buy and sell orders on SubMainActivity's order tab under the stock login and checks the max
 * quantities before and after each order. It also checks three refusals: a quantity above the max,
 * a zero price, and a lone "." price rejected by the price plus button. Connections are closed
 * after each test so that none stays open into the next one.
 */
package com.sellalia.stock.fragment;

import static com.sellalia.testing.StockLogin.maxBuy;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.ListView;

import com.central.zyqqb.R;
import com.sellalia.main.activity.SubMainActivity;
import com.sellalia.testing.AppRunner;
import com.sellalia.testing.StockLogin;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Buying and selling a stock on SubMainActivity's order tab: code lookup, max quantity, confirm, order. */
@RunWith(RobolectricTestRunner.class)
public class SubjectFragmentTest {

    @After
    public void closeConnections() {
        AppRunner.closeConnections();
    }

    @Test
    public void buyAtTheOfferFillsIntoPositions() {
        SubMainActivity sub = StockLogin.orderScreen(StockLogin.toStockHome(), "601318");
        EditText quantity = (EditText) sub.findViewById(R.id.ed_sub_num);
        // maxBuy reads the max buyable quantity shown for the field, and at least one 100-share
        // lot must be buyable for the order below.
        int before = maxBuy(quantity);
        assertTrue(String.valueOf(before), before >= 100);

        ListView book = (ListView) sub.findViewById(R.id.lst_sub_Buy);
        // Tapping row 4 of the order book copies that level's price into the price field, where
        // 50.67 is expected.
        book.performItemClick(book.getAdapter().getView(4, null, book), 4, 4);
        assertEquals("50.67", ((EditText) sub.findViewById(R.id.tv_sub_ztdtjia)).getText().toString());
        quantity.setText("100");
        StockLogin.confirmOrder(sub);

        // The 20 s allows for the order round trip before the success toast appears.
        assertTrue(AppRunner.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("委托成功"), 20000));
        // Each poll steps 100 ms. The max buyable must come back non-negative and lower than
        // before, since cash went into the 100 shares.
        assertTrue(AppRunner.waitFor(() -> {
            StockLogin.run(100);
            return maxBuy(quantity) >= 0 && maxBuy(quantity) < before;
        }, 5000));
        String positions = StockLogin.rows((ListView) sub.findViewById(R.id.lv_sub_grid));
        assertTrue(positions, positions.contains("中国平安|601318"));
    }

    @Test
    public void sellFromTheStockHomeLowersTheSellable() {
        // This overload opens the order screen through the home's sell button and reads the 可卖:
        // max for 600519.
        SubMainActivity sub = StockLogin.orderScreen(StockLogin.toStockHome(), R.id.tv_trade_sell, "可卖:", "600519");
        EditText quantity = (EditText) sub.findViewById(R.id.ed_sub_num);
        // The holding is 100 shares, so selling all 100 should leave 0 sellable.
        assertEquals(100, StockLogin.max(quantity, "可卖:"));

        quantity.setText("100");
        StockLogin.confirmOrder(sub);

        assertTrue(AppRunner.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("委托成功"), 20000));
        // the list page the order reloads can take the max's reply (one reply handler a
        // connection): a user taps 卖出 again to see it
        for (int i = 0; i < 3 && !AppRunner.waitFor(() -> {
            StockLogin.run(100);
            return StockLogin.max(quantity, "可卖:") == 0;
        }, 5000); i++) {
            // Up to three times, a failed 5 s wait is followed by a tap on 卖出 to ask for the max
            // again. The assert after the loop fails if the max never reaches 0.
            sub.findViewById(R.id.btn_sub_maichu).performClick();
        }
        assertEquals(0, StockLogin.max(quantity, "可卖:"));
    }

    @Test
    public void refusedOrders() {
        SubMainActivity sub = StockLogin.orderScreen(StockLogin.toStockHome(), "601318");
        EditText quantity = (EditText) sub.findViewById(R.id.ed_sub_num);
        // The max is read once, and 100 over it must be refused by the buy button with a toast.
        int max = maxBuy(quantity);

        quantity.setText(String.valueOf(max + 100));
        sub.findViewById(R.id.btn_sub_mr).performClick();
        assertEquals("最大可买超出范围", ShadowToast.getTextOfLatestToast());

        ((EditText) sub.findViewById(R.id.tv_sub_ztdtjia)).setText("0");
        // A zero price with a valid quantity is still confirmed, and the refusal is looked for in
        // the dialog text that follows.
        quantity.setText("100");
        StockLogin.confirmOrder(sub);
        assertTrue(StockLogin.dialogText(), AppRunner.waitFor(() -> StockLogin.dialogText().contains("委托价格必须大于0"), 5000));
    }

    /** A price of just "." is refused by price + with a toast; it crashed the screen (parseDouble). */
    @Test
    public void lonePointPriceIsRefusedByPricePlus() {
        SubMainActivity sub = StockLogin.orderScreen(StockLogin.toStockHome(), "601318");
        ((EditText) sub.findViewById(R.id.tv_sub_ztdtjia)).setText(".");
        // ll_sub_jia is the price plus button, and the toast shows the "." was rejected rather
        // than parsed.
        AppRunner.shown(sub.findViewById(R.id.ll_sub_jia)).performClick();
        assertEquals("请输入正确的委托价格！", ShadowToast.getTextOfLatestToast());
    }
}
