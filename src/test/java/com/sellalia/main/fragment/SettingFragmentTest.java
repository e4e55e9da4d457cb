/*
 * Walks the rows of 更多 > 设置 and the screens they open. tapSetting chains MoreFragmentTest.tapMore,
 * opens SettingActivity, matches a row by its private "content" field read through reflection, and
 * returns the intent the tap started; ConnectServerActivityTest uses it too. findList and findText
 * search dialog windows depth-first. The @After hook closes connections so that a test's logins
 * don't carry over into the next test.
 */
package com.sellalia.main.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.central.zyqqb.R;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.main.activity.AboutUsActivity;
import com.sellalia.main.activity.PublicLoadlocalFileActivity;
import com.sellalia.main.activity.QLMainActivity;
import com.sellalia.main.activity.SelectServerActivity;
import com.sellalia.main.activity.SettingActivity;
import com.sellalia.main.activity.SkinChangActivity;
import com.sellalia.options.OptionTrading;
import com.sellalia.testing.AppRunner;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.skin.res.manager.SkinManager;

/** Settings (更多 > 设置): the rows from trade_server.ini and the screens they open. */
@RunWith(RobolectricTestRunner.class)
public class SettingFragmentTest {

    @After
    public void closeConnections() {
        AppRunner.closeConnections();
    }

