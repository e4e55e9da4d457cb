/*
 * Shows a title-less dialog with up to two text inputs and reports their trimmed values through
 * BankInputListener. Callers set the title and hints before the dialog is first shown, because
 * onCreate reads those fields once to fill the title and hints, and an empty hint hides its input
 * and divider. Confirm rejects a visible empty input by toasting its hint and keeping the dialog
 * open; otherwise it passes both values to the listener and dismisses. Cancel only dismisses.
 */
package com.sellalia.common.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.central.zyqqb.R;

public class BankInputDialog extends Dialog implements View.OnClickListener {

    private Context context;
    private TextView titleView;
    private EditText bankEdit;
    private EditText qsEdit;
    private Button confirmButton;
    private Button cancelButton;
    private View bankDivider;
    private View qsDivider;

    private String title;
    private String bankHint;
    private String qsHint;
    private String bankValue;
    private String qsValue;

    private BankInputListener listener;

    public BankInputDialog(Context context) {
        super(context);
        // The window feature is requested here so it comes before setContentView in onCreate,
        // since window features must be set before any content is added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.context = context;
    }

    /**
     * Must run after setContentView, because findViewById searches the inflated layout.
     */
    private void initViews() {
        titleView = findViewById(R.id.tv_title);
        bankEdit = findViewById(R.id.et_yh);
        qsEdit = findViewById(R.id.et_qs);
        bankDivider = findViewById(R.id.divider_yh);
        qsDivider = findViewById(R.id.divider_qs);
        confirmButton = findViewById(R.id.btn_confirm);
        confirmButton.setOnClickListener(this);
        cancelButton = findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_cancel:
                dismiss();
                break;
            case R.id.btn_confirm:
                // Both inputs are read on every confirm, including an input hidden because its
                // hint was empty.
                bankValue = bankEdit.getText().toString().trim();
                qsValue = qsEdit.getText().toString().trim();

                // A hidden input is not checked, so its empty string can still reach the listener,
                // and the hint text doubles as the error message.
                if (bankEdit.getVisibility() == View.VISIBLE && TextUtils.isEmpty(bankValue)) {
                    Toast.makeText(context, bankHint, Toast.LENGTH_SHORT).show();
                    return;
                }

                if (qsEdit.getVisibility() == View.VISIBLE && TextUtils.isEmpty(qsValue)) {
                    Toast.makeText(context, qsHint, Toast.LENGTH_SHORT).show();
                    return;
                }

                listener.onConfirm(bankValue, qsValue);
                dismiss();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ql_dialog_bankinput);
        initViews();
        titleView.setText(title);
        if (TextUtils.isEmpty(title)) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setVisibility(View.VISIBLE);
        }

        // A null or empty hint removes the input and its divider with GONE, so neither takes space
        // in the layout.
        if (!TextUtils.isEmpty(bankHint)) {
            bankEdit.setHint(bankHint);
        } else {
            bankEdit.setVisibility(View.GONE);
            bankDivider.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(qsHint)) {
            qsEdit.setHint(qsHint);
        } else {
            qsEdit.setVisibility(View.GONE);
            qsDivider.setVisibility(View.GONE);
        }
    }

    /**
     * Only stores the title; onCreate applies it and hides the title view when it is null or
     * empty.
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * The hints decide which inputs are shown, and the listener given here is the one confirm
     * calls.
     */
    public void setHints(String bankHint, String qsHint, BankInputListener listener) {
        this.bankHint = bankHint;
        this.qsHint = qsHint;
        this.listener = listener;
    }

    public interface BankInputListener {
        void onConfirm(String bankValue, String qsValue);
    }
}
