package com.sellalia.options.fragment;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.central.zyqqb.R;
import com.sellalia.common.bean.PositionInfo;
import com.sellalia.main.activity.SubMainActivity;
import com.sellalia.options.OptionTrading;
import com.sellalia.testing.AppRunner;
import com.sellalia.testing.ServerData;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

/** The order screen's 持仓 list and closing a position from its menu (平仓). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h1400dp")
@FixMethodOrder(MethodSorters.NAME_ASCENDING) // the close of the data file's long first, then the refused one on a changed copy
public class PositionsFragmentTest {

    @Test
    public void closingTheLongPositionSellsItAll() {
        SubMainActivity sub = OptionTrading.openOrderForm(OptionTrading.login(OptionTrading.HOLDER), "50ETF购6月2800").get();
        View positions = OptionTrading.fragment(sub, PositionsFragment.class).getView();
        ListView list = positions.findViewById(R.id.listview);
        assertTrue(AppRunner.waitFor(() -> AppRunner.screenText(positions).contains("50ETF购6月2800\n权利\n6\n6")
                && AppRunner.screenText(positions).contains("沪深300ETF沽6月4000\n义务\n2\n2"), 10000));
        String confirm = closeTheLong(sub, list);
        assertTrue(confirm, confirm.contains("委托数量:6") && confirm.contains("交易类型:卖出平仓"));

        assertTrue(OptionTrading.refreshUntil(sub, () -> !AppRunner.screenText(positions).contains("50ETF购6月2800")
                && AppRunner.screenText(positions).contains("沪深300ETF沽6月4000")));
        // the short left: sold at 0.0480, now 0.0455: (0.0480 - 0.0455) x 2 x 10000
        String[] left = new String[1];
        assertTrue(left[0], AppRunner.waitFor(() -> list.getAdapter().getCount() == 1 && (left[0] = AppRunner.screenText(
                list.getAdapter().getView(0, null, list))).contains("沪深300ETF沽6月4000\n义务\n2\n2\n0.0480\n0.0455\n50.0"), 10000));
    }

    /** A close the stand-in refuses (no lots free to close) shows the failure and places no opening order. */
    @Test
    public void refusedCloseOpensNothing() {
        ServerData.restartWith(data -> {
            for (com.google.gson.JsonElement a : data.getAsJsonArray("accounts")) {
                if (OptionTrading.HOLDER.equals(a.getAsJsonObject().get("account").getAsString())) {
                    // the long's 6 lots are all held by a close order already
                    a.getAsJsonObject().getAsJsonArray("positions").get(0).getAsJsonObject().addProperty("available", 0);
                }
            }
        });
        try {
            SubMainActivity sub = OptionTrading.openOrderForm(OptionTrading.login(OptionTrading.HOLDER), "50ETF购6月2800").get();
            View positions = OptionTrading.fragment(sub, PositionsFragment.class).getView();
            ListView list = positions.findViewById(R.id.listview);
            assertTrue(AppRunner.waitFor(() -> AppRunner.screenText(positions).contains("50ETF购6月2800\n权利\n6\n0")
                    && AppRunner.screenText(positions).contains("沪深300ETF沽6月4000\n义务\n2\n2"), 10000));
            BooleanSupplier failureShown = () -> "委托失败".equals(String.valueOf(ShadowToast.getTextOfLatestToast()));
            // closed again when no answer shows: the order form's own requests share the trade connection's one handler
            for (int i = 0; i < 2 && !failureShown.getAsBoolean(); i++) {
                String confirm = closeTheLong(sub, list);
                assertTrue(confirm, confirm.contains("委托数量:6") && confirm.contains("交易类型:卖出平仓"));
                AppRunner.waitFor(failureShown, 10000);
            }
            assertTrue(String.valueOf(ShadowToast.getTextOfLatestToast()), failureShown.getAsBoolean());
            // the list asked again: still the long and the short, no new short of 6 sold to open
            assertTrue(OptionTrading.refreshUntil(sub, () -> list.getAdapter().getCount() == 2
                    && AppRunner.screenText(positions).contains("50ETF购6月2800\n权利\n6\n0")));
        } finally {
            AppRunner.closeConnections();
            ServerData.restore();
        }
    }

    /** 平仓 from the long's menu, confirmed: the screen was opened on the long, so its row comes selected and a tap opens its menu. */
    private static String closeTheLong(SubMainActivity sub, ListView list) {
        int row = AppRunner.screenText(list.getAdapter().getView(0, null, list)).contains("50ETF购6月2800") ? 0 : 1;
        TextView closePrice = sub.findViewById(R.id.tv_cPrice); // 卖平 at the best bid
        assertTrue(AppRunner.waitFor(() -> closePrice.getText().toString().equals("0.0147"), 10000));
        // the row is drawn selected once the list's quotes are in; pulled again if the order form took their reply
        assertTrue(OptionTrading.refreshUntil(sub, () -> ((PositionInfo) list.getAdapter().getItem(row)).selected));
        list.getAdapter().getView(row, null, list).findViewById(R.id.iv_entrust).performClick();
        View menu = shadowOf(sub.getApplication()).getLatestPopupWindow().getContentView();
        OptionTrading.withText(menu, "平仓").performClick();
        return OptionTrading.confirm(sub, "orderConfirmDialog");
    }
}
