/*
 * Holds one page of a bank transfer form inside a BaseTransferActivity host. The host is a
 * QQTransferActivity, or else it is cast to GPTransferActivity. onCreateView binds the views and
 * click listeners. onSelected, the RecordSelectedListener callback, shows or hides the two
 * password rows for the chosen BankInfo, and onActivityResult applies the bank picked in
 * BankNameActivity. A transfer click checks the amount and any visible password, then
 * submitTransfer hands the values to the host, with the button's text choosing direction 0 or 1.
 * AmountTextWatcher enables the button only while an amount is entered.
 */
package com.sellalia.options.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.central.zyqqb.R;
import com.sellalia.common.base.BaseTransferActivity;
import com.sellalia.common.bean.BankInfo;
import com.sellalia.options.activity.BankNameActivity;
import com.sellalia.options.activity.GPTransferActivity;
import com.sellalia.options.activity.QQTransferActivity;

import java.util.ArrayList;
import java.util.List;

public class PageFragment extends Fragment implements View.OnClickListener, BaseTransferActivity.RecordSelectedListener {

    private static final String TAG = PageFragment.class.getSimpleName();
    /**
     * Password inputs are read and checked only while their container is visible; onSelected
     * decides that visibility.
     */
    protected EditText pwd1Input, pwd2Input, amountInput;
    // 附加密码可见控件
    protected View pwd1Container, pwd2Container;
    protected TextView pwd1Label, pwd2Label;
    protected Button transferButton;
    /**
     * Clicking searchAmountView asks the host for a query, and transferAllButton copies its text
     * into amountInput.
     */
    protected TextView searchAmountView, transferAllButton;

    private TextView bankNameView;
    protected TextView balanceView;

    public PageFragment() {
        super();
    }

    private void bindViews(View rootView) {
        // Must run before bindListeners, which uses searchAmountView, transferButton and
        // transferAllButton.
        bankNameView = (TextView) rootView.findViewById(R.id.txt_bank_name);

        balanceView = (TextView) rootView.findViewById(R.id.txt_bank_balance);
        amountInput = (EditText) rootView.findViewById(R.id.etxt_transfer_amount);
        // Attached at lookup, so every later edit updates the button state, including clearInputs
        // and the transfer-all copy.
        amountInput.addTextChangedListener(new AmountTextWatcher());

        pwd1Input = (EditText) rootView.findViewById(R.id.etxt_bank_pwd1);
        pwd1Label = (TextView) rootView.findViewById(R.id.txt_bank_pwd_text1);
        pwd2Input = (EditText) rootView.findViewById(R.id.etxt_custom_pwd2);
        pwd2Label = (TextView) rootView.findViewById(R.id.txt_custom_pwd_text2);
        transferButton = (Button) rootView.findViewById(R.id.btn_transfer_account);

        transferAllButton = (TextView) rootView.findViewById(R.id.txt_transfer_all);
        searchAmountView = (TextView) rootView.findViewById(R.id.txt_search_amount);
        TextView transferTimeView = (TextView) rootView.findViewById(R.id.txt_transfer_time);
        // Html.fromHtml renders the font tag, so the time range shows in its own color.
        transferTimeView.setText(Html.fromHtml("可转账时间一般为交易日的<font color='#FEA31F'>9:00 - 16:00</font>,不同银行有所区别."));
        // 额外密码可见控件
        pwd1Container = rootView.findViewById(R.id.root_pwd1);
        // These containers are toggled by onSelected, and their visibility is tested by the click
        // checks and by submitTransfer.
        pwd2Container = rootView.findViewById(R.id.root_pwd2);
    }

    /**
     * The page number is stored under page_arg; onCreate reads that key back.
     */
    public static PageFragment newInstance(int pageNumber) {
        PageFragment pageFragment = new PageFragment();
        Bundle arguments = new Bundle();
        arguments.putInt("page_arg", pageNumber);
        pageFragment.setArguments(arguments);
        return pageFragment;
    }

    private void clearInputs() {
        // Clearing the amount fires the watcher, which disables the transfer button and turns it
        // gray.
        amountInput.setText("");
        pwd1Input.setText("");
        pwd2Input.setText("");
    }

