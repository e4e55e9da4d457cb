/*
 * Checks that ImportantRemindActivity lists the ChedanItem list passed under "Remind_Query_List".
 * The intent is written to a Parcel and read back before the screen opens, so the activity gets a
 * freshly unparcelled list rather than the objects the test built.
 */
package com.sellalia.main.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.Parcel;
import android.widget.ListView;

import com.central.zyqqb.R;
import com.sellalia.common.bean.ChedanItem;
import com.sellalia.testing.AppRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/** 重要消息提醒 (nothing in the app starts it): the list its intent carries, sent as Android sends it. */
@RunWith(RobolectricTestRunner.class)
public class ImportantRemindActivityTest {

    @Test
    public void showsTheListItsIntentCarries() {
        QLMainActivity main = AppRunner.startToMain();
        ChedanItem item = new ChedanItem();
        item.name = "50ETF购6月2700";
        item.detail = "今日到期，请及时处理持仓";
        ArrayList<ChedanItem> reminds = new ArrayList<>();
        reminds.add(item);
        Intent intent = new Intent(main, ImportantRemindActivity.class).putExtra("Remind_Query_List", reminds);
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        // Rewinds to the start; without this, createFromParcel would begin reading after the
        // written data.
        parcel.setDataPosition(0);
        ImportantRemindActivity remind = AppRunner.open(Intent.CREATOR.createFromParcel(parcel));

        ListView list = (ListView) remind.findViewById(R.id.lst_remind);
        assertEquals(1, list.getAdapter().getCount());
        // screenText joins the row's texts, each one followed by a newline.
        assertEquals("50ETF购6月2700\n今日到期，请及时处理持仓\n", AppRunner.screenText(list.getAdapter().getView(0, null, list)));
    }
}
