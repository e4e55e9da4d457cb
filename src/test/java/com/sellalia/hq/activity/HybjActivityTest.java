/*
 * Drives the contract filter screen end to end under Robolectric. It opens the screen from the
 * home menu grid, waits for the default list of four contracts, and checks the filter summary and
 * each row's first line. It then taps the filter icon, picks three options on the filter screen,
 * hands that screen's result back by hand, and checks the narrowed list. A last tap on a row must
 * start the detail screen and leave the contract's JSON under "hyinfo". openFromHome is public so
 * other screen tests reach their screens the same way.
 */
package com.sellalia.hq.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.central.zyqqb.R;
import com.sellalia.main.activity.QLMainActivity;
import com.sellalia.main.activity.SubMainActivity;
import com.sellalia.testing.AppRunner;
import com.sellalia.utils.PrefsHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

/** Contract filter (合约筛选, [145,28]): the most active contracts first, then what the filter screen asks for. */
@RunWith(RobolectricTestRunner.class)
public class HybjActivityTest {

    /** Taps an entry of the home screen's menu grid and returns the screen it starts. */
    public static <T extends Activity> T openFromHome(QLMainActivity main, String label) {
        // Searches the whole window depth first for a TextView whose text equals label exactly;
        // the assertion names the label when nothing matches.
        View item = find(main.getWindow().getDecorView(), label);
        assertNotNull(label, item);
        // The matched text may sit nested inside a grid cell, so the loop climbs until the view is
        // a direct child of the AdapterView; getPositionForView and performItemClick expect that
        // cell, not the inner TextView.
        while (!(item.getParent() instanceof AdapterView)) {
            item = (View) item.getParent();
        }
        AdapterView<?> grid = (AdapterView<?>) item.getParent();
        int position = grid.getPositionForView(item);
        // The position is passed again as the item id, and the click goes to the grid's item click
        // listener, which starts the target screen.
        grid.performItemClick(item, position, position);
        // getNextStartedActivity takes the intent Robolectric recorded for that start, so a later
        // call would not see it again.
        return AppRunner.open(shadowOf(main).getNextStartedActivity());
    }

    private static View find(View view, String text) {
        // The full displayed text is compared, so a label that is only a prefix of a cell's text
        // does not match.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        // Pre-order walk: the first match in child order wins, and for a view that is not a
        // ViewGroup the loop ends at once.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The name on each row, top down. */
    private static String names(ListView list) {
        // Runs queued main looper work for 100 ms so adapter changes are laid out as rows before
        // they are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Only rows laid out as children are read, not the whole adapter; each adds the first
            // line of its screen text and a trailing comma, so an empty list gives an empty
            // string.
            sb.append(AppRunner.screenText(list.getChildAt(i)).split("\n")[0]).append(',');
        }
        return sb.toString();
    }

    @Test
    public void filterNarrowsTheContractList() {
        QLMainActivity main = AppRunner.startToMain();
        HybjActivity hybj = openFromHome(main, "合约筛选");
        ListView list = (ListView) hybj.findViewById(R.id.lv_hybj);
        TextView filterText = (TextView) hybj.findViewById(R.id.tv_showSx);
        // by default the very active third (by volume) of the first underlying's options
        assertTrue(AppRunner.waitFor(() -> list.getAdapter().getCount() == 4, 10000));
        assertEquals("50ETF+全部+全部+全部+非常活跃", filterText.getText().toString());
        // The check after this one expects 涨跌 as 0.0588 - 0.0525 = +0.0063 on the row's third
        // line.
        assertEquals("50ETF购6月2700,50ETF沽6月2700,50ETF购6月2750,50ETF沽6月2750,", names(list));
        // 最新 and 涨跌 (against the previous settlement 0.0525) lead the row
        assertTrue(AppRunner.screenText(list.getChildAt(0)).startsWith("50ETF购6月2700\n0.0588\n+0.0063\n"));

        hybj.findViewById(R.id.iv_sx).performClick();
        // The recorded request keeps the intent that started the filter screen; it is needed again
        // to route the result back.
        ShadowActivity.IntentForResult asked = shadowOf(hybj).getNextStartedActivityForResult();
        HybjFilterActivity filter = AppRunner.open(asked.intent);
        // Picks one option in each of three groups; the summary below shows them as 认沽, 下月 and an
        // activity of 全部.
        filter.findViewById(R.id.type_3).performClick();
        filter.findViewById(R.id.date_3).performClick();
        filter.findViewById(R.id.hyd_1).performClick();
        filter.findViewById(R.id.btn_ok).performClick();
        // The OK button sets the result and finishes the filter screen; the result is read back
        // only after this.
        assertTrue(filter.isFinishing());
        // Robolectric does not deliver results between activities on its own; receiveResult
        // matches asked.intent to its request code and calls the list screen's onActivityResult
        // with the filter's result code and data.
        shadowOf(hybj).receiveResult(asked.intent, shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());

        // puts of the second month, any activity
        assertTrue(AppRunner.waitFor(() -> names(list).equals("50ETF沽7月2700,50ETF沽7月2750,50ETF沽7月2800,"), 10000));
        assertEquals("50ETF+认沽+下月+全部+全部", filterText.getText().toString());

        ((ViewGroup) list.getChildAt(2)).getChildAt(0).performClick();
        Intent detail = shadowOf(hybj).getNextStartedActivity();
        assertEquals(SubMainActivity.class.getName(), detail.getComponent().getClassName());
        // The row tap stores the chosen contract as JSON under "hyinfo" for the detail screen; the
        // code is that of the third row in the narrowed list.
        assertTrue(PrefsHelper.getInstance(hybj).getString("hyinfo").contains("\"code\":\"10008012\""));
    }
}
