/*
 * Shows a page whose title text is set in initData but whose views are looked up in initViews, so
 * initViews must run first or titleView is still null. The layout comes from getLayoutId, and
 * handleMessage2 and onHiddenChanged add no behaviour of their own.
 */
package com.sellalia.policy.fragment;

import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.central.zyqqb.R;
import com.sellalia.common.base.BaseFragment;

public class PolicySelectFragment extends BaseFragment {
    private TextView titleView;
    private TextView backView;

    @Override
    public void initViews() {
        titleView = (TextView) rootView.findViewById(R.id.tv_title);
        backView = (TextView) rootView.findViewById(R.id.tv_back);
        // The back control is shown and closes the hosting activity only when app.getIsOpenSdk()
        // is true; otherwise it is set to GONE and takes no layout space.
        if(app.getIsOpenSdk()){
            backView.setVisibility(View.VISIBLE);
            backView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().finish();
                }
            });
        }
        else {
            backView.setVisibility(View.GONE);
        }
    }

    @Override
    public void initData() {
        titleView.setText("策略交易");
    }

    @Override
    public int getLayoutId() {
        return R.layout.ql_fragment_policy_select;
    }

    @Override
    public void handleMessage2(Message msg) {

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }
}