    /** Main screen tab 更多, row 设置 (SettingActivity), then the settings row with this text. */
    public static Intent tapSetting(QLMainActivity main, String row) {
        SettingActivity settings = AppRunner.open(MoreFragmentTest.tapMore(main, "设置"));
        ListView list = (ListView) settings.findViewById(R.id.lv_setting);
        assertEquals("系统设置", ((TextView) settings.findViewById(R.id.tv_title)).getText().toString());
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Row items expose no public text, so "content" is read by reflection; row.equals
            // matches only when that field holds the same string.
            if (row.equals(field(list.getAdapter().getItem(i), "content"))) {
                list.performItemClick(null, i, i);
                return shadowOf(settings).getNextStartedActivity();
            }
        }
        throw new AssertionError("no settings row " + row);
    }

    private static Object field(Object o, String name) {
        try {
            // getDeclaredField sees only fields declared on the item's own class, not inherited
            // ones; a missing field becomes an AssertionError.
            java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void choosingAQuoteSiteLogsInThere() {
        SelectServerActivity screen = AppRunner.open(tapSetting(AppRunner.startToMain(), "服务器默认选择"));
        TextView hq = (TextView) screen.findViewById(R.id.tv_hq_address);
        assertEquals("自动连接最快站点", hq.getText().toString());
        AppRunner.shown(hq).performClick();
        ListView sites = findList(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        // Position 0 is the automatic choice, and position 1 is the named site.
        assertEquals("行情主站", sites.getAdapter().getItem(1));
        sites.performItemClick(null, 1, 1);
        // quote login [144,7] again, on the chosen site
        assertTrue(AppRunner.waitFor(() -> "行情地址切换成功".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertEquals("行情主站", hq.getText().toString());
        // back to the automatic choice: every saved quote site, logged in again without a failure
        int shown = ShadowToast.shownToastCount();
        AppRunner.shown(hq).performClick();
        findList(ShadowDialog.getLatestDialog().getWindow().getDecorView()).performItemClick(null, 0, 0);
        assertTrue(AppRunner.waitFor(() -> ShadowToast.shownToastCount() > shown
                && "行情地址切换成功".equals(ShadowToast.getTextOfLatestToast()), 10000));
        // showedToast looks at every toast shown during the test, so it catches a failure toast
        // even if a success toast came after it.
        assertFalse(ShadowToast.showedToast("当前行情站点切换失败，自动为你切换其它行情站点"));
        assertEquals("自动连接最快站点", hq.getText().toString());
    }

    @Test
    public void automaticTradeSitesAreTheSavedSites() {
        ActivityController<QLMainActivity> main = OptionTrading.login(OptionTrading.NEW_USER);
        SelectServerActivity screen = AppRunner.open(tapSetting(main.get(), "服务器默认选择"));
        QlMobileApp app = QlMobileApp.getInstance();
        screen.findViewById(R.id.tv_qq_address).performClick();
        // Position 0 picks the automatic trade site and makes the option client reconnect.
        findList(ShadowDialog.getLatestDialog().getWindow().getDecorView()).performItemClick(null, 0, 0);
        // the option trade client connects again, to one of the saved sites
        assertTrue(AppRunner.waitFor(() -> app.mTradeqqNet.isConnected(), 15000));
        assertFalse(ShadowToast.showedToast("当前交易站点切换失败，自动为你切换其它交易站点"));
        screen.findViewById(R.id.tv_gp_address).performClick();
        findList(ShadowDialog.getLatestDialog().getWindow().getDecorView()).performItemClick(null, 0, 0);
        // the stock logins keep every saved site for an empty choice
        assertEquals("", app.spUtils.getString("select_addr_trade_gp"));
        assertEquals("自动连接最快站点", ((TextView) screen.findViewById(R.id.tv_gp_address)).getText().toString());
    }

    @Test
    public void blackSkinRecoloursAndDefaultRestores() {
        SkinChangActivity screen = AppRunner.open(tapSetting(AppRunner.startToMain(), "风格切换"));
        int normal = SkinManager.getInstance().getColor(R.color.ql_text_main);
        screen.findViewById(R.id.ll_style_black).performClick();
        // The black skin's main text colour, opaque 0xE6E6E6.
        assertEquals(0xFFE6E6E6, SkinManager.getInstance().getColor(R.color.ql_text_main));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.iv_selected2).getVisibility());
        // The colour captured before the switch must come back exactly.
        screen.findViewById(R.id.ll_style_default).performClick();
        assertEquals(normal, SkinManager.getInstance().getColor(R.color.ql_text_main));
    }

    @Test
    public void disclaimerAndPrivacyShowTheBundledTexts() {
        QLMainActivity main = AppRunner.startToMain();
        PublicLoadlocalFileActivity disclaimer = AppRunner.open(tapSetting(main, "免责声明"));
        assertEquals("免责声明", ((TextView) disclaimer.findViewById(R.id.tv_title)).getText().toString());
        String disclaimerText = ((TextView) disclaimer.findViewById(R.id.tv_content)).getText().toString();
        assertTrue(disclaimerText.length() > 0);
        PublicLoadlocalFileActivity privacy = AppRunner.open(tapSetting(main, "隐私协议"));
        String privacyText = ((TextView) privacy.findViewById(R.id.tv_content)).getText().toString();
        // Both texts must be non-empty and different from each other, so each row loads its own
        // file.
        assertTrue(privacyText.length() > 0 && !privacyText.equals(disclaimerText));
    }

    @Test
    public void aboutShowsVersionAndRefusesEveryDebugKey() {
        AboutUsActivity about = AppRunner.open(tapSetting(AppRunner.startToMain(), "关于我们"));
        LinearLayout lines = (LinearLayout) about.findViewById(R.id.ll_content);
        // The version is the second line of the content layout.
        TextView version = (TextView) lines.getChildAt(1);
        assertEquals("内部版本号:V5.2.0.43(20200319-1)", version.getText().toString());
        // Six taps on the version open the debug key prompt.
        for (int i = 0; i < 6; i++) {
            AppRunner.shown(version).performClick();
        }
        AlertDialog keyPrompt = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) keyPrompt.findViewById(R.id.txt_debug_tip_name)).setText("any key");
        keyPrompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A fixed 200 ms wait that lets the reply dialog come up.
        AppRunner.waitFor(() -> false, 200);
        // the key is empty, so no input matches: the thanks note instead of the address dialog
        AlertDialog reply = ShadowAlertDialog.getLatestAlertDialog();
        // A different latest dialog means the prompt was answered and not just left open.
        assertTrue(reply != keyPrompt);
        assertNotNull(findText(reply.getWindow().getDecorView(), about.getString(R.string.txt_debug_thanks)));
    }

    /**
     * Returns the first ListView found depth-first, or null when the tree has none.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Same exact-text search as the home grid helper, applied here to dialog windows.
     */
    private static TextView findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
