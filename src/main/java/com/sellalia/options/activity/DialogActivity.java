/*
 * Shows the message extra in a titled dialog and ties the screen's lifetime to that dialog. Any
 * dismissal, from the OK button or from back, finishes the activity, and onDestroy tears the
 * dialog down if it is still up.
 */
package com.sellalia.options.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * 风险提示: shows the "message" extra (one line per tip, built by RiskTipHelper) in a dialog;
 * closing the dialog closes the screen.
 */
public class DialogActivity extends Activity {

    private AlertDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra is shown as an empty body rather than as null.
        String message = getIntent().getStringExtra("message");
        dialog = new AlertDialog.Builder(this)
                .setTitle("风险提示")
                .setMessage(message == null ? "" : message)
                .setPositiveButton("确定", null)
                .create();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                finish();
            }
        });
        dialog.show();
    }

    @Override
    protected void onDestroy() {
        if (dialog != null && dialog.isShowing()) {
            // Clearing the listener first stops this dismissal from calling finish again while the
            // activity is already being destroyed.
            dialog.setOnDismissListener(null);
            dialog.dismiss();
        }
        super.onDestroy();
    }
}
