package com.sellalia.options.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.central.zyqqb.R;
import com.sellalia.main.activity.QLMainActivity;
import com.sellalia.options.OptionTrading;
import com.sellalia.options.fragment.HeBinExerciseCancelFragment;
import com.sellalia.options.fragment.HeBinExercisePositionFragment;
import com.sellalia.options.fragment.HeBinPiPeiExercisePositionFragment;
import com.sellalia.testing.AppRunner;
import com.sellalia.testing.StockLogin;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * 合并行权 from the option account home: positions [146,226] and their quotes [145,36], the held
 * call chosen, the puts it pairs with (same underlying, expiry and unit, higher strike), the put
 * chosen, each leg's exercisable quantity [16,2] side 36, the combined exercise [17,2] and the
 * day's combined exercise orders [16,16], one cancelled [16,4].
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h1400dp")
public class HeBinExerciseActivityTest {

    @Test
    public void exerciseHeldCallWithHeldPut() {
        ActivityController<QLMainActivity> main = OptionTrading.login("880007");
        OptionTrading.menu(main.get().getWindow().getDecorView(), "合并行权").performClick();
        HeBinExerciseActivity screen = AppRunner.open(shadowOf(main.get()).getNextStartedActivity());
        ListView held = OptionTrading.fragment(screen, HeBinExercisePositionFragment.class).getView().findViewById(R.id.lv_query);
        assertTrue(AppRunner.waitFor(() -> StockLogin.rows(held).startsWith("50ETF购6月2700|10|10|2.700|"), 10000));

        held.getAdapter().getView(0, null, held).findViewById(R.id.ll_main).performClick();
        assertEquals("50ETF购6月2700", ((EditText) screen.findViewById(R.id.et_rengouhyname)).getText().toString());
        // the 匹配 tab lists only the held put of the same month with a higher strike (not the held 2750 call)
        assertTrue(AppRunner.waitFor(() -> OptionTrading.fragment(screen, HeBinPiPeiExercisePositionFragment.class) != null, 5000));
        ListView pairs = OptionTrading.fragment(screen, HeBinPiPeiExercisePositionFragment.class).getView().findViewById(R.id.lv_query);
        assertTrue(AppRunner.waitFor(() -> StockLogin.rows(pairs).equals("50ETF沽6月2800|5|5|2.800|3250.00|\n"), 10000));

        pairs.getAdapter().getView(0, null, pairs).findViewById(R.id.ll_main).performClick();
        assertEquals("50ETF沽6月2800", ((EditText) screen.findViewById(R.id.et_renguhyname)).getText().toString());
        // each leg's exercisable quantity [16,2] side 36; the hint shows the smaller
        EditText lots = screen.findViewById(R.id.et_kxqnum);
        assertTrue(AppRunner.waitFor(() -> "可行权5张".equals(String.valueOf(lots.getHint())), 10000));

        lots.setText("2");
        screen.findViewById(R.id.btn_ok).performClick();
        String confirm = OptionTrading.confirm(screen, "orderConfirmDialog");
        assertTrue(confirm, confirm.contains("合约代码：10008001(50ETF购6月2700)") && confirm.contains("(50ETF沽6月2800)")
                && confirm.contains("行权数量：2"));
        // both legs are taken: the lists asked again as their tabs are shown
        RadioGroup tabs = screen.findViewById(R.id.rl_tab);
        tabs.getChildAt(0).performClick();
        assertTrue(AppRunner.waitFor(() -> StockLogin.rows(held).startsWith("50ETF购6月2700|10|8|"), 10000));
        tabs.getChildAt(1).performClick();
        assertTrue(AppRunner.waitFor(() -> StockLogin.rows(pairs).startsWith("50ETF沽6月2800|5|3|"), 10000));
        screen.findViewById(R.id.rbtn_2).performClick(); // the day's combined exercise orders [16,16]
        assertTrue(AppRunner.waitFor(() -> OptionTrading.fragment(screen, HeBinExerciseCancelFragment.class) != null
                && StockLogin.rows(OptionTrading.fragment(screen, HeBinExerciseCancelFragment.class).getView()
                .findViewById(R.id.lv_query)).matches("[0-9:]+\\|2\\|已报\\|\\d+\\|\n"), 10000));

        ListView orders = OptionTrading.fragment(screen, HeBinExerciseCancelFragment.class).getView().findViewById(R.id.lv_query);
        orders.getAdapter().getView(0, null, orders).findViewById(R.id.iv_right).performClick(); // 撤单 [16,4]
        OptionTrading.confirm(screen, "orderConfirmDialog");
        assertTrue(AppRunner.waitFor(() -> OptionTrading.dialogText().contains("委托编号:"), 10000));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the list is asked again a second later
        assertTrue(AppRunner.waitFor(() -> StockLogin.rows(orders).matches("[0-9:]+\\|2\\|已撤\\|\\d+\\|\n"), 10000));
    }
}
