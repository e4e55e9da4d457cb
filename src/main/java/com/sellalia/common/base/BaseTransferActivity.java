/*
 * Three-tab transfer screen. Each tab in tabTitles is backed by the fragment at the same index in
 * fragments: a PageFragment, which is also pageCallback, a BankTransferFragment, which is also
 * bankCallback and messageListener, and a MoneyInfoFragment. initEvents builds the fragments,
 * wires the pager and tabs, and on each tab selection moves the pager and calls notifyPage.
 * notifyPage refreshes a PageFragment and replays the record last stored by setCurrentRecord.
 * initListeners loads the trade config, reads field keys from it and shows a loading dialog.
 * getPasswordHints turns two flags into password prompts.
 */
package com.sellalia.common.base;

import android.os.Bundle;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.central.zyqqb.R;
import com.sellalia.common.bean.BankInfo;
import com.sellalia.options.fragment.BankTransferFragment;
import com.sellalia.options.fragment.MoneyInfoFragment;
import com.sellalia.options.fragment.PageFragment;
import com.sellalia.utils.ConfigParser;
import com.sellalia.utils.LogUtil;
import com.sellalia.utils.StringUtils2;

import java.util.ArrayList;
import java.util.List;

public class BaseTransferActivity extends BaseActivity {

	private static final String TAG = BaseTransferActivity.class.getSimpleName();

	protected TextView titleView;
	protected TabLayout tabLayout;
	protected ViewPager viewPager;

	/**
	 * getPageTitle indexes this array and initEvents builds one fragment per entry, so it must
	 * stay in step with fragments.
	 */
	protected String[] tabTitles = { "转入", "转出", "查询" };
	protected List<Fragment> fragments = new ArrayList<>();
	/**
	 * One key per config entry, filled by initAppState.
	 */
	private List<Integer> fieldKeys = new ArrayList<>();
	public BaseTransferActivity.MessageListener messageListener;
	public BaseTransferActivity.RecordSelectedListener pageCallback;
	public BaseTransferActivity.RecordSelectedListener bankCallback;
	public List<BankInfo> records = new ArrayList<>();
	protected ConfigParser tradeConfig = null;

	protected BankInfo currentRecord;
	protected String cardNo;
	protected String accountCode;
	protected int transferType;

	/**
	 * Reads a count from section f_303, key cn; the default of 0 means no entries. For i from 0 it
	 * reads keys c1 to cN, takes field 3 of the comma-split entry, then field 1 of that split on
	 * ':', and parses it as an int. Each call appends, so calling it twice doubles the list.
	 */
	private void initAppState() {
		if (tradeConfig == null)
			tradeConfig = ConfigParser.getTradeCfg();
		ConfigParser mMoneyCfg = tradeConfig;
		int count = mMoneyCfg.getInt("f_303", "cn", 0);
		for (int i = 0; i < count; i++) {
			StringBuilder keyStringBuilder = new StringBuilder();
			String keyString = keyStringBuilder.append("c").append(i + 1)
					.toString();
			String entry = mMoneyCfg.getString("f_303", keyString, "");

			String strJinE = StringUtils2.splitField(entry, 1, ',');
			String keyField = StringUtils2.splitField(entry, 3, ',');

			int fieldKey = StringUtils2.splitFieldInt(keyField, 1, ':');
			LogUtil.logWarnWithTag(TAG,"filedKey:"+fieldKey);

			fieldKeys.add(fieldKey);
		}

	}
	
	private class TransferPagerAdapter extends FragmentPagerAdapter {

