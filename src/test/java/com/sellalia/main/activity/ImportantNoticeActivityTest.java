/*
 * Drives the 重要通告 screen from its home grid cell and checks what each notice source puts on it.
 * tapHomeMenu finds the cell by its label with the recursive find, clicks its grid row and returns
 * the intent that click recorded, which AppRunner.open then turns into the screen. storeNotices
 * runs the notice service by hand and waits until notices with tp 1 are in the LitePal store, so a
 * test must call it before opening the screen. tabRows switches a radio tab and reads the list
 * labels. The @After restore puts back the server data that a test rewrote.
 */
package com.sellalia.main.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.central.zyqqb.R;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sellalia.common.bean.Notice;
import com.sellalia.common.bean.ToggleItem;
import com.sellalia.common.service.ImportantNoticeService;
import com.sellalia.options.OptionTrading;
import com.sellalia.testing.AppRunner;
import com.sellalia.testing.ServerData;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** 重要通告 from the home grid: the broker's notice file, and the notices the service stored. */
@RunWith(RobolectricTestRunner.class)
public class ImportantNoticeActivityTest {

    /** Taps the home grid cell with this label. */
    static Intent tapHomeMenu(QLMainActivity main, String label) {
        // The label may sit on a view nested inside the grid row, so the search starts from the
        // whole window.
        TextView cell = find(main.getWindow().getDecorView(), label);
        assertNotNull("no home menu " + label, cell);
        View row = cell;
        // Climbs from the label until the parent is the AdapterView, because getPositionForView
        // needs the row that is a direct child of the grid, not the nested label.
        while (!(row.getParent() instanceof AdapterView)) {
            row = (View) row.getParent();
        }
        AdapterView<?> grid = (AdapterView<?>) row.getParent();
        int position = grid.getPositionForView(row);
        // Fires the grid's item listener as a real tap would, passing the adapter's own id so
        // listeners that key on the id see the real value.
        grid.performItemClick(row, position, grid.getItemIdAtPosition(position));
        // Robolectric records started activities instead of launching them; this takes the next
        // recorded intent off that record, or null if the tap started nothing.
        return shadowOf(main).getNextStartedActivity();
    }

    /**
     * Depth-first search that returns the first TextView whose text equals the string exactly, or
     * null if none does. contentEquals compares against the CharSequence, so styled text matches
     * as well.
     */
    static TextView find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void noticeTabShowsTheBrokersNoticeFile() {
        QLMainActivity main = AppRunner.startToMain();
        ImportantNoticeActivity notice = AppRunner.open(tapHomeMenu(main, "重要通告"));
        WebView web = (WebView) notice.findViewById(R.id.webview);
        // [145,112] register, [145,110] file of broker 31, [145,111] its text, shown from [145,116]
        assertTrue("notice not shown", AppRunner.waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null, 10000));
        String html = shadowOf(web).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("6月合约将于2025年6月25日到期"));
        // A hidden progress bar shows that loading finished, not just that it started.
        assertEquals(View.GONE, notice.findViewById(R.id.pb_notice_bar).getVisibility());
    }

    /** Runs the notice service the load started ([OpenImportantNotice] openNotice=0) until it stored the suspensions. */
    static void storeNotices() {
        // Robolectric leaves services to the test
        Intent started = null;
        // Drains every recorded service start and keeps the last one aimed at
        // ImportantNoticeService; starts of other services are dropped along the way.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            if (ImportantNoticeService.class.getName().equals(i.getComponent().getClassName())) {
                started = i;
            }
        }
        assertNotNull("notice service not started", started);
        // Flags 0 and startId 1; the service stores the notices on its own thread, so the wait
        // below is needed.
        Robolectric.buildService(ImportantNoticeService.class, started).create().startCommand(0, 1);
        // [145,29] pages the notices; the polling thread stores them
        assertTrue("no notices stored", AppRunner.waitFor(() -> !DataSupport.where("tp = ?", "1").find(Notice.class).isEmpty(), 10000));
    }

    /** The rows of a notice tab (0 重要通告, 1 我的期权, 2 全部). */
    static List<String> tabRows(ImportantNoticeActivity notice, int tab) {
        RadioGroup tabs = (RadioGroup) notice.findViewById(R.id.rl_notice_tab);
        ((RadioButton) tabs.getChildAt(tab)).setChecked(true);
        // Checking the button switches the list through the main looper; idling 300 ms of looper
        // time lets posted and delayed updates run before the rows are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        ListView list = (ListView) notice.findViewById(R.id.lv_notice_grid);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add(((ToggleItem) list.getAdapter().getItem(i)).label);
        }
        return rows;
    }

    @After
    public void originalData() {
        ServerData.restore();
    }

    @Test
    public void allTabListsTheSuspensionsTheServiceStored() {
        QLMainActivity main = AppRunner.startToMain();
        storeNotices();
        ImportantNoticeActivity notice = AppRunner.open(tapHomeMenu(main, "重要通告"));
        // Tab 2 is 全部, where the header row comes first and the notice follows it.
        List<String> rows = tabRows(notice, 2);
        assertTrue(rows.toString(), rows.size() >= 2);
        assertEquals(rows.toString(), "停牌提醒:", rows.get(0));
        assertEquals(rows.toString(), "沪深300ETF沽6月4100 今日停牌", rows.get(1));
    }

    @Test
    public void myOptionsListsTheNoticeOfAHolding() {
        // the option account also holds the suspended 沪深300ETF沽6月4100
        ServerData.restartWith(data -> data.getAsJsonArray("accounts").forEach(a -> {
            if (OptionTrading.HOLDER.equals(a.getAsJsonObject().get("account").getAsString())) {
                a.getAsJsonObject().getAsJsonArray("positions").add(new Gson().fromJson(
                        "{market: 19, code: '90005006', side: 'long', qty: 1, available: 1, cost: 0.1}", JsonObject.class));
            }
        }));
        QLMainActivity main = OptionTrading.login(OptionTrading.HOLDER).get();
        storeNotices();
        ((RadioGroup) main.findViewById(R.id.rl_btm)).getChildAt(0).performClick();
        ImportantNoticeActivity notice = AppRunner.open(tapHomeMenu(main, "重要通告"));
        // [146,218] the holdings, [146,252] each one's contract
        assertTrue(AppRunner.waitFor(() -> tabRows(notice, 1).contains("停牌期权:"), 15000));
        assertTrue(tabRows(notice, 1).toString(), tabRows(notice, 1).contains("您持有的 沪深300ETF沽6月4100 今日停牌"));
    }
}
