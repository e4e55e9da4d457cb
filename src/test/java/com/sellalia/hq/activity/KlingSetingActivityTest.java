/*
 * Opens the K-line settings screen directly by intent once the main screen has started, and checks
 * that it shows the stored defaults: the third radio button, the main switch off, the day period
 * and its moving-average switches. It then picks another radio button, leaves, and reopens a new
 * instance, which must show that choice checked.
 */
package com.sellalia.hq.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.central.zyqqb.R;
import com.sellalia.common.view.SwitchView;
import com.sellalia.main.activity.QLMainActivity;
import com.sellalia.testing.AppRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** K-line settings (nothing in the app starts the screen): it opens on the defaults the launcher saved and keeps a radio choice. */
@RunWith(RobolectricTestRunner.class)
public class KlingSetingActivityTest {

    @Test
    public void opensOnTheSavedDefaults() {
        QLMainActivity main = AppRunner.startToMain();
        KlingSetingActivity settings = AppRunner.open(new Intent(main, KlingSetingActivity.class));
        // The checked id is read from the group, so this button must be the group's single checked
        // one.
        assertEquals(R.id.radiobtn_3, ((RadioGroup) settings.findViewById(R.id.radiogroup)).getCheckedRadioButtonId());
        assertFalse(((SwitchView) settings.findViewById(R.id.switchButton)).isOpened());
        assertEquals("日线", ((TextView) settings.findViewById(R.id.tv_klineterm)).getText().toString());
        // the day line's moving averages 5, 10 and 20
        assertTrue(((SwitchView) settings.findViewById(R.id.switchButton20)).isOpened());
        assertFalse(((SwitchView) settings.findViewById(R.id.switchButton42)).isOpened());

        // a radio choice is saved, and checked when the screen opens again
        AppRunner.shown(settings.findViewById(R.id.radiobtn_1)).performClick();
        // The group reports the new choice at once, before the screen is left.
        assertEquals(R.id.radiobtn_1, ((RadioGroup) settings.findViewById(R.id.radiogroup)).getCheckedRadioButtonId());
        AppRunner.shown(settings.findViewById(R.id.tv_back)).performClick();
        assertTrue(settings.isFinishing());
        // A fresh activity from a new intent, so the check can only come from saved state, not
        // from the finished instance.
        KlingSetingActivity again = AppRunner.open(new Intent(main, KlingSetingActivity.class));
        assertEquals(R.id.radiobtn_1, ((RadioGroup) again.findViewById(R.id.radiogroup)).getCheckedRadioButtonId());
        // Both the group and the button itself must agree on the restored choice.
        assertTrue(((RadioButton) again.findViewById(R.id.radiobtn_1)).isChecked());
    }
}
