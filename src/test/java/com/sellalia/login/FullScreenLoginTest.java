/*
 * Drives the option login reached from the home grid's 期权交易 entry and checks where it leads.
 * Tapping the entry starts LoginForQQActivity, which starts the PingAn broker form at once; a
 * login that closes the form makes it start TradeActivity, whose screen must show the account and
 * its total assets. tapMenu and find are static helpers that RiskCheckTest also uses to reach
 * views by their exact text.
 */
package com.sellalia.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.sellalia.main.activity.QLMainActivity;
import com.sellalia.main.activity.TradeActivity;
import com.sellalia.testing.AppRunner;
import com.sellalia.ui.pingan.login.PingAnLoginForQQActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The full-screen option login (LoginForQQActivity) and where it goes after login. */
@RunWith(RobolectricTestRunner.class)
public class FullScreenLoginTest {

    @Test
    public void homeMenuLoginOpensTheOptionTradeScreen() {
        // Logging out first means the menu entry is tapped without an option login, so it starts
        // the login gate.
        OptionLoginTest.OptionLogins.logOut();
        ActivityController<QLMainActivity> main = AppRunner.startMain();
        tapMenu(main.get().getWindow().getDecorView(), "期权交易");
        Intent next = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(LoginForQQActivity.class.getName(), next.getComponent().getClassName());
        // Pausing the main screen mirrors the login screen coming to the front before it is
        // opened.
        main.pause();

        LoginForQQActivity gate = AppRunner.open(next);
        Intent form = shadowOf(gate).getNextStartedActivity();
        assertEquals(PingAnLoginForQQActivity.class.getName(), form.getComponent().getClassName());
        PingAnLoginForQQActivity login = AppRunner.open(form);
        OptionLoginTest.OptionLogins.submit(login, "880003", "112233");
        assertTrue(AppRunner.waitFor(login::isFinishing, 15000));

        Intent trade = shadowOf(login).getNextStartedActivity();
        assertEquals(TradeActivity.class.getName(), trade.getComponent().getClassName());
        TradeActivity screen = AppRunner.open(trade);
        String[] shown = new String[1];
        // The one-element array lets the lambda keep the last screen text, so a timeout message
        // shows what was on screen.
        assertTrue(shown[0], AppRunner.waitFor(() -> (shown[0] = AppRunner.screenText(screen.getWindow().getDecorView()))
                .contains("204794.00"), 15000));
        assertTrue(shown[0].contains("帐号:880003"));
    }

    /** Taps the grid item with the given label, as a user taps a home menu entry. */
    static void tapMenu(View root, String label) {
        View item = find(root, label);
        if (item == null) {
            throw new AssertionError("no menu item " + label + " in\n" + AppRunner.screenText(root));
        }
        View cell = item;
        // Climbs from the label to the ancestor that is a direct child of the AdapterView, since
        // getPositionForView and performItemClick work on the row view, not the inner text.
        while (!(cell.getParent() instanceof AdapterView)) {
            cell = (View) cell.getParent();
        }
        AdapterView<?> grid = (AdapterView<?>) cell.getParent();
        int position = grid.getPositionForView(cell);
        // This runs the grid's item click listener with the row's position and adapter id, the
        // same path a real tap takes.
        grid.performItemClick(cell, position, grid.getItemIdAtPosition(position));
    }

    static View find(View view, String label) {
        // contentEquals compares the whole text, so a label matches only a view showing exactly
        // that text, not one that merely contains it.
        if (view instanceof TextView && label.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), label);
                if (found != null) {
                    return found;
                }
            }
        }
        // Null when no view in the tree carries the label; the walk is depth-first, so the
        // earliest match in view order wins.
        return null;
    }
}
