/*
 * Sends a sendRequest226 query with the logged-in account and password for BaseMQueryFragment;
 * initQueryConfig adds no setup.
 */
package com.sellalia.options.fragment;

import com.sellalia.common.base.BaseMQueryFragment;
import com.sellalia.common.bean.AccountQueryRequest;

/**
 * 查询委托信息的界面
 */
public class QueryAuthorityEntrustedFragment extends BaseMQueryFragment {

    @Override
    protected void requestData() {
        // The handler is set first so it is in place when the request goes out.
        app.mTradeqqNet.setHandler(handler);
        AccountQueryRequest request = new AccountQueryRequest();
        request.account = app.qqAccountInfo.loginConfig.account;
        request.password = app.qqAccountInfo.loginConfig.password;
        app.mTradeqqNet.sendRequest226(request);
    }

    @Override
    protected void initQueryConfig() {
    }
}
