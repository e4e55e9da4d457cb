/*
 * Opens AuthCodeActivity over the main screen, enters a phone number and asks for a code, then
 * reads the expected code from the activity by reflection and types a different one. The test
 * checks that the wrong code is refused with a toast, the screen stays open and no phone number is
 * saved.
 */
package com.sellalia.main.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;

import com.central.zyqqb.R;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.testing.AppRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** 手机号码激活 (started by its intent; [SmsSwitch] is off): the code is asked for, a wrong one refused. */
@RunWith(RobolectricTestRunner.class)
public class AuthCodeActivityTest {

    @Test
    public void asksForACodeAndRefusesAWrongOne() throws Exception {
        QLMainActivity main = AppRunner.startToMain();
        AuthCodeActivity auth = AppRunner.open(new Intent(main, AuthCodeActivity.class));
        Button getCode = (Button) auth.findViewById(R.id.btn_getVerCode);
        assertEquals("获取验证码", getCode.getText().toString());
        ((EditText) auth.findViewById(R.id.et_phone)).setText("13900001111");
        AppRunner.shown(getCode).performClick();
        // [146,0] on the option trade stand-in, then [146,253] texts the code
        java.lang.reflect.Field expected = AuthCodeActivity.class.getDeclaredField("expectedSmsCode");
        expected.setAccessible(true);
        // The field holds a six-character code once the reply arrives, and the button has switched
        // to a countdown in seconds.
        assertTrue("no code sent", AppRunner.waitFor(() -> get(expected, auth).length() == 6, 15000));
        assertTrue(getCode.getText().toString().endsWith("秒"));

        // Changing the first digit makes the typed code differ: an expected 123456 gives 200000,
        // and 654321 gives 100000.
        String wrong = get(expected, auth).startsWith("1") ? "200000" : "100000";
        ((EditText) auth.findViewById(R.id.et_smsCode)).setText(wrong);
        AppRunner.shown(ImportantNoticeActivityTest.find(auth.getWindow().getDecorView(), "确定")).performClick();
        assertEquals("您输入短信验证码有误", ShadowToast.getTextOfLatestToast());
        assertFalse(auth.isFinishing());
        // The phone preference is still empty, so a refused code saves no number.
        assertEquals("", QlMobileApp.getInstance().spUtils.getString("phone"));
    }

    /**
     * Wraps the checked exception of Field.get so the lambda passed to waitFor can call it.
     */
    private static String get(java.lang.reflect.Field field, Object owner) {
        try {
            return (String) field.get(owner);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }
}
