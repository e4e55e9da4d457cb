/*
 * Logs in the option account and records its used margin. It then pairs two held legs into a 3-lot
 * spread on the combination tab, splits 1 lot back out on the split tab, and returns home to check
 * that the used margin fell. The margin read at the start is the baseline for the last assertion.
 * The split tab lists the combination the first step created, so the combine must come first. The
 * dialog helper is used for both the combine and the split dialogs.
 */
package com.sellalia.options.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.central.zyqqb.R;
import com.sellalia.main.activity.QLMainActivity;
import com.sellalia.options.OptionTrading;
import com.sellalia.options.fragment.CombinationFragment;
import com.sellalia.options.fragment.SeparateFragment;
import com.sellalia.testing.AppRunner;
import com.sellalia.testing.StockLogin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * 组合申报 from the option account home: positions [16,8] paired into a 认购牛市价差, its max lots
 * [16,112], the combination [16,113]; then 拆分: the combinations [16,114], legs [146,218] and
 * [16,1], the split [16,113].
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h1400dp")
public class GroupDepositActivityTest {

    @Test
    public void combineTwoHeldLegsThenSplit() {
        ActivityController<QLMainActivity> main = OptionTrading.login("880007");
        TextView used = main.get().findViewById(R.id.tv_yzybzj); // 已用保证金
        // The field stays empty until the account loads, so this wait keeps the parse below from
        // seeing an empty string.
        assertTrue(AppRunner.waitFor(() -> used.getText().length() > 0, 10000));
        double margin = Double.parseDouble(used.getText().toString());
        OptionTrading.menu(main.get().getWindow().getDecorView(), "组合申报").performClick();
        GroupDepositActivity screen = AppRunner.open(shadowOf(main.get()).getNextStartedActivity());
        View combine = OptionTrading.fragment(screen, CombinationFragment.class).getView();
        GridView types = combine.findViewById(R.id.lv_type);
        // All seven combination types must be listed before the first one can be clicked.
        assertTrue(AppRunner.waitFor(() -> types.getAdapter().getCount() == 7, 10000));
        types.performItemClick(null, 0, 0); // 认购牛市价差
        ListView pairs = combine.findViewById(R.id.lv_group);
        // The "4/" in the first pair row is the count the dialog then shows as available.
        assertTrue(AppRunner.waitFor(() -> StockLogin.rows(pairs).startsWith("50ETF|认购牛市价差|4/"), 10000));

        ((ViewGroup) ((ViewGroup) pairs.getAdapter().getView(0, null, pairs)).getChildAt(0)).getChildAt(0).performClick();
        DialogFragment dialog = dialog(screen, "GroupDepositDialog");
        // 4 lots can be combined, so entering 3 stays within the limit and leaves 3 to split
        // later.
        assertEquals("4", ((TextView) dialog.getView().findViewById(R.id.tv_kbnum)).getText().toString());
        ((EditText) dialog.getView().findViewById(R.id.et_wtnum)).setText("3");
        AppRunner.shown(dialog.getView().findViewById(R.id.btn_confirm)).performClick();
        assertTrue(AppRunner.waitFor(() -> OptionTrading.dialogText().contains("委托编号:"), 10000));

        screen.findViewById(R.id.rbtn_2).performClick(); // 拆分
        assertTrue(AppRunner.waitFor(() -> OptionTrading.fragment(screen, SeparateFragment.class) != null, 5000));
        ListView held = OptionTrading.fragment(screen, SeparateFragment.class).getView().findViewById(R.id.lv_query);
        // The combination code is matched with \d+ because the server hands it out. The row
        // carries both leg codes and the 3 lots just combined.
        assertTrue(AppRunner.waitFor(() -> StockLogin.rows(held).matches(
                "认购牛市价差\\|CNSJC\\|ZH\\d+\\|10008001\\|10008005\\|3\\|\n"), 10000));
        ViewGroup row = (ViewGroup) held.getAdapter().getView(0, null, held);
        // the legs are looked up in the holdings [146,218]: a tap before they came opens nothing, so the user taps again
        for (int i = 0; i < 3 && screen.getSupportFragmentManager().findFragmentByTag("SeparateDialog") == null; i++) {
            row.getChildAt(0).performClick();
            // The wait's result is ignored: the loop condition checks again, and if three taps
            // open nothing, dialog below fails with the tag as its message.
            AppRunner.waitFor(() -> screen.getSupportFragmentManager().findFragmentByTag("SeparateDialog") != null, 5000);
        }
        DialogFragment split = dialog(screen, "SeparateDialog");
        ((EditText) split.getView().findViewById(R.id.et_wtnum)).setText("1");
        AppRunner.shown(split.getView().findViewById(R.id.btn_confirm)).performClick();
        // Splitting 1 of the 3 lots leaves the same combination row with 2.
        assertTrue(AppRunner.waitFor(() -> StockLogin.rows(held).matches("认购牛市价差\\|CNSJC\\|ZH\\d+\\|10008001\\|10008005\\|2\\|\n"), 10000));

        screen.finish(); // the account home: the two lots still combined hold less margin
        // Pausing and resuming lets the home screen show the account again. The wait then needs
        // the used margin to be more than 1 below the baseline read at the start.
        main.pause().resume();
        assertTrue(AppRunner.waitFor(() -> Double.parseDouble(used.getText().toString()) < margin - 1, 10000));
    }

    /**
     * Waits up to 10 seconds for a fragment with the tag, failing with the tag as the message. It
     * then returns that fragment cast to DialogFragment.
     */
    private static DialogFragment dialog(GroupDepositActivity screen, String tag) {
        assertTrue(tag, AppRunner.waitFor(() -> screen.getSupportFragmentManager().findFragmentByTag(tag) != null, 10000));
        return (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag(tag);
    }
}
