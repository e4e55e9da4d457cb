package com.sellalia.options.fragment;

import com.sellalia.common.base.BaseMQueryFragment;
import com.sellalia.common.bean.AccountQueryRequest;

/**
 * 查询委托信息的界面
 */
public class QueryAuthorityEntrustedFragment extends BaseMQueryFragment {

    /**
     * Points trade replies at this fragment's handler, then sends an entrust query for the
     * logged-in account.
     */
    @Override
    protected void requestData() {
        app.mTradeqqNet.setHandler(handler);
        AccountQueryRequest aqr = new AccountQueryRequest();
        aqr.account = app.qqAccountInfo.basicInfo.account;
        aqr.password = app.qqAccountInfo.basicInfo.password;
        app.mTradeqqNet.requestEntrustQuery(aqr);
    }

    /**
     * Nothing to prepare here; requestData does the work.
     */
    @Override
    protected void initBase() {
    }
}
