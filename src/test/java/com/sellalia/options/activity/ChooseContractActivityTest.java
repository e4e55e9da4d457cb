/*
 * Logs in as the new account, opens the order screen on one contract, then uses the search button
 * to reach the contract chooser. The watchlist tab must fill, and a code search on the third tab
 * must list a contract whose tap closes the chooser. Once the result is handed back, the order
 * screen must show the searched contract's code, its buy price and, in its title, its name.
 */
package com.sellalia.options.activity;

import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.central.zyqqb.R;
import com.sellalia.main.activity.SubMainActivity;
import com.sellalia.options.OptionTrading;
import com.sellalia.options.fragment.ChooseMineContractFragment;
import com.sellalia.testing.AppRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/** Choosing another contract from the order screen's search button: 自选 and 搜索 tabs. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h1400dp")
public class ChooseContractActivityTest {

    @Test
    public void searchedContractBecomesTheOrderContract() {
        ActivityController<SubMainActivity> sub = OptionTrading.openOrderForm(OptionTrading.login(OptionTrading.NEW_USER), "50ETF购6月2700");
        AppRunner.shown(sub.get().findViewById(R.id.tbt_search)).performClick();
        // startedForResult drains every queued for-result start and keeps the last one for the
        // chooser, passing over any other requests the order screen made.
        ShadowActivity.IntentForResult started = OptionTrading.startedForResult(sub.get(), ChooseContractActivity.class);
        // The order screen is paused while the chooser runs and resumed after the result, as on a
        // device, so its return-path lifecycle code runs.
        sub.pause();
        ChooseContractActivity choose = AppRunner.open(started.intent);

        // 自选: the watchlist with quotes
        ListView mine = OptionTrading.fragment(choose, ChooseMineContractFragment.class).getView().findViewById(R.id.lv_zx);
        assertTrue(AppRunner.waitFor(() -> mine.getAdapter().getCount() > 0, 10000));

        ((ViewPager) choose.findViewById(R.id.pager)).setCurrentItem(2);
        ((EditText) choose.findViewById(R.id.edt_search)).setText("900050");
        android.view.View results = OptionTrading.fragment(choose, com.sellalia.options.fragment.SearchFragment.class).getView();
        assertTrue(AppRunner.waitFor(() -> OptionTrading.withText(results, "90005001") != null, 10000));
        assertTrue(AppRunner.screenText(results).contains("90005001\n沪深300ETF购6月3900"));
        OptionTrading.withText(results, "90005001").performClick();
        assertTrue(choose.isFinishing());

        // Robolectric does not hand results between activities, so a result is delivered by hand
        // with a fixed code and no data intent.
        org.robolectric.Shadows.shadowOf(sub.get()).receiveResult(started.intent, 989, null);
        sub.resume();
        TextView contract = sub.get().findViewById(R.id.tv_contract);
        // Code and buy price are polled together so that both must reflect the newly chosen
        // contract before the title is checked.
        assertTrue(AppRunner.waitFor(() -> contract.getText().toString().equals("90005001")
                && ((TextView) sub.get().findViewById(R.id.tv_bPrice)).getText().toString().equals("0.1365"), 10000));
        assertTrue(((TextView) sub.get().findViewById(R.id.tv_title)).getText().toString().contains("沪深300ETF购6月3900"));
    }
}
