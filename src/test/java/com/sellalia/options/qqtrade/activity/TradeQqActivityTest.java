package com.sellalia.options.qqtrade.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.central.zyqqb.R;
import com.sellalia.main.activity.QLMainActivity;
import com.sellalia.main.activity.SubMainActivity;
import com.sellalia.options.OptionTrading;
import com.sellalia.options.activity.ExerciseActivity;
import com.sellalia.options.fragment.ExerciseFragment;
import com.sellalia.options.fragment.ExercisePositionFragment;
import com.sellalia.options.fragment.OrderCancelFragment;
import com.sellalia.options.qqtrade.fragment.LockUnlockFragment;
import com.sellalia.options.qqtrade.fragment.PositionFragment;
import com.sellalia.testing.AppRunner;
import com.sellalia.testing.StockLogin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * 持仓 on the option account home, before any contract is chosen, opens the alternative trade screen
 * (委托 / 银衍转账 / 锁定解锁 / 行权) with the funds header and the positions; its 锁定解锁 page locks
 * shares through app.trade.presenter2 and app.trade.model [146,245/228/215/216]; its 行权 page lists the
 * exercisable positions [146,226].
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h1400dp")
public class TradeQqActivityTest {

    @Test
    public void lockSharesOnTheLockPage() {
        ActivityController<QLMainActivity> main = OptionTrading.login("880007");
        // 总资产: 300000 cash, 50000 50ETF at 2.735 and the options (10475)
        assertTrue(AppRunner.waitFor(() -> OptionTrading.text(main.get()).contains("447225.00\n"), 10000));
        String risk = ((TextView) main.get().findViewById(R.id.tv_fxd)).getText().toString();
        TradeQqActivity screen = openPositions(main.get()); // no contract chosen yet
        assertTrue(AppRunner.waitFor(() -> OptionTrading.text(screen).contains("总资产：447225.00\n"), 10000));
        // 风险度 as the account home shows it
        assertTrue(OptionTrading.text(screen), OptionTrading.text(screen).contains("风险度：" + risk + "\n"));
        ListView positions = OptionTrading.fragment(screen, PositionFragment.class).getView().findViewById(R.id.listview);
        assertTrue(AppRunner.waitFor(() -> StockLogin.rows(positions).contains("50ETF购6月2700|权利|10|")
                && StockLogin.rows(positions).contains("50ETF购6月2800|义务|4|"), 10000));
        assertTrue(StockLogin.rows(positions), !StockLogin.rows(positions).contains("50ETF|")); // only options
        AppRunner.shown(positions); // under 持仓 on the 委托 page

        AppRunner.shown(((RadioGroup) screen.findViewById(R.id.rg_btm)).getChildAt(2)).performClick(); // 锁定解锁
        View page = OptionTrading.fragment(screen, LockUnlockFragment.class).getView();
        ListView list = page.findViewById(R.id.listview);
        TextView max = page.findViewById(R.id.et_kssl);
        assertTrue(AppRunner.waitFor(() -> StockLogin.rows(list).equals("50ETF|510050|0|50000|上海|\n"), 10000));
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertTrue(AppRunner.waitFor(() -> "50000".equals(max.getText().toString()), 10000));

        ((EditText) page.findViewById(R.id.et_sdsl)).setText("10000");
        AppRunner.shown(page.findViewById(R.id.btn_perform)).performClick();
        assertTrue(OptionTrading.confirm(screen, "orderConfirmDialog").contains("委托数量：10000"));
        assertTrue(AppRunner.waitFor(() -> StockLogin.rows(list).equals("50ETF|510050|10000|40000|上海|\n")
                && "40000".equals(max.getText().toString()), 10000));
        assertTrue(String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("委托成功！委托编号："));
        // 解锁: the unlockable amount is asked as the lockable one is after a lock [146,215]
        AppRunner.shown(((RadioGroup) page.findViewById(R.id.rg_tab)).getChildAt(1)).performClick();
        assertTrue(AppRunner.waitFor(() -> "10000".equals(max.getText().toString()), 10000));
        // locked shares stay the account's: 总资产 as before on a new 持仓 screen
        TradeQqActivity again = openPositions(main.get());
        assertTrue(AppRunner.waitFor(() -> OptionTrading.text(again).contains("总资产：447225.00\n"), 10000));

        // 行权: its first tab lists the long positions that can be exercised
        AppRunner.shown(((RadioGroup) again.findViewById(R.id.rg_btm)).getChildAt(3)).performClick();
        assertTrue(AppRunner.waitFor(() -> exercisable(again) != null
                && StockLogin.rows(exercisable(again)).startsWith("50ETF购6月2700|10|10|"), 10000));
        AppRunner.shown(exercisable(again));
    }