		public TransferPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}

		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return tabTitles[position];
		}
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		setContentView(R.layout.activity_base_transfer);
	}

	@Override
	protected void initViews() {

	}

	/**
	 * Only a PageFragment page reacts. It always gets showDefaultBank, and gets onSelected only
	 * once currentRecord is set. Any exception, such as an out-of-range position, is caught and
	 * printed.
	 */
	protected void notifyPage(int position) {
		try {
			if(fragments.get(position) instanceof PageFragment){
				((PageFragment) fragments.get(position)).showDefaultBank();
				if(currentRecord==null)
					return;
				((PageFragment) fragments.get(position)).onSelected(currentRecord);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void initListeners() {

		if (tradeConfig == null)
			tradeConfig = ConfigParser.getTradeCfg();
		initAppState();
		showLoadingDialog("请求数据,请稍后...");

	}

	@Override
	protected void initEvents() {

		findViewById(R.id.tv_back).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});

		titleView=(TextView)findViewById(R.id.tv_title);
		tabLayout = (TabLayout) findViewById(R.id.sliding_tabs);
		viewPager = (ViewPager) findViewById(R.id.viewPager);

		// Fragments are built only when the list is empty, so running initEvents again does not
		// add duplicate pages.
		if (fragments.size() <= 0) {
			for (int i = 0; i < tabTitles.length; i++) {
				if (i == 0) {
					pageCallback = PageFragment
							.newInstance(i);
					fragments.add((PageFragment) pageCallback);
				} else if (i == 1) {
					// The cast to MessageListener throws ClassCastException unless
					// BankTransferFragment implements that interface.
					fragments.add((BankTransferFragment) (bankCallback = BankTransferFragment.newInstance(i)));
					messageListener=(BaseTransferActivity.MessageListener)bankCallback;
				} else {
					fragments.add(MoneyInfoFragment.newInstance(1));
				}

			}
		}

		// The adapter reads fragments and tabTitles on demand, so both must be filled before this
		// call.
		viewPager.setAdapter(new TransferPagerAdapter(getSupportFragmentManager()));
		tabLayout.setupWithViewPager(viewPager);

		// The selection handler moves the pager itself and then notifies the page, so a page that
		// becomes current gets showDefaultBank and the stored record.
		tabLayout
				.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
					@Override
					public void onTabSelected(TabLayout.Tab tab) {
						int position = tab.getPosition();
						viewPager.setCurrentItem(position);
						notifyPage(position);
					}

					@Override
					public void onTabReselected(TabLayout.Tab tab) {
					}

					@Override
					public void onTabUnselected(TabLayout.Tab tab) {
					}

				});
	}

	@Override
	protected void loadData() {

	}

	@Override
	protected void handleHandlerMessage(Message msg) {

	}


	/**
	 * get passwordhint edittext's hint
	 */
	public List<String> getPasswordHints(int YHBZ, int QSBZ) {
		// YHBZ 1 or 2 adds a bank query or bank funds password prompt, and QSBZ 1 or 2 then adds a
		// funds or trading password prompt. Example: (1, 2) gives the bank query prompt and then
		// the trading password prompt. A 0 or any other value adds nothing, and (3, 3) gives only
		// the "cannot query" entry, so the list can be empty.
		List<String> hints = new ArrayList();
		switch (YHBZ) {
			case 0:

				break;

			case 1:
				hints.add("请输入银行查询密码");
				break;

			case 2:
				hints.add("请输入银行资金密码");
				break;
		}

		switch (QSBZ) {
			case 0:

				break;

			case 1:
				hints.add("请输入资金密码");
				break;

			case 2:
				hints.add("请输入交易密码");
				break;
		}

		if (YHBZ == 3 && QSBZ == 3) {
			hints.add("不能查询");
		}

		LogUtil.logInfo("yhbz==" + YHBZ + "qsbz==" + QSBZ);

		return hints;
	}

	//回调相关
	public void setCurrentRecord(BankInfo record) {
		// A null record is ignored, which keeps the previous selection and its account code,
		// transfer type and card number.
		if (record == null)
			return;
		this.currentRecord = record;
		accountCode = record.accountCode;
		transferType = record.transferType;
		cardNo = record.cardNo;
	}

	public interface RecordSelectedListener {
		void onSelected(BankInfo record);
	}

	public interface MessageListener {
		void onMessage(String msg);
	}

}
