/*
 * Confirmation dialog for a combination order. newInstance stores the Combination in a static
 * field, and onCreateView inflates the layout and fills it from that data through bindViews.
 * Editing the quantity recomputes two margin figures from the typed amount. Confirm checks the
 * quantity against createNumber, hands the whole-number quantity to the OderConfirmListener and
 * dismisses. newInstance must run before the dialog is shown, and setConfirmListener must run
 * before confirm is pressed, or the order callback is skipped.
 */
package com.sellalia.common.view;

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
import com.sellalia.common.bean.Combination;
import com.sellalia.utils.DecimalUtils;

import java.math.BigDecimal;
import java.util.regex.Pattern;

/**
 * 自定义Dialog, 委托确认
 */
public class GroupDepositDialog extends DialogFragment implements View.OnClickListener {

    private View rootView;
    private TextView titleView;
    private TextView securityNameView;
    private TextView clearingNameView;
    private TextView exchangeCodeView;
    private TextView clearingCodeView;
    private TextView typeView;
    private TextView availableView;
    private TextView marginSqView;
    private TextView marginSfView;
    private TextView contractNumView;
    private EditText quantityEdit;

    /**
     * Holds the last quantity passed to the listener; it is set only on a confirm that passes the
     * checks.
     */
    private int orderQuantity;
    private OderConfirmListener confirmListener;
    private LinearLayout marginSqLine;
    private LinearLayout marginSfLine;

    /**
     * Static, so newInstance passes the data to the dialog; it is cleared in onDestroy unless the
     * activity is being recreated, so views built after that would get a NullPointerException.
     */
    private static Combination depositInfo;

