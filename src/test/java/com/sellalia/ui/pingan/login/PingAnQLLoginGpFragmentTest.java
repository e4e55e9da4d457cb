/*
 * Runs the stock login end to end from the trade tab. One test logs in with the known account and
 * checks the stock home's welcome and account texts. The other submits a wrong password and waits
 * for the server's error in the latest dialog, with isGpLogin staying false. The @After step
 * closes the trade sessions between tests.
 */
package com.sellalia.ui.pingan.login;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sellalia.common.app.QlMobileApp;
import com.sellalia.main.activity.QLMainActivity;
import com.sellalia.testing.AppRunner;
import com.sellalia.testing.StockLogin;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Stock login from the trade tab (QLLoginForAllActivity, 股票交易登录). */
@RunWith(RobolectricTestRunner.class)
public class PingAnQLLoginGpFragmentTest {

    @After
    public void closeConnections() {
        AppRunner.closeConnections();
    }

    @Test
    public void loginFromTradeTabOpensStockHome() {
        QLMainActivity main = StockLogin.toStockHome();

        assertTrue(QlMobileApp.getInstance().isGpLogin);
        String home = AppRunner.screenText(main.getWindow().getDecorView());
        assertTrue(home, home.contains("欢迎您,股票测试"));
        assertTrue(home, home.contains("账号:" + StockLogin.ACCOUNT));
    }

    @Test
    public void wrongPasswordShowsTheServersText() {
        QLMainActivity main = StockLogin.start();
        // submit still fills the captcha the form drew, so only the password makes this login
        // fail.
        StockLogin.submit(main, StockLogin.ACCOUNT, "999999");

        assertTrue(StockLogin.dialogText(), AppRunner.waitFor(() -> StockLogin.dialogText().contains("资金账号或交易密码错误"), 10000));
        assertFalse(QlMobileApp.getInstance().isGpLogin);
    }
}