    public void showDefaultBank() {
        // Shows only the first record's bank name and leaves the host's current record unchanged.
        // Nothing happens when records is empty or its first entry is null.
        BaseTransferActivity baseTransferActivity = (BaseTransferActivity) getActivity();
        List<BankInfo> bankLst = baseTransferActivity.records;
        if (bankLst.size() > 0) {
            BankInfo bankInfo = ((BaseTransferActivity) getActivity()).records.get(0);
            if (bankInfo != null) {
                bankNameView.setText(bankInfo.bankName);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 1 matches the bank picker started in onClick. resultCode is not checked, so
        // any returned data counts.
        if (data != null && requestCode == 1) {
            //银行列表选中的值
            String bankName = data.getStringExtra("Bank_Name");

            //银行名称列表
            BaseTransferActivity baseTransferActivity = (BaseTransferActivity) getActivity();
            List<BankInfo> bankLst = baseTransferActivity.records;
            // The first record whose name equals the returned name is shown and made the host's
            // current record. With no match, the display stays as it was.
            for (int i = 0; i < bankLst.size(); i++) {
                if (bankName.equals(bankLst.get(i).bankName)) {
                    bankNameView.setText(bankName);
                    ((BaseTransferActivity) getActivity()).setCurrentRecord(bankLst.get(i));
                    break;
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Both branches are the same apart from which host type is called. A host that is not a
        // QQTransferActivity must be a GPTransferActivity, or the casts fail.
        if (getActivity() instanceof QQTransferActivity) {
            String buttonText = transferButton.getText().toString();
            if (v.getId() == R.id.txt_search_amount) {
                // No query is made while the button reads 转出到银行. For the other direction, the host
                // is asked to query with argument 0.
                if (!"转出到银行".equals(buttonText)) {
                    ((QQTransferActivity) getActivity()).startBankQuery(0);
                }
            } else if (v.getId() == R.id.img_go_bank_name) {
                BaseTransferActivity baseTransferActivity = (BaseTransferActivity) getActivity();
                List<BankInfo> bankLst = baseTransferActivity.records;
                // The ArrayList cast needs the host's records to be an ArrayList, because
                // putSerializable takes a Serializable. An empty list opens no picker.
                if (bankLst.size() > 0) {//不为空
                    Intent intent = new Intent(this.getActivity(), BankNameActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("Bank_Lst", (ArrayList<BankInfo>) bankLst);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 1);
                }
            } else if (v.getId() == R.id.btn_transfer_account) {
                // The watcher only runs on edits, so this check still covers a click made before
                // the first edit. Each failing check shows that field's hint as a toast and sends
                // nothing.
                if (TextUtils.isEmpty(amountInput.getText().toString())) {
                    Toast.makeText(getActivity(), amountInput.getHint(), Toast.LENGTH_SHORT).show();
                } else if (pwd1Container.getVisibility() == View.VISIBLE &&
                        TextUtils.isEmpty(pwd1Input.getText())) {
                    Toast.makeText(getActivity(), pwd1Input.getHint(), Toast.LENGTH_SHORT).show();
                } else if (pwd2Container.getVisibility() == View.VISIBLE &&
                        TextUtils.isEmpty(pwd2Input.getText())) {
                    Toast.makeText(getActivity(), pwd2Input.getHint(), Toast.LENGTH_SHORT).show();
                } else {
                    ((QQTransferActivity) getActivity()).showLoadingDialog("请稍等，正在请求");
                    // Text 转出到银行 selects direction 0 and any other text selects direction 1. The
                    // inputs are cleared right after the hand-off.
                    if ("转出到银行".equals(buttonText)) {
                        submitTransfer(0);
                    } else {
                        submitTransfer(1);
                    }
                    clearInputs();
                }
            } else if (v.getId() == R.id.txt_transfer_all) {
                // setText fires the watcher, so a non-empty copied amount enables the button.
                amountInput.setText(searchAmountView.getText());
            }

        } else {
            String buttonText = transferButton.getText().toString();
            if (v.getId() == R.id.txt_search_amount) {
                if (!"转出到银行".equals(buttonText)) {
                    ((GPTransferActivity) getActivity()).requestWithPassword(0);
                }
            } else if (v.getId() == R.id.img_go_bank_name) {
                BaseTransferActivity baseTransferActivity = (BaseTransferActivity) getActivity();
                List<BankInfo> bankLst = baseTransferActivity.records;
                if (bankLst.size() > 0) {//不为空
                    Intent intent = new Intent(this.getActivity(), BankNameActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("Bank_Lst", (ArrayList<BankInfo>) bankLst);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 1);
                }
            } else if (v.getId() == R.id.btn_transfer_account) {
                if (TextUtils.isEmpty(amountInput.getText().toString())) {
                    Toast.makeText(getActivity(), amountInput.getHint(), Toast.LENGTH_SHORT).show();
                } else if (pwd1Container.getVisibility() == View.VISIBLE &&
                        TextUtils.isEmpty(pwd1Input.getText())) {
                    Toast.makeText(getActivity(), pwd1Input.getHint(), Toast.LENGTH_SHORT).show();
                } else if (pwd2Container.getVisibility() == View.VISIBLE &&
                        TextUtils.isEmpty(pwd2Input.getText())) {
                    Toast.makeText(getActivity(), pwd2Input.getHint(), Toast.LENGTH_SHORT).show();
                } else {
                    ((GPTransferActivity) getActivity()).showLoadingDialog("请稍等，正在请求");
                    if ("转出到银行".equals(buttonText)) {
                        submitTransfer(0);
                    } else {
                        submitTransfer(1);
                    }
                    clearInputs();
                }
            } else if (v.getId() == R.id.txt_transfer_all) {
                amountInput.setText(searchAmountView.getText());
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments().getInt("page_arg");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.ql_fragment_buy, container, false);
        // Views are bound before listeners because bindListeners uses fields set in bindViews.
        bindViews(rootView);
        bindListeners(rootView);
        return rootView;
    }

    private void bindListeners(View rootView) {
        searchAmountView.setOnClickListener(this);
        // The bank-name arrow is looked up here because no field keeps it.
        rootView.findViewById(R.id.img_go_bank_name).setOnClickListener(this);
        transferButton.setOnClickListener(this);
        transferAllButton.setOnClickListener(this);
    }

    protected void submitTransfer(int bzType) {
        // Hidden password rows send empty strings, so the host receives both password arguments in
        // every call.
        String money = amountInput.getText().toString();
        String fundPwd = "";
        String bankPwd = "";
        if (pwd1Container.getVisibility() == View.VISIBLE) {
            fundPwd = pwd1Input.getText().toString();
        }
        if (pwd2Container.getVisibility() == View.VISIBLE) {
            bankPwd = pwd2Input.getText().toString();
        }
        // QQTransferActivity gets transferBank; any other host is treated as GPTransferActivity.
        if (getActivity() instanceof QQTransferActivity) {
            ((QQTransferActivity) getActivity()).transferBank(bzType, money, fundPwd, bankPwd);
        } else {
            ((GPTransferActivity) getActivity()).transferBetweenSecuritiesAndBank(bzType, money, fundPwd, bankPwd);
        }

    }

    @Override
    public void onSelected(BankInfo info) {
        // capitalPwdType 1 and 2 show the first password row with its own hint and label, and 0
        // hides it. Any other value leaves the row as it was.
        switch (info.capitalPwdType) {
            case 1://资金密码
                pwd1Container.setVisibility(View.VISIBLE);
                pwd1Input.setHint("请输入资金密码");
                pwd1Label.setText("资金密码");
                break;
            case 2:	//交易密码
                pwd1Container.setVisibility(View.VISIBLE);
                pwd1Input.setHint("请输入交易密码");
                pwd1Label.setText("交易密码");
                break;
            case 0:
                pwd1Container.setVisibility(View.GONE);
                break;
        }
        // bankPwdType follows the same pattern for the second row, and type 2 also hides
        // txt_placeholder5.
        switch (info.bankPwdType) {
            case 1://查询密码
                pwd2Container.setVisibility(View.VISIBLE);
                pwd2Input.setHint("请输入银行查询密码");
                pwd2Label.setText("银行查询密码");
                break;
            case 2://银行资金密码
                pwd2Container.setVisibility(View.VISIBLE);
                pwd2Input.setHint("请输入银行资金密码");
                pwd2Label.setText("银行资金密码");
                // getView() is null before onCreateView returns and after the view is destroyed,
                // so the placeholder is only touched when the view exists.
                if (getView() != null) {
                    getView().findViewById(R.id.txt_placeholder5).setVisibility(View.GONE);
                }
                break;
            case 0:
                pwd2Container.setVisibility(View.GONE);
                break;
        }
        String s = "setCurrentPasswordType: " + pwd1Input.getHint() + pwd2Input.getHint();
    }

    private class AmountTextWatcher implements TextWatcher {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Any character, even a single space, enables the button; only an empty field disables
            // it.
            if (TextUtils.isEmpty(s)) {
                transferButton.setBackgroundResource(R.drawable.bg_transfer_gray);
                transferButton.setEnabled(false);
            } else {
                transferButton.setBackgroundResource(R.drawable.bg_transfer_red);
                transferButton.setEnabled(true);
            }
        }

    }
}
