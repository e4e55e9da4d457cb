/*
 * Adds a notice under "messages" in the server data, starts the app and checks the dialog that the
 * main screen opens. Pressing OK must close it and leave notificationMsg empty. The @After restore
 * returns the server data for later tests.
 */
package com.sellalia.main.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import com.central.zyqqb.R;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.testing.AppRunner;
import com.sellalia.testing.ServerData;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** A notice in the quote login reply (field 38) is shown once when the main screen opens. */
@RunWith(RobolectricTestRunner.class)
public class StartupNoticeTest {

    @After
    public void originalData() {
        ServerData.restore();
    }

    @Test
    public void brokerNoticeShownOnTheMainScreen() {
        ServerData.restartWith(data -> data.getAsJsonObject("messages").addProperty("notice", "今日系统升级，20:00后暂停服务。"));
        AppRunner.startToMain();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("远山公告", ((TextView) dialog.findViewById(R.id.tv_toast_title)).getText().toString());
        assertEquals("今日系统升级，20:00后暂停服务。", ((TextView) dialog.findViewById(R.id.tv_toast_message)).getText().toString());
        dialog.findViewById(R.id.btn_toast_ok).performClick();
        assertTrue(!dialog.isShowing());
        // An emptied message means that the next time the main screen opens, it has nothing left
        // to show.
        assertEquals("", QlMobileApp.getInstance().notificationMsg);
    }
}
