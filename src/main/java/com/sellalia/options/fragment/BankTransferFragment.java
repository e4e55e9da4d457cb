/*
 * Drives the transfer-out-to-bank page on top of the views PageFragment provides. newInstance puts
 * the page number in the arguments. onStart relabels the transfer button and balance label and
 * shows the transfer-all button. onSelected reshapes the two password rows for the chosen bank,
 * and onMessage shows text from the hosting transfer activity.
 */
package com.sellalia.options.fragment;

import android.os.Bundle;
import android.view.View;

import com.sellalia.common.base.BaseTransferActivity;
import com.sellalia.common.bean.BankInfo;

/**
 * 功能：银证转账
 */
public class BankTransferFragment extends PageFragment implements BaseTransferActivity.MessageListener,BaseTransferActivity.RecordSelectedListener{
    private static final String TAG = BankTransferFragment.class.getSimpleName();

    /**
     * The page index goes into the arguments under "page_arg", so it is still there when the
     * system re-creates the fragment.
     */
    public static BankTransferFragment newInstance(int page) {
        Bundle args = new Bundle();
        args.putInt("page_arg",page);
        BankTransferFragment fragment = new BankTransferFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onSelected(BankInfo info) {
        // The first password row follows the type code: 0 hides it, 1 asks for the fund password
        // and 2 for the trading password. Any other value leaves the row as it already was.
        switch (info.firstPasswordType){
            case 0:
                pwd1Container.setVisibility(View.GONE);
                break;
            case 1:
                pwd1Container.setVisibility(View.VISIBLE);
                pwd1Input.setHint("请输入资金密码");
                pwd1Label.setText("资金密码");
                break;
            case 2:
                pwd1Container.setVisibility(View.VISIBLE);
                pwd1Input.setHint("请输入交易密码");
                pwd1Label.setText("交易密码");
                break;
        }
        // The second row uses the same scheme with other labels: 0 hides it, 1 asks for the query
        // password and 2 for the fund password.
        switch (info.secondPasswordType){
            case 0:
                pwd2Container.setVisibility(View.GONE);
                break;
            case 1:
                pwd2Container.setVisibility(View.VISIBLE);
                pwd2Input.setHint("请输入查询密码");
                pwd2Label.setText("查询密码");
                break;
            case 2:
                pwd2Container.setVisibility(View.VISIBLE);
                pwd2Input.setHint("请输入资金密码");
                pwd2Label.setText("资金密码");
                break;
        }
        String passwordHints = "setCurrentPasswordType: "+pwd1Input.getHint()+pwd2Input.getHint();
    }

    @Override
    public void onMessage(String msg) {
        // The listener's message text replaces whatever searchAmountView showed before.
        searchAmountView.setText(msg);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The views are null-checked, because onStart can run before they are bound.
        if(transferButton !=null){
            transferButton.setText("转出到银行");
        }
        if(balanceView !=null){
            balanceView.setText("可取金额");
        }
        if(transferAllButton !=null){
            transferAllButton.setVisibility(View.VISIBLE);
        }
    }

}
