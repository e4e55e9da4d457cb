package com.sellalia.login;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.central.zyqqb.R;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.main.activity.QLMainActivity;
import com.sellalia.stock.activity.StockOpenActivity;
import com.sellalia.testing.AppRunner;
import com.sellalia.testing.StockLogin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.server.StandInServer;

/** A dropped stock trade connection is reconnected and logged in again by GpReLoginManager. */
@RunWith(RobolectricTestRunner.class)
public class GpReLoginManagerTest {

    @Test
    public void droppedConnectionLogsInAgain() {
        QLMainActivity main = StockLogin.toStockHome();
        QlMobileApp app = QlMobileApp.getInstance();

        Object dropped = app.mTradegpNet.connection;
        AppRunner.server().resetConnections(StandInServer.STOCK_TRADE_PORT);
        assertTrue(AppRunner.waitFor(() -> {
            StockLogin.run(100);
            return app.mTradegpNet.connection != dropped && app.mTradegpNet.isConnected();
        }, 10000));
        StockLogin.run(1500);

        // the new connection answers account requests only after logging in again
        AppRunner.shown(main.findViewById(R.id.tv_position)).performClick();
        StockOpenActivity open = StockLogin.follow(main);
        StockLogin.run(1000);
        String rows = StockLogin.rows((ListView) open.findViewById(R.id.lv_stock_grid));
        assertTrue(rows + StockLogin.dialogText(), rows.contains("贵州茅台|600519"));
        // the login request with its password is kept in memory for this, never stored
        assertFalse(app.spUtils.contains("gplogin_info"));
    }
}
