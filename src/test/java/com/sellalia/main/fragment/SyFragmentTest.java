/*
 * Starts the app at its main screen, taps the first page of the banner pager, and checks that the
 * tap starts the explanation screen. That screen must then show a fixed title and load the first
 * banner's page into its web view.
 */
package com.sellalia.main.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;
import android.widget.TextView;

import com.central.zyqqb.R;
import com.sellalia.main.activity.ExplainActivity;
import com.sellalia.main.activity.QLMainActivity;
import com.sellalia.testing.AppRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** 首页: a banner (trade_server.ini [opt_首页图片]) opens its page. */
@RunWith(RobolectricTestRunner.class)
public class SyFragmentTest {

    @Test
    public void bannerOpensItsPage() {
        QLMainActivity main = AppRunner.startToMain();
        ViewPager banners = (ViewPager) main.findViewById(R.id.view_video).findViewById(R.id.viewPager);
        AppRunner.shown(banners.getChildAt(0)).performClick();
        // getNextStartedActivity takes the recorded intent off Robolectric's queue without
        // launching anything; null means the tap started no screen, which the next assertion
        // reports.
        Intent open = shadowOf(main).getNextStartedActivity();
        assertNotNull("banner opened nothing", open);
        assertEquals(ExplainActivity.class.getName(), open.getComponent().getClassName());
        // Robolectric only records the start, so the explanation screen is built from that intent
        // by hand before its title and web view can be read.
        ExplainActivity page = AppRunner.open(open);
        assertEquals("投资者教育", ((TextView) page.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("https://news.broker.example/banner/1.html",
                shadowOf((WebView) page.findViewById(R.id.ql_webview)).getLastLoadedUrl());
    }
}
