/*
 * Shows a money-info panel as a fragment and sends taps on its rows to other screens, picking the
 * target and extras by the type of the host activity. onCreateView inflates the layout, initView
 * registers the fragment itself as click listener, and onClick dispatches on the tapped view's id.
 */
package com.sellalia.options.fragment;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.central.zyqqb.R;
import com.sellalia.options.activity.MoneyDetailActivity;
import com.sellalia.options.activity.MoneyInfoActivity;
import com.sellalia.options.activity.QQTransferActivity;
import com.sellalia.options.activity.SearchTransferActivity;

public class MoneyInfoFragment extends Fragment implements View.OnClickListener {

    /**
     * Stores the given type in the arguments bundle under "type", so it survives the framework
     * re-creating the fragment.
     */
    public static MoneyInfoFragment newInstance(int type) {
        MoneyInfoFragment fragment = new MoneyInfoFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_money_info, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        // Both rows share one listener, so onClick tells them apart only by view id.
        view.findViewById(R.id.root_money_info).setOnClickListener(this);
        view.findViewById(R.id.root_operator_record).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.root_money_info) {
            // A QQTransferActivity host opens MoneyInfoActivity with no extras; any other host
            // opens MoneyDetailActivity with a query type and is_stock set to true.
            if (getActivity() instanceof QQTransferActivity) {
                Intent intent = new Intent(getActivity(), MoneyInfoActivity.class);
                startActivity(intent);
            } else {
                Intent intent = new Intent(getActivity(), MoneyDetailActivity.class);
                intent.putExtra("query_type", "tra_资金信息详情");
                intent.putExtra("is_stock", true);
                startActivity(intent);
            }
        } else if (v.getId() == R.id.root_operator_record) {
            Intent intent = new Intent(getActivity(), SearchTransferActivity.class);
            // Only a QQTransferActivity host adds the transfer_type extra; other hosts start the
            // search with no extras.
            if (getActivity() instanceof QQTransferActivity) {
                intent.putExtra("transfer_type", "transfer_type_qq");
            }
            startActivity(intent);
        } else if (v.getId() == R.id.rl_history_query){
            Intent intent = new Intent();
            // The target is named by a class-name string, so it must match the activity's class
            // exactly, or the failure shows only when started.
            ComponentName component = new ComponentName(getActivity(),"com.sellalia.options.activity.OptionsQueryManageActivity");
            intent.setComponent(component);
            intent.putExtra("query_type","opt_期权历史转账查询");
            startActivity(intent);
        }
    }
}
