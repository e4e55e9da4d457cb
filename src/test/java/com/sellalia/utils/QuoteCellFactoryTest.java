/*
 * Builds quote cells for one StockData and checks each cell's label text and its colour value.
 */
package com.sellalia.utils;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;
import android.util.SparseArray;

import com.central.zyqqb.R;
import com.sellalia.common.bean.PriceCell;
import com.sellalia.common.bean.StockData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class QuoteCellFactoryTest {

    /** Prices are ints scaled by 10^decimals and coloured against the previous close. */
    @Test
    public void pricesAreScaledAndColouredAgainstPreviousClose() {
        Context context = RuntimeEnvironment.getApplication();
        StockData stock = new StockData();
        stock.market = 1;
        stock.decimals = 3;
        stock.preClose = 2500;
        stock.lastPrice = 2550;
        stock.lowPrice = 2480;
        stock.change = 50;

        // The list names the cell keys asked for, and the returned SparseArray is read back by the
        // same keys 4, 5 and 17.
        SparseArray<PriceCell> cells = QuoteCellFactory.createQuoteCells(context, stock, Arrays.asList(4, 5, 17));

        int up = context.getResources().getColor(R.color.ql_price_up);
        int down = context.getResources().getColor(R.color.ql_price_down);
        // With decimals 3, lastPrice 2550 shows as 2550 / 10^3 = 2.550 and is above preClose 2500,
        // so it takes the up colour. lowPrice 2480 shows as 2.480, below 2500, so it takes the
        // down colour. change 50 shows as +0.050 in the up colour.
        assertEquals("2.550", cells.get(5).label);
        assertEquals(up, cells.get(5).value);
        assertEquals("2.480", cells.get(4).label);
        assertEquals(down, cells.get(4).value);
        assertEquals("+0.050", cells.get(17).label);
        assertEquals(up, cells.get(17).value);
    }
}
