/*
 * Hosts a HistoryQueryFragment in the content area and, for query types containing "历史", a
 * start/end date row whose chosen range is handed to a registered OnQueryListener. The
 * "query_type" extra read in initViews drives the title and that branch, so initViews must run
 * before initEvents (which uses queryType for the title), and initEvents before initListeners
 * (which fills the bundle and views initEvents creates). Each date is held twice: as "yyyy年MM月dd日"
 * text in its TextView, which the picker parses, and as a "yyyy/MM/dd" string in startDate or
 * endDate, which the query button and the bundle use.
 */
package com.sellalia.stock.activity;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.central.zyqqb.R;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.common.base.BaseFragment;
import com.sellalia.common.view.DatePickerPopup;
import com.sellalia.options.fragment.HistoryQueryFragment;
import com.sellalia.utils.DateUtils;
import com.sellalia.utils.LogUtil;

import java.util.Calendar;

public class StockHistoryQueryActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Read from the intent extra; a null value makes the substring call in initEvents throw.
	 */
	private String queryType;

	private Bundle bundle;
	private TextView startDateView;
	private TextView endDateView;
	
	private String startDate;
	private String endDate;
	
	public TextView backView;
	public TextView titleView;
	private TextView queryView;

	/**
	 * Must be set through setQueryListener before the query button is pressed, since the click
	 * handler calls it without a null check.
	 */
	private OnQueryListener queryListener;

	private BaseFragment fragment;

	private LinearLayout rootLayout;
	private LinearLayout dateLayout;

	public interface OnQueryListener {
		void onQuery(String start, String end);
	}
	
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.tv_back) {
			finish();
		} else if (v.getId() == R.id.tv_start) {
			showDatePicker(startDateView.getText().toString().trim(), startDateView);
		} else if (v.getId() == R.id.tv_end) {
			showDatePicker(endDateView.getText().toString().trim(), endDateView);
		} else if (v.getId() == R.id.tv_query) {
			// Both values are parsed from the slash-form strings kept in startDate and endDate,
			// not from the displayed text.
			long startTime = DateUtils.parseCalendar(startDate, "yyyy/MM/dd").getTimeInMillis();
			long endTime = DateUtils.parseCalendar(endDate, "yyyy/MM/dd").getTimeInMillis();
			long difference = endTime - startTime;
			// Equal days give 0 and pass, so a one-day range is allowed. An end one day before the
			// start gives -86,400,000 ms and shows the warning.
			if (difference < -1000) {
				Toast.makeText(this, "结束日期小于开始日期", Toast.LENGTH_LONG).show();
				return;
			}
			queryListener.onQuery(startDate, endDate);
		}
	}
	
    @Override
    protected void initViews() {
        queryType = getIntent().getStringExtra("query_type");
    }

	@Override
	protected void initListeners() {
		// The fragment receives this bundle, so the query type is always put, even when no dates
		// are.
		bundle.putString("query_type", queryType);
		// Only this branch sets default dates and shows the date row. Otherwise startDate and
		// endDate stay null and the date row keeps its layout visibility.
		if (queryType.contains("历史")) {
			// The default range is one month back through today. Both helpers are read here as
			// compact yyyyMMdd strings and reformatted for display.
			startDateView.setText(DateUtils.reformatDate(DateUtils.monthsAgoFormatted(1, "yyyyMMdd"), "yyyyMMdd", "yyyy年MM月dd日"));
			endDateView.setText(DateUtils.reformatDate(DateUtils.today(), "yyyyMMdd", "yyyy年MM月dd日"));
			// The same two days are stored again in slash form for the query and the bundle.
			startDate = DateUtils.monthsAgoFormatted(1, "yyyy/MM/dd");
			endDate = DateUtils.reformatDate(DateUtils.today(), "yyyyMMdd", "yyyy/MM/dd");
			bundle.putString("startdate", startDate);
			bundle.putString("enddate", endDate);
			dateLayout.setVisibility(View.VISIBLE);

			fragment = HistoryQueryFragment.newInstance(bundle);
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			transaction.replace(R.id.fl_content, fragment);
			transaction.commit();
		} else {
			fragment = HistoryQueryFragment.newInstance(bundle);
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			transaction.replace(R.id.fl_content, fragment);
			transaction.commit();
		}
	}

	@Override
	protected void initEvents() {
		rootLayout = (LinearLayout) findViewById(R.id.ll_root);
		dateLayout = (LinearLayout) findViewById(R.id.ll_date);
		
		titleView = (TextView) findViewById(R.id.tv_title);
		backView = (TextView) findViewById(R.id.tv_back);
		startDateView = (TextView) findViewById(R.id.tv_start);
		endDateView = (TextView) findViewById(R.id.tv_end);
		queryView = (TextView) findViewById(R.id.tv_query);

		// Drops the first six characters. StockQueryActivity builds this extra as "tra_股票" plus a
		// menu label, and that prefix is exactly six characters, so the title becomes the label. A
		// value shorter than six characters throws.
		titleView.setText(queryType.substring(6, queryType.length()));
        // Created here so that initListeners can fill it.
        bundle = new Bundle();
	}

	@Override
	protected void loadData() {
		backView.setOnClickListener(this);
		startDateView.setOnClickListener(this);
		endDateView.setOnClickListener(this);
		queryView.setOnClickListener(this);
	}

	@Override
	protected void handleHandlerMessage(Message message) {
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		setContentView(R.layout.ql_activity_options_query_manage);
	}
	
	private void showDatePicker(String date, final TextView view){
		// Parses the view's current display text, so the popup opens on the date already shown.
		Calendar mCalendar = DateUtils.parseCalendar(date, "yyyy年MM月dd日");

		WindowManager.LayoutParams params = getWindow().getAttributes();
	    // Dims the activity to 70% opacity while the popup is open. The dismiss listener below
	    // restores full opacity.
	    params.alpha = 0.7f;
	    getWindow().setAttributes(params);
	    
		// Calendar.MONTH is zero-based, so +1 passes a 1-based month. The callback's month is then
		// padded as given, so 3 becomes "03".
		DatePickerPopup datePickerPopup = new DatePickerPopup(this, mCalendar.get(Calendar.YEAR), 
				mCalendar.get(Calendar.MONTH)+1, mCalendar.get(Calendar.DATE), 
				new DatePickerPopup.OnDateSelectedListener() {
					@Override
					public void onDateSelected(int year, int month, int day) {
						view.setText(year + "年" + DateUtils.padTwoDigits(month) + "月" + DateUtils.padTwoDigits(day) + "日");
						// Any view other than the start field updates endDate.
						if (view.getId() == R.id.tv_start) {
							startDate = year + "/" + DateUtils.padTwoDigits(month) + "/" + DateUtils.padTwoDigits(day);
							LogUtil.logInfoWithTag("StockHistoryQueryActivity", startDate);
						} else {
							endDate = year + "/" + DateUtils.padTwoDigits(month) + "/" + DateUtils.padTwoDigits(day);
							LogUtil.logInfoWithTag("StockHistoryQueryActivity", endDate);
						}
					}
		});
		datePickerPopup.show(rootLayout);

		datePickerPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
		    @Override
		    public void onDismiss() {
				WindowManager.LayoutParams params = getWindow().getAttributes();
			    params.alpha = 1f;
			    getWindow().setAttributes(params);
		    }
		});
	}
	
	public void setQueryListener(OnQueryListener queryListener) {
		this.queryListener = queryListener;
	}
	
}
