/*
 * Lets the user pick one login account from a list in a dialog. The "from_where" argument chooses
 * which account list to show from the QlMobileApp singleton, and the adapter takes that list by
 * reference. Each row shows a market label, the account name and a mark for the selected account.
 * Tapping a row passes its LoginTypeItem to the public listener and dismisses; the cancel text
 * only dismisses.
 */
package com.sellalia.common.view;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.central.zyqqb.R;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.bean.BasicInfoResponse.LoginTypeItem;

import java.util.ArrayList;
import java.util.List;

public class SingleChooseDialogFragment extends DialogFragment {

    private RecyclerView recyclerView;

    private void setupWindow() {
        try {
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
            getDialog().getWindow().setBackgroundDrawableResource(R.drawable.rounded_dialog);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_single_dialog, container, false);
        setupWindow();
        initViews(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Sets the window to 750 by 800 pixels each time the dialog resumes; a failure is only
            // printed.
            getDialog().getWindow().setLayout(750, 800);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initViews(View view) {
        View cancelText = view.findViewById(R.id.tv_cancel);
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(view.getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        AccountAdapter accountAdapter = new AccountAdapter(getActivity());
        recyclerView.setAdapter(accountAdapter);
    }

    private class AccountAdapter extends RecyclerView.Adapter<AccountViewHolder> {

        /**
         * Starts empty, so a dialog without arguments shows no rows. Otherwise it is replaced by
         * the app's own list object, not a copy.
         */
        List<LoginTypeItem> accounts = new ArrayList<>();
        private final Context context;

        public AccountAdapter(Context context) {
            this.context = context;
            loadAccounts();
            notifyDataSetChanged();
        }

        private void loadAccounts() {
            Bundle bundle = getArguments();
            if (null != bundle) {
                QlMobileApp mobileApp = QlMobileApp.getInstance();
                // Only the exact value "from_gp" selects the gp list. Any other or missing value
                // falls back to the qq list.
                if ("from_gp".equals(bundle.getString("from_where"))) {
                    accounts = mobileApp.gpAccountInfo.loginTypes;
                } else {
                    accounts = mobileApp.qqAccountInfo.loginTypes;
                }
            }
        }

        @Override
        public void onBindViewHolder(AccountViewHolder holder, int position) {
            LoginTypeItem item = accounts.get(position);
            holder.bind(item);
        }

        @Override
        public int getItemCount() {
            return accounts.size();
        }

        @Override
        public AccountViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.fragment_single_choose_item, parent, false);
            return new AccountViewHolder(view);
        }
    }

    private class AccountViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView nameText;
        private LoginTypeItem account;

        public AccountViewHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.tv_single_choose_item);
            nameText.setOnClickListener(this);
        }

        public void bind(LoginTypeItem account) {
            this.account = account;
            String mark = marketLabel(account.type);
            // For example, type 1 and a selected account named A show "沪A A 主账号". An unlisted type
            // or an unselected account leaves empty slots, so extra spaces remain.
            nameText.setText(String.format("%s %s %s", mark, account.name, account.selected ? "主账号" : ""));
        }

        @Override
        public void onClick(View v) {
            // With no listener set, tapping a row does nothing and the dialog stays open.
            if (null != listener && null != account) {
                listener.onAccountChoose(account);
                dismiss();
            }
        }
    }

    /**
     * Maps market codes 1 to 4 to fixed labels; any other value gives an empty string.
     */
    private String marketLabel(int market) {
        String marketLabel = "";
        switch (market) {
            case 1:
                marketLabel = "沪A";
                break;
            case 2:
                marketLabel = "深A";
                break;
            case 3:
                marketLabel = "沪B";
                break;
            case 4:
                marketLabel = "深B";
                break;
        }
        return marketLabel;
    }

    /**
     * Public and set by the caller before showing the dialog. It is read at click time, so it can
     * be replaced while the dialog is open.
     */
    public OnAccountChooseListener listener;

    public interface OnAccountChooseListener {
        public void onAccountChoose(LoginTypeItem account);
    }

}
