/*
 * Right-side drawer menu whose row 0 is a favorite toggle; with trade login it shows five more
 * rows that open trade screens. The host fills the rows with setMenuItems, changes row 0 through
 * updateFavoriteItem and setLoading, and receives toggle clicks through FavoriteToggleListener.
 * The adapter draws row 0 from favoriteSelected and loading, and clicks are handled by position.
 * Positions 2 to 5 check app.isTradeLogin again and open the login screen with a page code when it
 * is false.
 */
package com.sellalia.options.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import app.skin.res.manager.SkinManager;

import com.central.zyqqb.R;
import com.sellalia.common.adapter.AdapterHelper;
import com.sellalia.common.adapter.BaseListAdapter;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.login.LoginForQQActivity;
import com.sellalia.main.activity.SubMainActivity;
import com.sellalia.options.activity.BankTransferActivity;
import com.sellalia.options.activity.EntrustBtnStyleActivity;
import com.sellalia.options.activity.ExerciseActivity;
import com.sellalia.options.activity.LockUnlockActivity;
import com.sellalia.options.activity.OptionsQueryManageActivity;
import com.sellalia.options.activity.QQTransferActivity;

import java.util.ArrayList;
import java.util.List;

public class MenuRightFragment extends Fragment implements View.OnClickListener {

	private View rootView;
	private TextView titleView;
	private QlMobileApp app;
	private ListView menuListView;
	private BaseListAdapter<String> menuAdapter;
	private int textColor;
	/**
	 * Read by the adapter for row 0's text color and passed to the listener on a row 0 click.
	 */
	private boolean favoriteSelected = false;
	/**
	 * While true, row 0 shows a progress view in place of its text.
	 */
	private boolean loading = false;
	private FavoriteToggleListener toggleListener;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.ql_fragment_menu_right, container, false);
		initViews();
		return rootView;
	}

	private void initViews() {
		app = QlMobileApp.getInstance();
		titleView = (TextView) rootView.findViewById(R.id.tv_title);
		titleView.setText("主菜单");
		rootView.findViewById(R.id.tv_back).setOnClickListener(this);

		textColor = SkinManager.getInstance().getColor(R.color.ql_text_main);

		menuListView = (ListView) rootView.findViewById(R.id.lv_menu);
		menuAdapter = new BaseListAdapter<String>(getActivity(), R.layout.ql_item_listview_rightmenu) {

			@Override
			public void convert(AdapterHelper helper, String item) {
				// Only row 0 hides the arrow, turns red when favorite and swaps its text for the
				// progress view while loading.
				helper.getView(R.id.iv_arrow).setVisibility(helper.getPosition() == 0 ? View.INVISIBLE : View.VISIBLE);
				TextView nameView = (TextView) helper.getView(R.id.tv_name);
				nameView.setText(item);
				nameView.setTextColor(helper.getPosition() == 0 && favoriteSelected ? Color.RED : textColor);
				nameView.setVisibility(helper.getPosition() == 0 && loading ? View.GONE : View.VISIBLE);
				helper.getView(R.id.progress).setVisibility(helper.getPosition() == 0 && loading ? View.VISIBLE : View.GONE);
			}
		};
		menuListView.setAdapter(menuAdapter);
		menuListView.setOnItemClickListener(itemClickListener);
	}

	public void setToggleListener(FavoriteToggleListener toggleListener) {
		this.toggleListener = toggleListener;
	}

	/**
	 * Click handling goes by position, so this order must match the cases in itemClickListener;
	 * without trade login only row 0 is listed.
	 */
	public void setMenuItems(boolean isTradeLogin) {
		List<String> items = new ArrayList<>();
		items.add("加入自选");
		if (isTradeLogin) {
			items.add("委托风格");
			items.add("行权");
			items.add("证券锁定/解锁");
			items.add("历史查询");
			items.add("银衍转账");
		}
		menuAdapter.replaceAll(items);
	}

	public void updateFavoriteItem(boolean favorite) {
		// Guards calls made before onCreateView has created the adapter.
		if (menuAdapter == null) {
			return;
		}
		favoriteSelected = favorite;
		if (favorite) {
			menuAdapter.setItem(0, "删除自选");
		} else {
			menuAdapter.setItem(0, "加入自选");
		}
	}

	public void setLoading(boolean loading) {
		if (menuAdapter == null) {
			return;
		}
		this.loading = loading;
		// Redraws the rows so row 0 picks up the new loading state.
		menuAdapter.notifyDataSetChanged();
	}

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			switch (position) {
			case 0:
				if (toggleListener != null) {
					// Passes the state from before the click, so the host decides whether to add
					// or remove the favorite.
					toggleListener.onToggle(favoriteSelected);
				}
				break;
			case 1:
				Intent styleIntent = new Intent(getActivity(), EntrustBtnStyleActivity.class);
				startActivityForResult(styleIntent, 0x01);
				break;
			case 2://行权
				if (!app.isTradeLogin) {
					Intent toLogin = new Intent(getActivity(), LoginForQQActivity.class);
					// Each entry sends its own from_which_page value to the login screen: 8 here,
					// then 5, 7 and 6 below.
					toLogin.putExtra("from_which_page", 8);
					startActivity(toLogin);
				} else {
					Intent exercise = new Intent(getActivity(), ExerciseActivity.class);
					startActivity(exercise);
				}
				break;
			case 3://证券锁定/解锁
				if (!app.isTradeLogin) {
					Intent toLogin = new Intent(getActivity(), LoginForQQActivity.class);
					toLogin.putExtra("from_which_page", 5);
					startActivity(toLogin);
				} else
					startActivity(new Intent(getActivity(), LockUnlockActivity.class));
				break;
			case 4://历史查询
				if (!app.isTradeLogin) {
					Intent toLogin = new Intent(getActivity(), LoginForQQActivity.class);
					toLogin.putExtra("from_which_page", 7);
					startActivity(toLogin);
				} else {
					Intent historyQuery = new Intent(getActivity(), OptionsQueryManageActivity.class);
					historyQuery.putExtra("query_type", "opt_期权历史成交");
					startActivity(historyQuery);
				}
				break;
			case 5://银行转账
				if (!app.isTradeLogin) {
					Intent toLogin = new Intent(getActivity(), LoginForQQActivity.class);
					toLogin.putExtra("from_which_page", 6);
					startActivity(toLogin);
					return;
				}
				// Only qsid 31 and 43 open a transfer screen; any other value makes this row do
				// nothing.
				int configType = app.mConfigInfo.getQsid();
				if (configType == 31) {
					Intent transfer = new Intent(getActivity(), BankTransferActivity.class);
					startActivity(transfer);
				} else if (configType == 43) {
					Intent qqTransfer = new Intent(getActivity(), QQTransferActivity.class);
					startActivity(qqTransfer);
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onClick(View view) {
		// The back button closes the drawer only when the host is a SubMainActivity.
		if (getActivity() instanceof SubMainActivity) {
			((SubMainActivity) getActivity()).closeMenuDrawer();
		}
	}

	/**
	 * Implemented by the host to handle row 0 clicks; hasFavorite is the state before the click.
	 */
	public interface FavoriteToggleListener {

		void onToggle(boolean hasFavorite);
	}
}
