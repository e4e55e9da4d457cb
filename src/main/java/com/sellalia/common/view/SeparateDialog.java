/*
 * Asks the user to confirm separating a combined position and lets them choose how many units to
 * separate. newInstance stores the OrderInfo in a static field, which onCreateView reads through
 * initViews to fill the texts. The margin text shows price times the typed quantity and is
 * recomputed on each edit. On confirm, the quantity is checked against the available count, and a
 * new OrderInfo with that quantity and the copied position fields is passed to the listener before
 * the dialog is dismissed.
 */
package com.sellalia.common.view;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.central.zyqqb.R;
import com.sellalia.common.bean.OrderInfo;
import com.sellalia.utils.DecimalUtils;

import java.math.BigDecimal;
import java.util.regex.Pattern;

/**
 * 功能介绍 解除组合确认框
 */

public class SeparateDialog extends DialogFragment implements View.OnClickListener {

    private TextView titleText;
    private TextView codeText;
    private TextView nameText;
    private TextView comboIdText;
    private TextView availableNumText;
    private EditText quantityEdit;
    private TextView entrustNumText;
    private TextView marginText ;


    private OnSeparateConfirmListener listener;
    private View rootView;
    private int quantity;
    /**
     * Static and so shared by all instances. It must be set through newInstance before the dialog
     * is created, because initViews reads it without a null check.
     */
    private static OrderInfo info;

    /**
     * For example, "12" and "12." match, but ".5", "-1" and "" do not.
     */
    private boolean isValidNumber(String number) {
        // Digits with an optional decimal point.
        Pattern pattern = Pattern.compile("^[0-9]+(\\.[0-9]*)?$");
        return pattern.matcher(number).matches();
    }


    private void initViews() {
        marginText = (TextView) rootView.findViewById(R.id.tv_bzjsq);
        titleText = (TextView) rootView.findViewById(R.id.tv_title);
        codeText = (TextView) rootView.findViewById(R.id.tv_cldm);
        nameText = (TextView) rootView.findViewById(R.id.tv_clmc);
        comboIdText = (TextView) rootView.findViewById(R.id.tv_comboid);
        availableNumText = (TextView) rootView.findViewById(R.id.tv_kbnum);
        quantityEdit = (EditText) rootView.findViewById(R.id.et_wtnum);
        entrustNumText = (TextView) rootView.findViewById(R.id.tv_hynum);
        // The starting margin is price times the full available quantity, formatted with 2
        // decimals by DecimalUtils.
        marginText.setText(DecimalUtils.multiplyFormatted(info.price, String.valueOf(info.quantity), 2));

        LinearLayout lineLayout = (LinearLayout) rootView.findViewById(R.id.line_bzjsq);//解除保证金所需

        quantityEdit.setText(info.quantity + "");
        availableNumText.setText(info.quantity + "");
        comboIdText.setText(info.leg1Name);
        nameText.setText(info.name);
        codeText.setText(info.combType);
        titleText.setText("解除组合");
        titleText.setTextColor(getResources().getColorStateList(R.color.ql_price_down));
        entrustNumText.setText(String.valueOf(info.legCount));
        // Puts the cursor at the end of the prefilled quantity.
        quantityEdit.setSelection(quantityEdit.getText().toString().trim().length());
        // The watcher is added after the prefill, so the setText above does not recompute the
        // margin.
        quantityEdit.addTextChangedListener(watcher);
        rootView.findViewById(R.id.btn_cancel).setOnClickListener(this);
        rootView.findViewById(R.id.btn_confirm).setOnClickListener(this);

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel:
                this.dismiss();
                break;
            case R.id.btn_confirm:
                if (listener != null) {
                    // Text that fails the pattern skips the callback but still dismisses the
                    // dialog below.
                    boolean validNumber = isValidNumber(quantityEdit.getText().toString());
                    if (validNumber) {
                        BigDecimal requested = new BigDecimal(quantityEdit.getText().toString());
                        BigDecimal available = new BigDecimal(info.quantity + "");
                        // A request above the available quantity shows a toast and returns before
                        // the dismiss, so the dialog stays open for correction.
                        if (available.compareTo(requested) < 0) {
                            Toast.makeText(getContext(), "委托数量大于可报数量!", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // Decimal input is truncated: "3.7" becomes 3.
                        quantity = new Double(quantityEdit.getText().toString()).intValue();
                        // Builds a new OrderInfo rather than changing the shared static one,
                        // copying the position fields and setting the chosen quantity.
                        OrderInfo orderInfo = new OrderInfo();
                        orderInfo.quantity = String.valueOf(quantity);
                        orderInfo.market = info.market;
                        orderInfo.combType = info.combType;
                        orderInfo.name = info.name;
                        orderInfo.leg1Name = info.leg1Name;
                        orderInfo.leg1Code = info.leg1Code;
                        orderInfo.leg1Side = info.leg1Side;
                        orderInfo.leg2Code = info.leg2Code;
                        orderInfo.leg2Side = info.leg2Side;

                        orderInfo.coveredFlag = info.coveredFlag;
                        orderInfo.execOrderNo = info.execOrderNo;

                        listener.onSeparateConfirm(orderInfo);
                    }
                }
                // Reached on success and whenever there is no listener or the text is invalid.
                this.dismiss();
                break;
        }
    }

    private TextWatcher watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            String text = s.toString();
            // An emptied field counts as 0, so the margin shows price times zero. Text that fails
            // the pattern leaves the last margin showing.
            text = TextUtils.isEmpty(text) ? "0" : text;
            if (isValidNumber(text)) {
                marginText.setText(DecimalUtils.multiplyFormatted(info.price, text, 2));
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        rootView = inflater.inflate(R.layout.ql_dialog_separate, container, false);
        initViews();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the shared order so it is not held after the dialog is gone, unless the
        // activity is being recreated and the dialog with it.
        if (getActivity() == null || !getActivity().isChangingConfigurations()) {
            // Not cleared during a configuration change, so the recreated dialog's initViews still
            // finds the order.
            info = null;
        }
    }

    public static SeparateDialog newInstance(OrderInfo info) {
        SeparateDialog fragment = new SeparateDialog();
        SeparateDialog.info = info;
        return fragment;
    }


    public void setListener(OnSeparateConfirmListener listener) {
        this.listener = listener;
    }


    public interface OnSeparateConfirmListener {
        public void onSeparateConfirm(OrderInfo order);
    }
}
