/*
 * Checks that the field order set on two column settings screens carries over to the contract list
 * and the T quote. From the 更多 tab, tapRow opens 设置 and from there each field manager, each as its
 * own controlled activity; dragToTop moves one field row to the top and leaves with 返回. The
 * contract list is then opened through the home grid and its header read, and the T quote is
 * opened from its tab's list so both column title rows can be read. Settings stays open while each
 * field manager is opened and closed in turn.
 */
package com.sellalia.hq.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.central.zyqqb.R;
import com.sellalia.hq.fragment.QLMTxbjFragmentTest;
import com.sellalia.main.activity.QLMainActivity;
import com.sellalia.testing.AppRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** Column settings (更多 > 设置): dragging a field to the top puts its column first in the T quote and the contract list. */
@RunWith(RobolectricTestRunner.class)
public class TxbjFiledManageActivityTest {

    private static void idle() {
        // Runs main looper work queued within 100 ms, so lists can lay out after a tap or a start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Taps the row showing text in a list and returns the screen it starts, set up. */
    private static <T extends Activity> ActivityController<T> tapRow(Activity screen, int listId, String text) {
        ListView list = (ListView) screen.findViewById(listId);
        for (int i = 0; i < list.getChildCount(); i++) {
            // Rows are matched by the start of their screen text, and the first such row wins.
            if (AppRunner.screenText(list.getChildAt(i)).startsWith(text)) {
                list.performItemClick(list.getChildAt(i), i, i);
                @SuppressWarnings("unchecked")
                Class<T> next = (Class<T>) classOf(shadowOf(screen).peekNextStartedActivity().getComponent().getClassName());
                // The intent is consumed here, and the new screen is set up through resume and
                // then laid out by idle().
                ActivityController<T> c = Robolectric.buildActivity(next, shadowOf(screen).getNextStartedActivity()).setup();
                idle();
                return c;
            }
        }
        // Only rows currently laid out are searched, so an off-screen row counts as not listed.
        throw new AssertionError(text + " not listed");
    }

    private static Class<?> classOf(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            // A missing class becomes a test failure instead of a checked exception.
            throw new AssertionError(e);
        }
    }

    /** Drags the row at from by its handle onto the first row, then leaves with 返回. */
    private static void dragToTop(ActivityController<? extends Activity> manage, int from) {
        ListView rows = (ListView) manage.get().findViewById(R.id.dslv);
        View handle = rows.getChildAt(from).findViewById(R.id.iv_handle);
        float x = handle.getLeft() + handle.getWidth() / 2f;
        long now = SystemClock.uptimeMillis();
        // The down lands 5 px into the dragged row, in the handle's centre column.
        rows.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, rows.getChildAt(from).getTop() + 5, 0));
        // y = 5 is near the top of the list, inside the first row, where the row is dropped.
        rows.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, x, 5, 0));
        rows.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, 5, 0));
        manage.get().findViewById(R.id.tv_back).performClick();
        // Tapping 返回 only finishes the screen; the controller completes the teardown before the
        // next screen is opened.
        manage.pause().stop().destroy();
    }

    @Test
    public void draggedFieldsLeadTheQuoteColumns() {
        ActivityController<QLMainActivity> main = AppRunner.startMain();
        ((RadioGroup) main.get().findViewById(R.id.rl_btm)).getChildAt(4).performClick();
        idle();
        ActivityController<Activity> settings = tapRow(main.get(), R.id.lv_more, "设置");

        ActivityController<Activity> tFields = tapRow(settings.get(), R.id.lv_setting, "T型报价字段管理");
        // Row 3 of the T quote fields is 总量 before the drag.
        assertEquals("总量", AppRunner.screenText(((ListView) tFields.get().findViewById(R.id.dslv)).getChildAt(3)).trim());
        dragToTop(tFields, 3);
        ActivityController<Activity> hFields = tapRow(settings.get(), R.id.lv_setting, "合约报价字段管理");
        // Row 1 of the contract fields is 涨跌, and moving it to the top puts it ahead of the field
        // that was first.
        assertEquals("涨跌", AppRunner.screenText(((ListView) hFields.get().findViewById(R.id.dslv)).getChildAt(1)).trim());
        dragToTop(hFields, 1);

        // the contract list: 涨跌 first
        HybjActivity hybj = HybjActivityTest.openFromHome(main.get(), "合约筛选");
        ViewGroup header = (ViewGroup) hybj.findViewById(R.id.ll_group);
        // The header's first field must now be the dragged 涨跌.
        assertTrue(AppRunner.screenText(header).startsWith("涨跌\n最新\n涨幅%\n"));
        // the T quote: 总量 next to the strikes on both sides
        ((RadioGroup) main.get().findViewById(R.id.rl_btm)).getChildAt(2).performClick();
        // QLMTxbjFragmentTest.rows gives -1 until the list and its adapter exist, so this waits
        // for three real rows.
        assertTrue(AppRunner.waitFor(() -> QLMTxbjFragmentTest.rows(main.get(), R.id.lv_qqbd) == 3, 10000));
        ((ListView) main.get().findViewById(R.id.lv_qqbd)).performItemClick(null, 0, 0);
        // Tapping the first row with a null view starts the T quote screen, which is built here
        // from the recorded intent.
        Activity tQuote = AppRunner.open(shadowOf(main.get()).getNextStartedActivity());
        ViewGroup puts = (ViewGroup) tQuote.findViewById(R.id.ll_title_right);
        ViewGroup calls = (ViewGroup) tQuote.findViewById(R.id.ll_title_left);
        assertEquals("总量", ((TextView) puts.getChildAt(0)).getText().toString());
        // The calls title row is read from its last child and the puts row from its first, since
        // the two sides mirror each other around the strikes.
        assertEquals("总量", ((TextView) calls.getChildAt(calls.getChildCount() - 1)).getText().toString());
    }
}
