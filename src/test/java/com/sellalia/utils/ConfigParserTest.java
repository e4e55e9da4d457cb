/*
 * Checks that ConfigParser reads a trade.cfg from the app's private files the same way with CRLF
 * or LF line ends, finding values by section and key. load writes the text and has a new parser
 * read it through loadFromFile. The tests read an int, and a string whose commas and colon stay
 * whole.
 */
package com.sellalia.utils;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ConfigParserTest {

    @Test
    public void crlfFileIsReadBySectionAndKey() throws Exception {
        ConfigParser parser = load("[login]\r\nqsdm=34\r\n[tra_首页]\r\ncn=1\r\nc1=总资产,x,1001:2\r\n");

        assertEquals(34, parser.readInt("login", "qsdm", 0));
        // c1 sits under [tra_首页], so asking for it under login must give the default -1.
        assertEquals("c1 belongs to another section", -1, parser.getInt("login", "c1", -1));
        assertEquals("总资产,x,1001:2", parser.readString("tra_首页", "c1", ""));
    }

    @Test
    public void lfFileIsReadBySectionAndKey() throws Exception {
        ConfigParser parser = load("[login]\nqsdm=34\n[tra_首页]\nc1=总资产,x,1001:2\n");

        assertEquals(34, parser.readInt("login", "qsdm", 0));
        assertEquals("总资产,x,1001:2", parser.readString("tra_首页", "c1", ""));
    }

    /** A ConfigParser that has read text from the app's trade.cfg file, as the app loads it. */
    private static ConfigParser load(String text) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // MODE_PRIVATE replaces the file, so each test's text overwrites whatever an earlier load
        // wrote.
        FileOutputStream out = context.openFileOutput("trade.cfg", Context.MODE_PRIVATE);
        out.write(text.getBytes("UTF-8"));
        out.close();

        ConfigParser parser = new ConfigParser();
        parser.loadFromFile(context, "trade.cfg");
        return parser;
    }
}
