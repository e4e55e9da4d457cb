/*
 * Drives the exercise screen through the Robolectric-run app. It first edits the server data so
 * account 880007 has an assigned contract, then logs in and opens the screen from the account home
 * menu. From there it places two exercise orders, cancels the first one from the day's order list,
 * and checks the assigned tab. Each step waits on what the screen shows (hints, list rows, toasts,
 * dialog text) through AppRunner.waitFor. The steps must run in this order, because each relies on
 * the server and screen state the previous one left.
 */
package com.sellalia.options.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.central.zyqqb.R;
import com.sellalia.main.activity.QLMainActivity;
import com.sellalia.options.OptionTrading;
import com.sellalia.options.fragment.ExerciseAssignedFragment;
import com.sellalia.options.fragment.ExerciseCancelFragment;
import com.sellalia.options.fragment.ExercisePositionFragment;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.sellalia.testing.AppRunner;
import com.sellalia.testing.ServerData;
import com.sellalia.testing.StockLogin;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** 行权 from the option account home: positions [146,226], assigned [146,238], max [146,212], two exercises [16,3], exercise orders [16,13], cancel [16,4]. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h1400dp")
public class ExerciseActivityTest {

    /**
     * JUnit runs this after every test, even a failing one, so the data edited by restartWith is
     * always handed back to ServerData.restore before the next test.
     */
    @After
    public void restoreData() {
        ServerData.restore();
    }

    @Test
    public void exerciseHeldCall() {
        // The edit finds the entry whose "account" is 880007 and gives it an "assigned" array with
        // one entry of quantity 2. The last assertion expects exactly that entry as the only row
        // of the assigned tab.
        ServerData.restartWith(data -> { // an exercise assigned to the account's short 50ETF购6月2800
            for (JsonElement account : data.getAsJsonArray("accounts")) {
                if ("880007".equals(account.getAsJsonObject().get("account").getAsString())) {
                    account.getAsJsonObject().add("assigned", new Gson().fromJson(
                            "[{market: 18, code: '10008005', qty: 2, date: 20250626}]", JsonArray.class));
                }
            }
        });
        ActivityController<QLMainActivity> main = OptionTrading.login("880007");
        OptionTrading.menu(main.get().getWindow().getDecorView(), "行权").performClick();
        ExerciseActivity screen = AppRunner.open(shadowOf(main.get()).getNextStartedActivity());
        EditText lots = screen.findViewById(R.id.et_num);
        // The hint is filled only after the screen has loaded the default position, so this wait
        // also waits for the screen to be ready. The 10 matches the third field of the first
        // positions row checked next.
        assertTrue(AppRunner.waitFor(() -> "可行权10张".equals(String.valueOf(lots.getHint())), 10000));
        ListView positions = OptionTrading.fragment(screen, ExercisePositionFragment.class).getView().findViewById(R.id.lv_query);
        // The row dump is passed as the assertion message, so a mismatch shows what was actually
        // listed.
        assertTrue(StockLogin.rows(positions), StockLogin.rows(positions).startsWith("50ETF购6月2700|10|10|"));
        assertEquals("50ETF购6月2700", ((TextView) screen.findViewById(R.id.tv_name)).getText().toString());

        lots.setText("3");
        AppRunner.shown(screen.findViewById(R.id.btn_ok)).performClick();
        // The confirm dialog's text must name the default contract, shown in the tv_name field
        // above, and the 3 lots typed.
        String confirm = OptionTrading.confirm(screen, "orderConfirmDialog");
        assertTrue(confirm, confirm.contains("合约代码：10008001(50ETF购6月2700)") && confirm.contains("行权数量：3"));
        assertTrue(AppRunner.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).matches("委托成功！委托编号：\\d+"), 10000));
        // The first order's toast text is kept because both toasts match the same pattern. Only a
        // different order number in the second wait shows that a new toast appeared for the 2-lot
        // order.
        String first = ShadowToast.getTextOfLatestToast().toString();
        lots.setText("2");
        AppRunner.shown(screen.findViewById(R.id.btn_ok)).performClick();
        assertTrue(OptionTrading.confirm(screen, "orderConfirmDialog").contains("行权数量：2"));
        assertTrue(AppRunner.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).matches("委托成功！委托编号：\\d+")
                && !first.equals(ShadowToast.getTextOfLatestToast().toString()), 10000));

        AppRunner.shown(screen.findViewById(R.id.rbtn_3)).performClick(); // 行权撤销: the day's exercise orders
        // The fragment is looked up inside the wait because it may not exist yet right after the
        // tab click. The first row must be the 3-lot order at 2.700, still 已报.
        assertTrue(AppRunner.waitFor(() -> OptionTrading.fragment(screen, ExerciseCancelFragment.class) != null
                && StockLogin.rows(OptionTrading.fragment(screen, ExerciseCancelFragment.class).getView()
                .findViewById(R.id.lv_query)).startsWith("10008001|3|2.700|已报|"), 10000));

        ListView orders = OptionTrading.fragment(screen, ExerciseCancelFragment.class).getView().findViewById(R.id.lv_query);
        orders.getAdapter().getView(0, null, orders).findViewById(R.id.iv_right).performClick(); // 撤单 [16,4]
        assertTrue(OptionTrading.confirm(screen, "orderConfirmDialog").contains("委托数量：3"));
        assertTrue(AppRunner.waitFor(() -> OptionTrading.dialogText().contains("委托编号:"), 10000));
        // Robolectric's paused main looper runs delayed posts only when idled, so advancing one
        // second lets the reload happen. After it, the cancelled row shows 已撤.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the list is asked again a second later
        assertTrue(AppRunner.waitFor(() -> StockLogin.rows(orders).startsWith("10008001|3|2.700|已撤|"), 10000));

        AppRunner.shown(screen.findViewById(R.id.rbtn_1)).performClick();
        // The first tab is shown again before its second radio child is clicked.
        AppRunner.shown(((RadioGroup) screen.findViewById(R.id.rl_tab)).getChildAt(1)).performClick(); // 被指派 [146,238]
        // equals rather than startsWith: the list must hold only the one assigned entry seeded at
        // the top of the test.
        assertTrue(AppRunner.waitFor(() -> OptionTrading.fragment(screen, ExerciseAssignedFragment.class) != null
                && StockLogin.rows(OptionTrading.fragment(screen, ExerciseAssignedFragment.class).getView().findViewById(R.id.lv_query))
                .equals("10008005|50ETF购6月2800|2|2.800|20250626|\n"), 10000));
    }
}
