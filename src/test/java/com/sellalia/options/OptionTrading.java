package com.sellalia.options;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.central.zyqqb.R;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.login.QLLoginForAllActivity;
import com.sellalia.main.activity.QLMainActivity;
import com.sellalia.main.activity.SubMainActivity;
import com.sellalia.options.activity.ChooseContractActivity;
import com.sellalia.options.fragment.ChooseAllContractFragment;
import com.sellalia.testing.AppRunner;
import com.sellalia.ui.pingan.login.PingAnQLLoginQQFragment;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * Steps of the option trade tests, as a user takes them: log in to an option account from the
 * main trade tab, open the order screen from the account home and choose a contract.
 */
public final class OptionTrading {
    /** A new option account of the stand-in (market.json): funds, no positions. */
    public static final String NEW_USER = "880005";
    /** An option account holding a long and a short position. */
    public static final String HOLDER = "880006";

    private OptionTrading() {
    }

    /** Starts the app and logs in to the option account from the main trade tab; the account home shows. */
    public static ActivityController<QLMainActivity> login(String account) {
        QlMobileApp app = QlMobileApp.getInstance();
        if (app != null && app.isTradeLogin) {
            app.isTradeLogin = false;
            app.mTradeqqNet.closeConnect();
        }
        ActivityController<QLMainActivity> main = AppRunner.startMain();
        ((RadioGroup) main.get().findViewById(R.id.rl_btm)).getChildAt(3).performClick();
        Intent next = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(QLLoginForAllActivity.class.getName(), next.getComponent().getClassName());
        main.pause();
        FragmentActivity login = AppRunner.open(next);
        AppRunner.waitFor(() -> form(login) != null, 5000);
        shadowOf(login.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        ((EditText) login.findViewById(R.id.et_user)).setText(account);
        ((EditText) login.findViewById(R.id.et_pwd)).setText(NEW_USER.equals(account) ? "246810" : "135246");
        ((EditText) login.findViewById(R.id.et_authCode)).setText(captcha(form(login)));
        AppRunner.shown(login.findViewById(R.id.btn_login_trade)).performClick();
        assertTrue("option login failed", AppRunner.waitFor(login::isFinishing, 15000));
        main.resume();
        assertTrue(AppRunner.waitFor(() -> text(main.get()).contains("帐号:" + account), 15000));
        return main;
    }

    /**
     * From the account home: 下单, then the contract named in the 全部 list of the contract
     * choice; returns the order screen once the contract's quote and max lots are shown.
     */
    public static ActivityController<SubMainActivity> openOrderForm(ActivityController<QLMainActivity> main, String contract) {
        AppRunner.shown(main.get().findViewById(R.id.tv_order)).performClick();
        Intent next = shadowOf(main.get()).getNextStartedActivity();
        main.pause();
        ActivityController<SubMainActivity> sub = Robolectric.buildActivity(SubMainActivity.class, next).setup();
        ShadowActivity.IntentForResult choose = startedForResult(sub.get(), ChooseContractActivity.class);
        assertNotNull("no contract choice", choose);
        sub.pause();
        FragmentActivity chooser = AppRunner.open(choose.intent);
        ((ViewPager) chooser.findViewById(R.id.pager)).setCurrentItem(1);
        View all = fragment(chooser, ChooseAllContractFragment.class).getView();
        ListView list = all.findViewById(R.id.listview);
        // 认购/认沽; tapped again while the list lacks the contract: the order screen's own quote
        // requests behind may take the shared quote connection's reply
        View direction = all.findViewById(contract.contains("沽") ? R.id.tv_put : R.id.tv_subscribe);
        for (int i = 0; i < 5 && position(list, contract) < 0; i++) {
            direction.performClick();
            AppRunner.waitFor(() -> position(list, contract) >= 0, 3000);
        }
        assertTrue("contract list", position(list, contract) >= 0);
        int at = position(list, contract);
        list.performItemClick(list.getAdapter().getView(at, null, list), at, at);
        assertTrue(chooser.isFinishing());
        shadowOf(sub.get()).receiveResult(choose.intent, shadowOf(chooser).getResultCode(), null);
        sub.resume();
        assertTrue("quote and max lots", AppRunner.waitFor(() -> !((TextView) sub.get().findViewById(R.id.tv_bPrice))
                .getText().toString().equals("0.000") && !text(sub.get()).contains("买开:---"), 15000));
        return sub;
    }

    /**
     * The user taps an order button: answers the expiry reminder with OK and confirms the order
     * dialog; returns the confirm dialog's lines (empty when no confirm dialog came).
     */
    public static String order(FragmentActivity screen, int button, String lots) {
        ((EditText) screen.findViewById(R.id.et_hand)).setText(lots);
        AppRunner.shown(screen.findViewById(button)).performClick();
        Dialog reminder = ShadowDialog.getLatestDialog();
        if (reminder != null && reminder.isShowing() && reminder.findViewById(R.id.btn_toast_ok) != null
                && dialogText().contains("提醒")) {
            AppRunner.shown(reminder.findViewById(R.id.btn_toast_ok)).performClick();
        }
        return confirm(screen, "orderConfirmDialog");
    }

    /** Confirms the OrderConfirmDialog shown under tag; returns its text ("" if none is shown). */
    public static String confirm(FragmentActivity screen, String tag) {
        AppRunner.waitFor(() -> dialogFragment(screen, tag) != null, 2000);
        DialogFragment confirm = dialogFragment(screen, tag);
        if (confirm == null) {
            return "";
        }
        View content = confirm.getDialog().getWindow().getDecorView();
        String shown = AppRunner.screenText(content);
        withText(content, "确定").performClick();
        AppRunner.waitFor(() -> false, 200);
        return shown;
    }

    /**
     * Waits until shown, tapping the order screen's 刷新 again while it isn't: the screen's quote
     * and lot-count requests share the trade connection's one reply handler with the list, whose
     * reply can then go to the order form instead.
     */
    public static boolean refreshUntil(FragmentActivity screen, java.util.function.BooleanSupplier shown) {
        for (int i = 0; i < 5; i++) {
            if (AppRunner.waitFor(shown, 3000)) {
                return true;
            }
            screen.findViewById(R.id.iv_refresh).performClick();
        }
        return AppRunner.waitFor(shown, 3000);
    }

    /** The text of the dialog on top, or "" when none shows. */
    public static String dialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d == null || !d.isShowing() ? "" : AppRunner.screenText(d.getWindow().getDecorView());
    }

