/*
 * Hosts a QueryFragment for the query_type passed in the intent, plus a start and end date bar for
 * query types containing 历史. Each date is held twice: as 年月日 text in a date view and as a yyyyMMdd
 * string in startDate or endDate. The date picker updates both forms together. The query button
 * checks the order of the stored strings and sends them to the fragment. extras carries
 * query_type, and for history queries the initial dates, into QueryFragment.newInstance.
 */
package com.sellalia.options.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.central.zyqqb.R;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.common.view.DatePickerPopup;
import com.sellalia.options.fragment.QueryFragment;
import com.sellalia.utils.DateUtils;
import com.sellalia.utils.LogUtil;

import java.util.Calendar;

public class OptionsQueryManageActivity extends BaseActivity implements View.OnClickListener 
{
	private static final String TAG = OptionsQueryManageActivity.class.getSimpleName();
	
	private TextView startDateView;
	private TextView endDateView;
	private TextView queryButton;
	private LinearLayout rootLayout;
	private LinearLayout dateLayout;
	public TextView titleView;
	public TextView backView;
	private QueryFragment queryFragment;
	/**
	 * Created in initEvents and filled in initListeners before it is handed to
	 * QueryFragment.newInstance.
	 */
	private Bundle extras;
	private String queryType; // 查询类型
	/**
	 * yyyyMMdd form of the chosen dates, the format the query button parses. Set only for history
	 * queries and by the picker.
	 */
	private String startDate;
	private String endDate;

	@Override
	protected void initViews() {
		Intent intent = getIntent();
		queryType = intent.getStringExtra("query_type");
	}

	@Override
	protected void initListeners() {
		// queryType is set in initViews and extras in initEvents, so both must run first. The
		// query_type extra must be present, because contains is called on it.
		extras.putString("query_type", queryType);

		if (queryType.contains("历史")) {
			
			// The default range runs from one month back to today. The text views get the 年月日
			// form, while startDate and endDate keep yyyyMMdd.
			startDateView.setText(DateUtils.reformatDate(DateUtils.monthsAgoFormatted(1, "yyyyMMdd"), "yyyyMMdd", "yyyy年MM月dd日"));
			endDateView.setText(DateUtils.reformatDate(DateUtils.today(), "yyyyMMdd", "yyyy年MM月dd日"));
			startDate = DateUtils.monthsAgoFormatted(1, "yyyyMMdd");
			endDate = DateUtils.today();
			extras.putString("startdate", startDate);
			extras.putString("enddate", endDate);
			
			// The date bar becomes visible only for history queries.
			dateLayout.setVisibility(View.VISIBLE);
			queryFragment = QueryFragment.newInstance(extras);
			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction transaction = fm.beginTransaction();
			// replace swaps whatever fl_content holds for the new fragment.
			transaction.replace(R.id.fl_content, queryFragment);
			transaction.commit();
		} else {
			queryFragment = QueryFragment.newInstance(extras);
			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction transaction = fm.beginTransaction();
			transaction.replace(R.id.fl_content, queryFragment);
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
		queryButton = (TextView) findViewById(R.id.tv_query);
		
		extras = new Bundle();
	}

	@Override
	protected void loadData() {
		backView.setOnClickListener(this);
		startDateView.setOnClickListener(this);
		endDateView.setOnClickListener(this);
		queryButton.setOnClickListener(this);
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		setContentView(R.layout.ql_activity_options_query_manage);
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.tv_back) {
			finish();
		} else if (view.getId() == R.id.tv_start) {
			// The picker opens on the date currently shown, so the view text must stay in 年月日 form
			// for the parse to work.
			showDatePicker(startDateView.getText().toString().trim(),startDateView);
		} else if (view.getId() == R.id.tv_end) {
			showDatePicker(endDateView.getText().toString().trim(),endDateView);
		} else if (view.getId() == R.id.tv_query) {
			// The stored yyyyMMdd strings are compared here, not the displayed text.
			long startCalendar = DateUtils.parseCalendar(startDate, "yyyyMMdd").getTimeInMillis();
			long endCalendar = DateUtils.parseCalendar(endDate, "yyyyMMdd").getTimeInMillis();
			
			// Only an end more than one second before the start is rejected. The same day gives 0
			// and passes, while an end one day earlier gives -86400000 and shows the toast.
			if(endCalendar-startCalendar<-1000){
				Toast.makeText(this, "结束日期小于开始日期", Toast.LENGTH_LONG).show();
				return;
			}
			
			// Reuses the fragment created in initListeners and reloads it with both dates.
			queryFragment.reloadByDate(startDate, endDate);
		}
	}
	
	private void showDatePicker(String calendarString, final TextView textView) {
		
		// Calendar.MONTH is zero-based, hence the +1 below. The picker is handed a month counted
		// from 1, and onDateSelected pads the month it receives unchanged.
		Calendar calendar = DateUtils.parseCalendar(calendarString, "yyyy年MM月dd日");
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// Dims the activity to 0.7 alpha while the popup is open; the dismiss listener restores 1.
		lp.alpha = 0.7f;
		getWindow().setAttributes(lp);
		
		DatePickerPopup datePicker = new DatePickerPopup(this, calendar.get(Calendar.YEAR), 
				  calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH), new DatePickerPopup.OnDateSelectedListener(){
					
					@Override
					public void onDateSelected(int year, int month, int day) {
						// For month 3 and day 7, the text reads <year>年03月07日 and the stored
						// string reads <year>0307.
						textView.setText(year+"年"+DateUtils.padTwoDigits(month)+"月"+DateUtils.padTwoDigits(day)+"日");
						// The id of the view that opened the picker decides which field is set.
						// Any view other than tv_start writes endDate.
						if(textView.getId()==R.id.tv_start){
							startDate = year+DateUtils.padTwoDigits(month)+DateUtils.padTwoDigits(day);
							LogUtil.logInfoWithTag(TAG,startDate);
						}else{
							endDate = year+DateUtils.padTwoDigits(month)+DateUtils.padTwoDigits(day);
							LogUtil.logInfoWithTag(TAG,endDate);
						}
					}
					
				});
		
		datePicker.show(rootLayout);
		datePicker.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				WindowManager.LayoutParams lp = getWindow().getAttributes();
		    	lp.alpha = 1f;
				getWindow().setAttributes(lp);
			}
		});
	}

	@Override
	protected void handleHandlerMessage(Message msg) {

	}
}
