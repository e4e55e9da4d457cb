/*
 * Collects one text field from each row of a result set into a newline-separated message and opens
 * DialogActivity to show it. Nothing happens when the set has no rows. One eagerly created
 * instance is shared through getInstance.
 */
package com.sellalia.common.view;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import app.dataset.RecordSet;
import com.sellalia.options.activity.DialogActivity;
import com.sellalia.utils.LogUtil;

public class RiskTipHelper {

    private static final RiskTipHelper instance = new RiskTipHelper();

    private static final String TAG = RiskTipHelper.class.getSimpleName();

    private RiskTipHelper() {
    }

    public static RiskTipHelper getInstance() {
        return instance;
    }

    public void showRiskTip(Activity activity, RecordSet result) {
        try {
            int count = result.getRowCount();
            String msg = "";
            for (int i = 0; i < count; i++) {
                result.moveTo(i);
                // Column 24 of each row is appended with a trailing newline, so any row at all
                // makes msg non-empty, even when its field is empty.
                String errorInfo = result.getString(24);
                msg = msg + errorInfo+"\n";
            }
            if (TextUtils.isEmpty(msg)) return;
            Intent intent = new Intent(activity, DialogActivity.class);
            intent.putExtra("message", msg);
            activity.startActivity(intent);
        } catch (Exception e) {
            // Any failure, including a null result, ends here, so the caller gets no exception and
            // no dialog.
            e.printStackTrace();
            LogUtil.logVerboseWithTag(TAG, "showRiskTip: " + e.getLocalizedMessage());
        }
    }
}
