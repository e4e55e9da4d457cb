/*
 * Robolectric test that starts OptionsDetailActivity directly with two parallel string lists in
 * its intent, then checks that the list view draws one row per label and pairs each label with the
 * value at the same index.
 */
package com.sellalia.options.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;

import com.central.zyqqb.R;
import com.sellalia.main.activity.QLMainActivity;
import com.sellalia.testing.AppRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

/** 详情 (OptionsDetailActivity): the label/value pairs it is given, one row each (nothing in the app starts it). */
@RunWith(RobolectricTestRunner.class)
public class OptionsDetailActivityTest {

    @Test
    public void listsTheGivenRows() {
        // The main activity is started first only to serve as the context of the explicit intent.
        QLMainActivity main = AppRunner.startToMain();
        Intent intent = new Intent(main, OptionsDetailActivity.class);
        intent.putStringArrayListExtra("options_detail_label", new ArrayList<>(Arrays.asList("合约名称", "委托数量")));
        // The second value is null, so the row for 委托数量 must show only its label and no value
        // line.
        intent.putStringArrayListExtra("options_detail_value", new ArrayList<>(Arrays.asList("50ETF购6月2800", null)));
        OptionsDetailActivity detail = AppRunner.open(intent);
        ListView list = detail.findViewById(R.id.listview);
        assertEquals(2, list.getAdapter().getCount());
        // Each row's text is compared as screenText renders it: the label, then the value, each on
        // its own line.
        assertEquals("合约名称\n50ETF购6月2800\n", AppRunner.screenText(list.getAdapter().getView(0, null, list)));
        assertEquals("委托数量\n", AppRunner.screenText(list.getAdapter().getView(1, null, list)));
    }
}
