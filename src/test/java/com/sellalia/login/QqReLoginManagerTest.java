package com.sellalia.login;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonElement;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.main.activity.QLMainActivity;
import com.sellalia.options.OptionTrading;
import com.sellalia.testing.AppRunner;
import com.sellalia.testing.ServerData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** The option trade server closes the connection (restarts): QqReLoginManager logs in again by itself. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h1400dp")
public class QqReLoginManagerTest {

    @Test
    public void closedConnectionLogsInAgainAndTheHomeShowsFreshFunds() {
        ActivityController<QLMainActivity> main = OptionTrading.login(OptionTrading.HOLDER);
        AppRunner.waitFor(() -> false, 3000);
        ServerData.restartWith(data -> {
            for (JsonElement a : data.getAsJsonArray("accounts")) {
                if (OptionTrading.HOLDER.equals(a.getAsJsonObject().get("account").getAsString())) {
                    a.getAsJsonObject().getAsJsonObject("funds").addProperty("available", 123456.0);
                }
            }
        });
        try {
            // the restarted server answers the home's funds query only after a new login
            assertTrue(OptionTrading.text(main.get()), AppRunner.waitFor(() -> OptionTrading.text(main.get()).contains("123456.00"), 30000));
            // the login request with its password is kept in memory for this, never stored
            assertFalse(QlMobileApp.getInstance().spUtils.contains("qqlogin_info"));
        } finally {
            ServerData.restore();
        }
    }
}
