/*
 * Builds a CustomDialog with only a title, a message and a positive button. It runs on a plain
 * Activity under a bare Application, so none of the app's own start-up runs. The test checks that
 * the texts land in their views and that the unset negative button and its divider are GONE. It
 * also checks that clicking the positive button reaches the listener with BUTTON_POSITIVE.
 */
package com.sellalia.common.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.central.zyqqb.R;
import com.sellalia.testing.AppRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CustomDialogTest {

    @Test
    public void builderFillsLayoutAndWiresOnlyGivenButtons() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A one-element array lets the anonymous listener write the which value back to the test
        // method.
        final int[] clicked = {-1};
        CustomDialog dialog = new CustomDialog.CustomDialogBuilder(activity)
                .setTitle("提示")
                .setMessage("确认下单？")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        clicked[0] = which;
                    }
                })
                .create();
        dialog.show();

        assertEquals("提示", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        assertEquals("确认下单？", ((TextView) dialog.findViewById(R.id.message)).getText().toString());
        assertEquals(View.GONE, dialog.findViewById(R.id.negativeButton).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.divider_line).getVisibility());
        // performClick returns true only when a click listener is attached, so the assertion also
        // proves the positive button was wired.
        assertTrue(AppRunner.shown(dialog.findViewById(R.id.positiveButton)).performClick());
        assertEquals(DialogInterface.BUTTON_POSITIVE, clicked[0]);
    }
}