    /**
     * Only afterTextChanged does any work, recomputing both margins on each edit.
     */
    private TextWatcher amountWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            String modifyNum = s.toString();
            // An empty field counts as 0, so clearing the quantity recomputes both margins from 0
            // instead of leaving the old values.
            if (TextUtils.isEmpty(modifyNum)) {
                modifyNum = "0";
            }
            if (isValidNumber(modifyNum)) {
                // Each margin is the matching price multiplied by the typed quantity, using scale
                // 2.
                marginSqView.setText(DecimalUtils.multiplyFormatted(depositInfo.marketPrice,
                        modifyNum, 2));
                marginSfView.setText(DecimalUtils.multiplyFormatted(depositInfo.upPrice,
                        modifyNum, 2));
            }
        }
    };


    //验证数字格式
    private boolean isValidNumber(String num) {
        // Digits with an optional decimal point; text that fails the check leaves the
        // margin fields as they were.
        Pattern pattern = Pattern.compile("^[0-9]+(\\.[0-9]*)?$");
        // For example, "3" and "3." pass, while ".5", "-1", " 3" and "1e3" fail.
        return pattern.matcher(num).matches();
    }


    /**
     * Reads depositInfo throughout, so it depends on newInstance having set the static field. The
     * watcher is attached last, after the quantity is prefilled, so prefilling does not trigger
     * it.
     */
    private void bindViews() {
        titleView = (TextView) rootView.findViewById(R.id.tv_title);
        clearingCodeView = (TextView) rootView.findViewById(R.id.tv_cldm);

        clearingNameView = (TextView) rootView.findViewById(R.id.tv_clmc);
        securityNameView = (TextView) rootView.findViewById(R.id.tv_zqmc);
        exchangeCodeView = (TextView) rootView.findViewById(R.id.tv_hydm);
        typeView = (TextView) rootView.findViewById(R.id.tv_type);
        availableView = (TextView) rootView.findViewById(R.id.tv_kbnum);
        quantityEdit = (EditText) rootView.findViewById(R.id.et_wtnum);
        marginSqView = (TextView) rootView.findViewById(R.id.tv_bzjsq);
        marginSfView = (TextView) rootView.findViewById(R.id.tv_bzjsf);
        contractNumView = (TextView) rootView.findViewById(R.id.tv_hynum);
        marginSqLine = (LinearLayout) rootView.findViewById(R.id.line_bzjsq);
        marginSfLine = (LinearLayout) rootView.findViewById(R.id.line_bzjsf);

        // The initial margins use createNumber, the same value prefilled as the quantity below.
        marginSqView.setText(DecimalUtils.multiplyFormatted(depositInfo.marketPrice, depositInfo.createNumber, 2));
        marginSfView.setText(DecimalUtils.multiplyFormatted(depositInfo.upPrice, depositInfo.createNumber, 2));

        quantityEdit.setText(depositInfo.createNumber);
        availableView.setText(depositInfo.createNumber);
        if (depositInfo.enableUpMargin) {//需要保证金时才显示
            marginSqLine.setVisibility(View.VISIBLE);
        } else {
            marginSqLine.setVisibility(View.GONE);
        }
        if (depositInfo.enableUpMortgageAmount) {//需要保证金时才显示
            marginSfLine.setVisibility(View.VISIBLE);
        } else {
            marginSfLine.setVisibility(View.GONE);
        }
        // orderType 45 gets one type label; every other value gets the other.
        if (depositInfo.orderType == 45) {
            typeView.setText("构建组合");
            titleView.setTextColor(getResources().getColorStateList(R.color.ql_price_up));
        } else {
            typeView.setText("转备兑");
            titleView.setTextColor(getResources().getColorStateList(R.color.ql_price_up));
        }
        // With a second leg, both codes are shown comma-joined and the contract count is 2.
        // Otherwise only the first leg's code is shown with a count of 1. firstLeg is read in both
        // branches.
        if (depositInfo.secondLeg != null) {
            exchangeCodeView.setText(depositInfo.firstLeg.code + "," + depositInfo.secondLeg.code);
            contractNumView.setText("2");
        } else {
            exchangeCodeView.setText(depositInfo.firstLeg.code);
            contractNumView.setText("1");
        }

        securityNameView.setText(depositInfo.name);
        clearingNameView.setText(depositInfo.typeName);
        clearingCodeView.setText(depositInfo.typeCode);
        titleView.setText(depositInfo.remark);

        // Puts the cursor after the prefilled text.
        quantityEdit.setSelection(quantityEdit.getText().toString().trim().length());
        rootView.findViewById(R.id.btn_cancel).setOnClickListener(this);
        rootView.findViewById(R.id.btn_confirm).setOnClickListener(this);
        quantityEdit.addTextChangedListener(amountWatcher);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_cancel) {
            this.dismiss();

        } else if (id == R.id.btn_confirm) {
            // If there is no listener, or the text fails isValidNumber, confirm just dismisses
            // without placing anything.
            if (confirmListener != null && isValidNumber(quantityEdit.getText().toString())) {
                BigDecimal orderQty = new BigDecimal(quantityEdit.getText().toString());
                BigDecimal availableQty = new BigDecimal(depositInfo.createNumber + "");
                // BigDecimal compares exactly. An entry of 10.5 against an available 10 is
                // rejected, and the early return keeps the dialog open for correction.
                if (availableQty.compareTo(orderQty) < 0) {
                    Toast.makeText(getContext(), "委托数量大于可报数量!", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The fraction is dropped: an allowed entry of "7.9" is sent as 7.
                orderQuantity = new Double(quantityEdit.getText().toString()).intValue();
                confirmListener.onOderConfirm(orderQuantity);
            }
            this.dismiss();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Removes the title bar and makes the window background transparent before any content is
        // set, so only the inflated layout shows.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
        rootView = inflater.inflate(R.layout.ql_dialog_gropdeposit, container, false);
        bindViews();
        return rootView;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        if (getActivity() == null || !getActivity().isChangingConfigurations()) {
            depositInfo = null;
        }
    }

    /**
     * Each call overwrites the shared static field, and the watcher and confirm button read that
     * field at the moment they run.
     */
    public static GroupDepositDialog newInstance(Combination info) {
        GroupDepositDialog dialog = new GroupDepositDialog();
        depositInfo = info;
        return dialog;
    }


    public void setConfirmListener(OderConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    /**
     * Receives the checked whole-number quantity.
     */
    public interface OderConfirmListener {
        void onOderConfirm(int quantity);
    }

}