    /** 行权 page: a row tapped in its list fills its own form, also after another 行权 screen was opened and closed. */
    @Test
    public void exerciseRowFillsItsOwnPageAfterAnotherExerciseScreen() {
        ActivityController<QLMainActivity> main = OptionTrading.login("880007");
        TradeQqActivity screen = openPositions(main.get());
        AppRunner.shown(((RadioGroup) screen.findViewById(R.id.rg_btm)).getChildAt(3)).performClick(); // 行权
        assertTrue(AppRunner.waitFor(() -> exercisable(screen) != null && exercisable(screen).getCount() > 1, 10000));

        OptionTrading.menu(main.get().getWindow().getDecorView(), "行权").performClick(); // the home's 行权 screen
        ExerciseActivity other = AppRunner.open(shadowOf(main.get()).getNextStartedActivity());
        assertTrue(AppRunner.waitFor(() -> OptionTrading.fragment(other, ExercisePositionFragment.class).positionList != null, 10000));
        other.finish();

        ListView list = exercisable(screen);
        String second = StockLogin.rows(list).split("\n")[1].split("\\|")[0];
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        TextView name = OptionTrading.fragment(screen, ExerciseFragment.class).getView().findViewById(R.id.tv_name);
        assertEquals(second, name.getText().toString());
    }

    /** 撤单 under the 委托 page: a resting buy below the ask is cancelled there and leaves the list. */
    @Test
    public void restingOrderIsCancelledOnTheCancelTab() {
        ActivityController<QLMainActivity> main = OptionTrading.login(OptionTrading.NEW_USER);
        ActivityController<SubMainActivity> order = OptionTrading.openOrderForm(main, "50ETF购6月2800");
        AppRunner.shown(order.get().findViewById(R.id.ll_price_del)).performClick();
        AppRunner.shown(order.get().findViewById(R.id.ll_price_del)).performClick(); // two ticks under the ask 0.0149
        assertEquals("0.0147", ((TextView) order.get().findViewById(R.id.tv_price)).getText().toString());
        OptionTrading.order(order.get(), R.id.ll_order1, "3");
        assertTrue(AppRunner.waitFor(() -> OptionTrading.dialogText().contains("委托成功"), 10000));
        order.pause().stop();
        main.resume();

        TradeQqActivity screen = openPositions(main.get());
        RadioGroup tabs = screen.findViewById(R.id.rl_tab); // 持仓 撤单 委托 成交
        assertTrue(AppRunner.waitFor(() -> tabs.getChildCount() == 4, 10000));
        AppRunner.shown(tabs.getChildAt(1)).performClick();
        assertTrue(AppRunner.waitFor(() -> OptionTrading.fragment(screen, OrderCancelFragment.class) != null
                && OptionTrading.fragment(screen, OrderCancelFragment.class).getView() != null, 10000));
        ListView list = OptionTrading.fragment(screen, OrderCancelFragment.class).getView().findViewById(R.id.lv_query);
        assertTrue(AppRunner.waitFor(() -> resting(list) >= 0, 10000));

        list.getAdapter().getView(resting(list), null, list).findViewById(R.id.iv_right).performClick();
        String confirm = OptionTrading.confirm(screen, "orderConfirmDialog");
        assertTrue(confirm, confirm.contains("撤单") && confirm.contains("委托价格：0.0147"));
        assertTrue(OptionTrading.dialogText(), AppRunner.waitFor(() -> OptionTrading.dialogText().contains("委托已发送"), 10000));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600)); // the list is asked again 500 ms later
        assertTrue(StockLogin.rows(list), AppRunner.waitFor(() -> resting(list) < 0, 10000));
    }

    /** The row of the order placed above: 3 lots of 50ETF购6月2800 to buy open at 0.0147. */
    private static int resting(ListView list) {
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            if (AppRunner.screenText(list.getAdapter().getView(i, null, list)).contains("50ETF购6月2800\n买入\n0.0147\n3")) {
                return i;
            }
        }
        return -1;
    }

    private static ListView exercisable(TradeQqActivity screen) {
        for (Fragment f : OptionTrading.fragment(screen, ExerciseFragment.class).getChildFragmentManager().getFragments()) {
            if (f instanceof ExercisePositionFragment && f.getView() != null) {
                return f.getView().findViewById(R.id.lv_query);
            }
        }
        return null;
    }

    private static TradeQqActivity openPositions(QLMainActivity main) {
        AppRunner.shown(main.findViewById(R.id.tv_position)).performClick();
        Intent next;
        do {
            next = shadowOf(main).getNextStartedActivity();
        } while (!TradeQqActivity.class.getName().equals(next.getComponent().getClassName()));
        return AppRunner.open(next);
    }
}