    public static String text(Activity screen) {
        return AppRunner.screenText(screen.getWindow().getDecorView());
    }

    /** The view under root that shows exactly text, or null. */
    public static View withText(View root, String text) {
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The row of the account home's function list (ql_item_trade's rl_item) labelled text. */
    public static View menu(View home, String text) {
        View label = withText(home, text);
        assertNotNull(text + " not in the menu", label);
        while (label.getId() != R.id.rl_item) {
            label = (View) label.getParent();
        }
        return label;
    }

    /** The money after label in the screen's text, e.g. 可用资金：98822.00. */
    public static double amount(Activity screen, String label) {
        String all = text(screen);
        int at = all.indexOf(label);
        assertTrue(label + " not shown", at >= 0);
        String rest = all.substring(at + label.length()).split("\n")[0].replaceAll("[^0-9.\\-]", "");
        return Double.parseDouble(rest);
    }

    public static <T extends Fragment> T fragment(FragmentActivity screen, Class<T> type) {
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
            for (Fragment child : f.getChildFragmentManager().getFragments()) {
                if (type.isInstance(child)) {
                    return type.cast(child);
                }
            }
        }
        return null;
    }

    /** The last screen activity started for a result that is of the given class (earlier starts are passed over). */
    public static ShadowActivity.IntentForResult startedForResult(Activity activity, Class<?> screen) {
        ShadowActivity.IntentForResult found = null;
        for (ShadowActivity.IntentForResult next; (next = shadowOf(activity).getNextStartedActivityForResult()) != null; ) {
            if (next.intent.getComponent() != null && screen.getName().equals(next.intent.getComponent().getClassName())) {
                found = next;
            }
        }
        return found;
    }

    private static int position(ListView list, String text) {
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            if (AppRunner.screenText(list.getAdapter().getView(i, null, list)).contains(text)) {
                return i;
            }
        }
        return -1;
    }

    private static DialogFragment dialogFragment(FragmentActivity screen, String tag) {
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (f instanceof DialogFragment && tag.equals(f.getTag()) && ((DialogFragment) f).getDialog() != null) {
                return (DialogFragment) f;
            }
            Fragment child = f.getChildFragmentManager().findFragmentByTag(tag);
            if (child instanceof DialogFragment && ((DialogFragment) child).getDialog() != null) {
                return (DialogFragment) child;
            }
        }
        return null;
    }

    private static Fragment form(FragmentActivity screen) {
        return fragment(screen, PingAnQLLoginQQFragment.class);
    }

    /** The code of the captcha picture, as a user reads it off the picture. */
    private static String captcha(Object form) {
        try {
            java.lang.reflect.Field code = form.getClass().getDeclaredField("verifyCode");
            code.setAccessible(true);
            return (String) code.get(form);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
