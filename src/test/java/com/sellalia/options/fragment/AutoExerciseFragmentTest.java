/*
 * Logs in as 880007, opens 行权 from the home menu and, once the 行权 tab shows 10 exercisable lots,
 * switches to the 自动行权 tab. There it expects the contract 50ETF购6月2700, the agreement area and a
 * position of 10 lots. It then signs the agreement, enters a value of 50 and 6 lots, confirms, and
 * waits for 设置成功. Finally the 查询 sub-tab must list one setting row for the contract with 行权盈亏, 50
 * and 10.
 */
package com.sellalia.options.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.central.zyqqb.R;
import com.sellalia.main.activity.QLMainActivity;
import com.sellalia.options.OptionTrading;
import com.sellalia.options.activity.ExerciseActivity;
import com.sellalia.testing.AppRunner;
import com.sellalia.testing.StockLogin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** 自动行权 tab of 行权: positions [146,218], agreement state [146,21] and signing [146,22], setting [146,231], settings [146,232]. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h1400dp")
public class AutoExerciseFragmentTest {

    @Test
    public void signAgreementSaveSettingAndSeeIt() {
        ActivityController<QLMainActivity> main = OptionTrading.login("880007");
        OptionTrading.menu(main.get().getWindow().getDecorView(), "行权").performClick();
        ExerciseActivity screen = AppRunner.open(shadowOf(main.get()).getNextStartedActivity());
        EditText lots = screen.findViewById(R.id.et_num); // the 行权 tab has loaded: its replies no longer take the connection
        // The hint 可行权10张 is taken as the sign that the 行权 tab has finished loading.
        assertTrue(AppRunner.waitFor(() -> "可行权10张".equals(String.valueOf(lots.getHint())), 10000));
        AppRunner.shown(screen.findViewById(R.id.rbtn_2)).performClick();
        // The fragment is looked up repeatedly until the tab switch has added it.
        assertTrue(AppRunner.waitFor(() -> OptionTrading.fragment(screen, AutoExerciseFragment.class) != null, 5000));
        View auto = OptionTrading.fragment(screen, AutoExerciseFragment.class).getView();
        // Both the contract name and the visible agreement area must be shown before signing.
        assertTrue(AppRunner.waitFor(() -> "50ETF购6月2700".equals(((TextView) auto.findViewById(R.id.tv_hyName)).getText().toString())
                && auto.findViewById(R.id.ll_agree).getVisibility() == View.VISIBLE, 10000));
        ListView positions = OptionTrading.fragment(screen, AutoExercisePositionFragment.class).getView().findViewById(R.id.lv_query);
        // Rows join columns with |, and the first row must be the contract with 10 lots.
        assertTrue(StockLogin.rows(positions), StockLogin.rows(positions).startsWith("50ETF购6月2700|10|"));

        AppRunner.shown(auto.findViewById(R.id.btn_agree)).performClick(); // 签署 [146,22]
        // The form area ll_main becoming visible marks that the signing has gone through.
        assertTrue(AppRunner.waitFor(() -> auto.findViewById(R.id.ll_main).getVisibility() == View.VISIBLE, 10000));
        ((EditText) auto.findViewById(R.id.et_clValue)).setText("50");
        ((EditText) auto.findViewById(R.id.et_num)).setText("6");
        AppRunner.shown(auto.findViewById(R.id.btn_submit)).performClick();
        String confirm = OptionTrading.confirm(screen, "orderConfirmDialog");
        // The confirmation text must name the contract by both code and name, and the operation
        // 新增.
        assertTrue(confirm, confirm.contains("合约代码：10008001(50ETF购6月2700)") && confirm.contains("操作类别：新增"));
        assertTrue(AppRunner.waitFor(() -> "设置成功".equals(String.valueOf(ShadowToast.getTextOfLatestToast())), 10000));

        AppRunner.shown(((RadioGroup) auto.findViewById(R.id.rl_tab)).getChildAt(1)).performClick(); // 查询 [146,232]
        assertTrue(AppRunner.waitFor(() -> OptionTrading.fragment(screen, AutoExerciseModifyFragment.class) != null, 5000));
        ListView settings = OptionTrading.fragment(screen, AutoExerciseModifyFragment.class).getView().findViewById(R.id.lv_query);
        // The result of this wait is not asserted; the assertEquals that follows checks the exact
        // text, so a mismatch reports the whole list.
        AppRunner.waitFor(() -> StockLogin.rows(settings).startsWith("50ETF购6月2700|行权盈亏|50|10|"), 10000);
        assertEquals("50ETF购6月2700|行权盈亏|50|10|\n", StockLogin.rows(settings));
    }
}
