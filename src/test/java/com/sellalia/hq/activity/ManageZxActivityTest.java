/*
 * Checks the watchlist edit screen against the watchlist tab of the main screen. The test adds a
 * second entry to the app's in-memory watchlist, opens the tab and then the edit screen through
 * edit(), drags the second row above the first, and returns through back(), which resumes the main
 * screen so the tab shows the new order. A second round deletes the entry now on top, and the
 * saved "zx_data" must keep only the remaining code. Each edit screen gets its own
 * ActivityController, so the main screen can be paused and resumed around it.
 */
package com.sellalia.hq.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.central.zyqqb.R;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.hq.fragment.ZxFragmentTest;
import com.sellalia.main.activity.QLMainActivity;
import com.sellalia.testing.AppRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** Watchlist editing: drag an entry by its handle, delete one; the watchlist tab follows. */
@RunWith(RobolectricTestRunner.class)
public class ManageZxActivityTest {

    /** Opens the edit screen from the watchlist's 编辑. */
    private static ActivityController<ManageZxActivity> edit(ActivityController<QLMainActivity> main) {
        // The 编辑 button starts the edit screen; main is paused as it would be under that screen,
        // so the later resume can refresh the tab.
        AppRunner.shown(main.get().findViewById(R.id.tv_right)).performClick();
        main.pause();
        // setup() takes the edit screen through create, start and resume with the recorded intent.
        ActivityController<ManageZxActivity> edit = Robolectric.buildActivity(ManageZxActivity.class,
                shadowOf(main.get()).getNextStartedActivity()).setup();
        // Idles 100 ms so the draggable list lays out its rows before the test reads their
        // positions.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return edit;
    }

    /** Leaves the edit screen with 返回, back on the watchlist. */
    private static void back(ActivityController<ManageZxActivity> edit, ActivityController<QLMainActivity> main) {
        edit.get().findViewById(R.id.tv_back).performClick();
        assertTrue(edit.get().isFinishing());
        // Finishing only marks the screen; the controller drives it to destroyed, then main
        // resumes as on a real return.
        edit.pause().stop().destroy();
        main.resume();
    }

    private static void touch(View list, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both the current uptime, so each event is stamped with the
        // moment it is sent; meta state is 0.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    @Test
    public void dragAndDeleteChangeTheWatchlist() {
        ActivityController<QLMainActivity> main = AppRunner.startMain();
        // The added entry goes in after the watchlist's existing entry, so it shows second on the
        // tab.
        QlMobileApp.getInstance().mZxStockInfos.add(ZxFragmentTest.entry(1, "510300"));
        ((RadioGroup) main.get().findViewById(R.id.rl_btm)).getChildAt(1).performClick();
        assertTrue(AppRunner.waitFor(() -> ZxFragmentTest.names(main.get()).equals("50ETF,300ETF,"), 10000));

        // drag 300ETF by its handle onto the first row
        ActivityController<ManageZxActivity> edit = edit(main);
        ListView rows = (ListView) edit.get().findViewById(R.id.dslv);
        assertEquals(2, rows.getChildCount());
        ViewGroup second = (ViewGroup) rows.getChildAt(1);
        View handle = second.findViewById(R.id.iv_handle);
        // The handle's horizontal centre is used for all three events, so the motion is purely
        // vertical.
        float x = handle.getLeft() + handle.getWidth() / 2f;
        // The down lands half a handle height below the second row's top, on its handle.
        touch(rows, MotionEvent.ACTION_DOWN, x, second.getTop() + handle.getHeight() / 2f);
        // Moving to 5 px below the first row's top and lifting there drops the row into first
        // place.
        touch(rows, MotionEvent.ACTION_MOVE, x, rows.getChildAt(0).getTop() + 5);
        touch(rows, MotionEvent.ACTION_UP, x, rows.getChildAt(0).getTop() + 5);
        back(edit, main);
        // After the edit screen closes, the tab must show the two entries in reversed order.
        assertTrue(AppRunner.waitFor(() -> ZxFragmentTest.names(main.get()).equals("300ETF,50ETF,"), 10000));

        // delete 300ETF
        edit = edit(main);
        ((ViewGroup) ((ListView) edit.get().findViewById(R.id.dslv)).getChildAt(0)).getChildAt(0).performClick();
        // The tap above, on the top row's first child, removes the entry that the drag put first.
        back(edit, main);
        assertTrue(AppRunner.waitFor(() -> ZxFragmentTest.names(main.get()).equals("50ETF,"), 10000));
        // Both checks read the saved "zx_data" text, so the deletion must have been written out,
        // not only shown.
        assertTrue(QlMobileApp.getInstance().spUtils.getString("zx_data").contains("510050"));
        assertTrue(!QlMobileApp.getInstance().spUtils.getString("zx_data").contains("510300"));
    }
}
