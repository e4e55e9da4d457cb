/*
 * Requests data by sending a RelatedInfo body with the logged-in account and password through the
 * shared trade network, with replies going to the inherited handler; initQueryConfig does nothing.
 */
package com.sellalia.options.fragment;

import com.sellalia.common.base.BaseMQueryFragment;
import com.sellalia.common.bean.BasicInfoResponse;
import com.sellalia.common.bean.RelatedInfo;

public class QueryLockFragment extends BaseMQueryFragment {

    @Override
    protected void initQueryConfig() {
    }

    @Override
    protected void requestData() {
        app.mTradeqqNet.setHandler(handler);
        RelatedInfo body = new RelatedInfo();
        BasicInfoResponse.LoginConfig loginInfo = app.qqAccountInfo.loginConfig;
        body.account = loginInfo.account;
        body.password = loginInfo.password;
        app.mTradeqqNet.sendRequest236(body);
    }
}
