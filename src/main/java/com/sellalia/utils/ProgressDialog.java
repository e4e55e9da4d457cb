/*
 * Untitled dialog showing a scrollable text message fixed at construction.
 */
package com.sellalia.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.Window;
import android.widget.TextView;

import com.central.zyqqb.R;

public class ProgressDialog extends Dialog {
    private TextView messageView;
    private String message;

    public ProgressDialog(Context context, String message) {
        super(context, R.style.MyDialogStyle);
        // Title removal must be requested before content is set, which happens later in onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.message = message;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ql_progressdialog);
        messageView = (TextView) findViewById(R.id.tv_progress_message);
        // Scrolling movement lets a long message scroll inside the text view instead of being cut
        // off.
        messageView.setMovementMethod(ScrollingMovementMethod.getInstance());
        messageView.setText(message);
    }

    @Override
    protected void onStop() {
    }
}
