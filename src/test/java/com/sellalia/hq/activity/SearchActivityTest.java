/*
 * Walks the search screen opened from the watchlist tab: an unknown code yields no result rows, a
 * six-digit prefix yields twelve and a full code one. On that row, the operator button appends the
 * contract to the app's watchlist, and a tap on its code starts the detail screen and finishes
 * search. Resuming the main screen then shows the new entry on the tab.
 */
package com.sellalia.hq.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.central.zyqqb.R;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.hq.fragment.ZxFragmentTest;
import com.sellalia.main.activity.QLMainActivity;
import com.sellalia.main.activity.SubMainActivity;
import com.sellalia.testing.AppRunner;
import com.sellalia.utils.PrefsHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Search ([145,11]) from the watchlist: matches by code, "+" adds to the watchlist, a row opens the detail. */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    @Test
    public void searchAddsAnOptionToTheWatchlistAndOpensIt() {
        ActivityController<QLMainActivity> main = AppRunner.startMain();
        ((RadioGroup) main.get().findViewById(R.id.rl_btm)).getChildAt(1).performClick();
        assertTrue(AppRunner.waitFor(() -> ZxFragmentTest.names(main.get()).equals("50ETF,"), 10000));
        AppRunner.shown(main.get().findViewById(R.id.iv_search)).performClick();
        // Pauses main as it would be under the search screen, so the resume at the end can refresh
        // the tab.
        main.pause();
        SearchActivity search = AppRunner.open(shadowOf(main.get()).getNextStartedActivity());
        EditText input = (EditText) search.findViewById(R.id.edt_search);
        LinearLayout results = (LinearLayout) search.findViewById(R.id.lv_item);

        // a code nobody lists: nothing found
        input.setText("99999");
        // A condition that is never true turns waitFor into a plain 1.5 s wait that gives the
        // search time to answer; its result is ignored.
        AppRunner.waitFor(() -> false, 1500);
        assertEquals(0, results.getChildCount());

        // the 50ETF options of June and July
        input.setText("100080");
        // Results are child views of a LinearLayout, not a list, so the child count is every
        // match.
        assertTrue(AppRunner.waitFor(() -> results.getChildCount() == 12, 10000));
        input.setText("10008003");
        assertTrue(AppRunner.waitFor(() -> results.getChildCount() == 1, 10000));
        // A result's screen text is its name line followed by its code line.
        assertEquals("50ETF购6月2750\n10008003\n", AppRunner.screenText(results));

        results.getChildAt(0).findViewById(R.id.btn_operator).performClick();
        // The added contract lands at index 1, after the single entry the tab showed.
        assertEquals("10008003", QlMobileApp.getInstance().mZxStockInfos.get(1).code);
        results.getChildAt(0).findViewById(R.id.code).performClick();
        Intent detail = shadowOf(search).getNextStartedActivity();
        assertEquals(SubMainActivity.class.getName(), detail.getComponent().getClassName());
        assertTrue(PrefsHelper.getInstance(search).getString("hyinfo").contains("\"code\":\"10008003\""));
        // Opening the detail also finishes the search screen.
        assertTrue(search.isFinishing());

        // back on the watchlist, the server lists the new entry too
        main.resume();
        assertTrue(AppRunner.waitFor(() -> ZxFragmentTest.names(main.get()).equals("50ETF,50ETF购6月2750,"), 10000));
    }
}
