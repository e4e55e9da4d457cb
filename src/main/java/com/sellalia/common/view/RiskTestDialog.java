/*
 * Shows a risk-test prompt as a framework DialogFragment. The prompt text is passed in the
 * "item_content" argument by newInstance, and the dialog reports the user's choice to a listener
 * set afterwards. Neither button dismisses the dialog, so the listener must close it.
 */
package com.sellalia.common.view;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.central.zyqqb.R;

/**
 * 功能介绍 风险测评提示框
 */

public class RiskTestDialog extends DialogFragment implements View.OnClickListener {

    public interface OnRiskTestListener {
        public void onConfirm();

        public void onCancel();
    }

    @Override
    public void onClick(View v) {
        // Only the ok view calls onConfirm. Any other registered view, here the cancel text, calls
        // onCancel.
        switch (v.getId()) {
            case R.id.tv_ok:
                if (null != listener) {
                    listener.onConfirm();
                }
                break;
            default:
                if (null != listener) {
                    listener.onCancel();
                }
                break;
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            // The title feature has to be requested before content is added, so it is done first;
            // a failure is only printed.
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        View view = inflater.inflate(R.layout.ql_dialog_risk_test, container, false);
        TextView contentTxt = (TextView) view.findViewById(R.id.tv_content);
        // Relies on the arguments bundle from newInstance; a dialog built another way has no
        // arguments here.
        contentTxt.setText(getArguments().getString("item_content"));
        TextView cancelTxt = (TextView) view.findViewById(R.id.tv_cancel);
        cancelTxt.setOnClickListener(this);
        TextView confirmTxt = (TextView) view.findViewById(R.id.tv_ok);
        confirmTxt.setOnClickListener(this);
        return view;
    }


    public static RiskTestDialog newInstance(String itemContent) {
        RiskTestDialog dialogFragment = new RiskTestDialog();
        Bundle bundle = new Bundle();
        bundle.putString("item_content", itemContent);
        dialogFragment.setArguments(bundle);
        return dialogFragment;
    }

    public RiskTestDialog.OnRiskTestListener listener;

    public void setOnRiskTestListener(RiskTestDialog.OnRiskTestListener listener) {
        this.listener = listener;
    }
}
