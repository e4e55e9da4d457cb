/*
 * Opens the full-screen T quote screen on the menu entry at index 1 and waits for its underlying's
 * price and name. A tap on the underlying's entry row must start the detail screen with that
 * underlying stored as JSON under "hyinfo".
 */
package com.sellalia.hq.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.central.zyqqb.R;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.main.activity.QLMainActivity;
import com.sellalia.main.activity.SubMainActivity;
import com.sellalia.testing.AppRunner;
import com.sellalia.utils.PrefsHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Full-screen T quote opened on an underlying by "sub_index": its underlying's row opens the detail screen. */
@RunWith(RobolectricTestRunner.class)
public class MTxbjActivityTest {

    @Test
    public void underlyingRowOpensItsDetail() {
        QLMainActivity main = AppRunner.startToMain();
        QlMobileApp app = QlMobileApp.getInstance();
        // Waits for at least two entries in the app's T menu, so an entry exists at index 1, the
        // value passed as sub_index.
        assertTrue(AppRunner.waitFor(() -> app.mTMenu.items.size() > 1, 10000));
        MTxbjActivity screen = AppRunner.open(new Intent(main, MTxbjActivity.class).putExtra("sub_index", 1));
        TextView price = screen.findViewById(R.id.tv_nowPrice);
        // The price text is filled when the quote arrives, so it is polled rather than read once.
        assertTrue(AppRunner.waitFor(() -> "3.912".equals(price.getText().toString()), 10000));
        assertEquals("300ETF", ((TextView) screen.findViewById(R.id.tv_name)).getText().toString());

        AppRunner.shown(screen.findViewById(R.id.ll_entry)).performClick();
        Intent detail = shadowOf(screen).getNextStartedActivity();
        assertEquals(SubMainActivity.class.getName(), detail.getComponent().getClassName());
        // Code 510300 must be the one written for the detail screen to read.
        assertTrue(PrefsHelper.getInstance(screen).getString("hyinfo").contains("\"code\":\"510300\""));
    }
}
