/*
 * Bottom popups with wheel pickers, in two modes. The public constructor builds year, month and
 * day wheels bounded so that no date after today can be chosen. It narrows the month and day
 * ranges when a wheel stops scrolling, and reports year, month and day on the select button. The
 * private constructor, reached through getInstance, builds one wheel of expiry labels and reports
 * a label with its index minus one. Both modes use show or showAtBottom, which toggle the popup,
 * and an OnDateSelectedListener whose two default methods let callers override only the one their
 * mode calls.
 */
package com.sellalia.common.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.central.zyqqb.R;
import com.sellalia.common.view.picker.adapters.NumericWheelAdapter;
import com.sellalia.common.view.picker.adapters.WheelTextAdapter;
import com.sellalia.common.view.wheel.views.OnWheelChangedListener;
import com.sellalia.common.view.wheel.views.OnWheelScrollListener;
import com.sellalia.common.view.wheel.views.WheelView;
import com.sellalia.utils.DensityUtils;

import java.util.Calendar;

public class DatePickerPopup extends PopupWindow implements View.OnClickListener, OnWheelScrollListener, OnWheelChangedListener {
	
	private WheelView yearWheel;
	private WheelView monthWheel;
	private WheelView dayWheel;
	private DateWheelAdapter yearAdapter;
	private DateWheelAdapter monthAdapter;
	private DateWheelAdapter dayAdapter;
	
	private Context context;
	/**
	 * The initial selection, with month and day 1-based; read only while building the wheels.
	 */
	private int year;
	private int month;
	private int day;
	
	/**
	 * Today's date, captured once at construction. The wheels' upper limits derive from these, so
	 * a popup kept past midnight keeps the old limits.
	 */
	private int currentYear;
	private int currentMonth;
	private int currentDay;
	
	private OnDateSelectedListener listener;

	/** 到期月份选择（全部/当月/下月/下季/隔季）的共用实例，回调 -1..3 */
	private static final String[] EXPIRY_LABELS = {"全部", "当月", "下月", "下季", "隔季"};
	/**
	 * Shared label-mode popup reused by getInstance; date-mode popups are never stored here.
	 */
	private static DatePickerPopup instance;
	/**
	 * When true, the next getInstance builds a new popup even if one exists; getInstance then
	 * resets it to false.
	 */
	private static boolean firstShow = true;
	private WheelView labelWheel;

	/**
	 * Constructor
	 */
	public DatePickerPopup(Context context, int year, int month, int day, OnDateSelectedListener listener) {
		this.context = context;
		this.year = year;
		this.month = month;
		this.day = day;
		this.listener = listener;
		
		Calendar calendar = Calendar.getInstance();
		currentYear = calendar.get(Calendar.YEAR);
		// Calendar months are 0-based, so 1 is added to match the 1-based month wheel.
		currentMonth = calendar.get(Calendar.MONTH) + 1;
		currentDay = calendar.get(Calendar.DATE);
		
		setContentView(createContentView());
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setOutsideTouchable(true);
		setBackgroundDrawable(new ColorDrawable(0xFF888888));
		setAnimationStyle(android.R.style.Animation_Dialog);
		update();
	}
	
	/**
	 * 到期月份选择：一个滚轮，选中后回调标签和位置减一（全部为 -1）。
	 */
	private DatePickerPopup(Context context) {
		this.context = context;
		View view = ((LayoutInflater) context.getSystemService("layout_inflater")).inflate(R.layout.ql_view_market_picker, null);
		view.findViewById(R.id.btn_select).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reports before dismissing, so the listener runs while the popup is still
				// showing.
				int index = labelWheel.getCurrentItem();
				if (listener != null) {
					listener.onDateSelected(EXPIRY_LABELS[index], index - 1);
				}
				dismiss();
			}
		});
		labelWheel = (WheelView) view.findViewById(R.id.wheel);
		final LabelAdapter adapter = new LabelAdapter(context);
		labelWheel.setViewAdapter(adapter);
		labelWheel.setVisibleItems(3);
		// Keeps the adapter's highlighted row in step with the wheel as it turns.
		labelWheel.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onValueChanged(WheelView wheel, int oldValue, int newValue) {
				adapter.setSelectedIndex(newValue);
			}
		});
		setContentView(view);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setOutsideTouchable(true);
		setBackgroundDrawable(new ColorDrawable(0xFF888888));
		setAnimationStyle(android.R.style.Animation_Dialog);
	}

	/**
	 * The shared expiry picker; it is rebuilt once after setFirstShow(true) or for a different context.
	 */
	public static DatePickerPopup getInstance(Context context) {
		// Rebuilds when no popup exists, when setFirstShow(true) was called, or when the context
		// is a different object. A rebuilt popup has no listener until setListener is called.
		if (instance == null || firstShow || instance.context != context) {
			instance = new DatePickerPopup(context);
			firstShow = false;
		}
		return instance;
	}

	public static void setFirstShow(boolean isFirst) {
		firstShow = isFirst;
	}

	/**
	 * Only the shared instance is affected; the popup object stays for reuse.
	 */
	public static void clearListener() {
		if (instance != null) {
			instance.listener = null;
		}
	}

	public void setListener(OnDateSelectedListener listener) {
		this.listener = listener;
	}

	/** 滚到第 index 项 */
	public void setSelectedIndex(int index) {
		// Used in label mode; the date-mode constructor never assigns labelWheel.
		labelWheel.setCurrentItem(index);
	}

	public void showAtBottom(View anchor) {
		show(anchor);
	}

	private class LabelAdapter extends WheelTextAdapter {
		LabelAdapter(Context context) {
			super(context, R.layout.ql_item_textview, R.id.tvContent, 0, 20, 16);
		}

		@Override
		public int getItemsCount() {
			return EXPIRY_LABELS.length;
		}

		@Override
		protected CharSequence getItemText(int index) {
			return EXPIRY_LABELS[index];
		}
	}

	/**
	 * Each wheel's index is its value minus its minimum: year index n is 1970 + n, and month or
	 * day index n is n + 1. The initial year, month and day must lie inside the ranges built here.
	 */
	private View createContentView() {
		View view = ((LayoutInflater) context.getSystemService("layout_inflater")).inflate(R.layout.ql_view_date_picker, null);
		view.findViewById(R.id.btn_select).setOnClickListener(this);
		
		yearWheel = (WheelView) view.findViewById(R.id.wh_year);
		yearAdapter = new DateWheelAdapter(context, year - 1970, 16, 20, 1970, currentYear);
		yearWheel.setViewAdapter(yearAdapter);
		yearWheel.setVisibleItems(3);
		yearWheel.setCurrentItem(year - 1970);
		yearWheel.addScrollingListener(this);
		yearWheel.addChangingListener(this);
		
		monthWheel = (WheelView) view.findViewById(R.id.wh_month);
        // Past years allow all 12 months; the current year stops at the current month (see
        // getMaxMonth).
        monthAdapter = new DateWheelAdapter(context, month - 1, 16, 20, 1, getMaxMonth(year, currentYear), "%02d");
        monthWheel.setViewAdapter(monthAdapter);
        monthWheel.setVisibleItems(3);
        monthWheel.setCurrentItem(month - 1);
        monthWheel.addChangingListener(this);
        monthWheel.addScrollingListener(this);
        
        dayWheel = (WheelView)view.findViewById(R.id.wh_day);
        // The day limit is today's day when the initial month is the current one, and the full
        // month length otherwise.
        dayAdapter = new DateWheelAdapter(context, day - 1, 16, 20, 1, getMaxDay(year, month, currentYear, currentMonth), "%02d");
        dayWheel.setViewAdapter(dayAdapter);
        dayWheel.setVisibleItems(3);
        dayWheel.setCurrentItem(day - 1);
        // The day wheel has no scrolling listener, so finishing a day scroll never reshapes the
        // other wheels.
        dayWheel.addChangingListener(this);
		
		return view;
	}

	@Override
	public void onClick(View v) {
		// Any click dismisses, but only the select button reports. Indexes are turned back into
		// values by adding each wheel's minimum.
		if (v.getId() == R.id.btn_select) {
			if (listener != null) {
				listener.onDateSelected(yearWheel.getCurrentItem() + 1970, monthWheel.getCurrentItem() + 1, dayWheel.getCurrentItem() + 1);
			}
		}
		
		dismiss();
	}
	
	@Override
	public void onScrollingStarted(WheelView wheel) {
		
	}

	/**
	 * 滚动结束时刷新最大值范围
	 */
	@Override
	public void onScrollingFinished(WheelView wheel) {
		// Reads all three wheels before any range changes, so later steps compare against the
		// values shown when the scroll ended.
		int selectYear = yearWheel.getCurrentItem() + 1970;
		int selectMonth = monthWheel.getCurrentItem() + 1;
		int selectDay = dayWheel.getCurrentItem() + 1;
		
		if (wheel == yearWheel) {
			// A past year reopens all 12 months. After notifyDataChanged the wheel is set to its
			// own index again, so it redraws with the new range.
			if (selectYear < currentYear) {
				monthAdapter.setMaxValue(12);
				monthAdapter.setMinValue(1);
				monthAdapter.notifyDataChanged();
				monthWheel.setCurrentItem(monthWheel.getCurrentItem());
				monthAdapter.setSelectedIndex(monthWheel.getCurrentItem());
			} else if (selectYear == currentYear) {
				monthAdapter.setMaxValue(currentMonth);
				monthAdapter.setMinValue(1);
				monthAdapter.notifyDataChanged();
				// Clamps a month beyond today: with current month 5 and month 9 showing, the range
				// becomes 1..5 and the wheel jumps to index 4, month 5.
				if (selectMonth > currentMonth) {
					monthWheel.setCurrentItem(currentMonth - 1);
					monthAdapter.setSelectedIndex(currentMonth - 1);
				} else {
					monthWheel.setCurrentItem(monthWheel.getCurrentItem());
					monthAdapter.setSelectedIndex(monthWheel.getCurrentItem());
				}
			}
			// The day range is recomputed for the chosen year with the month read at the start. A
			// day above the new limit is then pulled back to the last allowed day.
			dayAdapter.setMaxValue(getMaxDay(selectYear, selectMonth, currentYear, currentMonth));
			dayAdapter.setMinValue(1);
			dayAdapter.notifyDataChanged();
			if (selectDay > getMaxDay(selectYear, selectMonth, currentYear, currentMonth)) {
				dayWheel.setCurrentItem(getMaxDay(selectYear, selectMonth, currentYear, currentMonth) - 1);
				dayAdapter.setSelectedIndex(getMaxDay(selectYear, selectMonth, currentYear, currentMonth) - 1);
			} else {
				dayWheel.setCurrentItem(dayWheel.getCurrentItem());
				dayAdapter.setSelectedIndex(dayWheel.getCurrentItem());
			}
		} else if (wheel == monthWheel) {
			// Any month in a past year, or an earlier month of the current year, takes this branch.
			if (selectYear < currentYear || selectMonth < currentMonth) {
				// An earlier month has no today limit, so the full month length is allowed.
				dayAdapter.setMaxValue(getDaysInMonth(selectYear, selectMonth));
				dayAdapter.setMinValue(1);
				dayAdapter.notifyDataChanged();
				if (selectDay > getMaxDay(selectYear, selectMonth, currentYear, currentMonth)) {
					dayWheel.setCurrentItem(getMaxDay(selectYear, selectMonth, currentYear, currentMonth) - 1);
					dayAdapter.setSelectedIndex(getMaxDay(selectYear, selectMonth, currentYear, currentMonth) - 1);
				} else {
					dayWheel.setCurrentItem(dayWheel.getCurrentItem());
					dayAdapter.setSelectedIndex(dayWheel.getCurrentItem());
				}
			} else if (selectMonth == currentMonth) {
				// For the current month of the current year, days stop at today's day of month.
				dayAdapter.setMaxValue(getMaxDay(selectYear, selectMonth,currentYear, currentMonth));
				dayAdapter.setMinValue(1);
				dayAdapter.notifyDataChanged();
				if (selectDay > getMaxDay(selectYear, selectMonth, currentYear, currentMonth)) {
					dayWheel.setCurrentItem(getMaxDay(selectYear, selectMonth, currentYear, currentMonth) - 1);
					dayAdapter.setSelectedIndex(getMaxDay(selectYear, selectMonth, currentYear, currentMonth) - 1);
				} else {
					dayWheel.setCurrentItem(dayWheel.getCurrentItem());
					dayAdapter.setSelectedIndex(dayWheel.getCurrentItem());
				}
			}
		}
	}
	
	@Override
	public void onValueChanged(WheelView wheel, int oldValue, int newValue) {
		// Only moves the highlighted row; range changes wait for onScrollingFinished.
		if (wheel == yearWheel) {
			yearAdapter.setSelectedIndex(newValue);
		} else if (wheel == monthWheel) {
			monthAdapter.setSelectedIndex(newValue);
		}
		
		if (wheel == dayWheel) {
			dayAdapter.setSelectedIndex(newValue);
		}
	}
	
	/**
	 * 自定义wheel数据适配器
	 *
	 */
	private class DateWheelAdapter extends NumericWheelAdapter {

		/**
		 * Constructor
		 */
		public DateWheelAdapter(Context context, int currentItem, int maxsize, int minsize, int minValue, int maxValue) {
			super(context, R.layout.ql_item_textview, R.id.tvContent, currentItem, maxsize, minsize, minValue, maxValue, null);
		}
		
		/**
		 * Constructor
		 */
		public DateWheelAdapter(Context context, int currentItem, int maxsize, int minsize, int minValue, int maxValue, String format) {
			super(context, R.layout.ql_item_textview, R.id.tvContent, currentItem, maxsize, minsize, minValue, maxValue, format);
		}
	}
	
	/**
	 * 选择日期回调接口
	 *
	 */
	public interface OnDateSelectedListener {
		/** 年月日选择 */
		default void onDateSelected(int year, int month, int day) {
		}

		/** 到期月份选择 */
		default void onDateSelected(String label, int position) {
		}
	}

	public void show(View view) {
		if (!isShowing()) {
			// Only on API level 21 is the popup lifted from the bottom, by the value
			// DensityUtils.getNavigationBarHeight returns; elsewhere the offset is 0. A call while
			// the popup is showing dismisses it instead.
			if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) {
				showAtLocation(view, Gravity.BOTTOM, 0, DensityUtils.getNavigationBarHeight(context));
			} else {
				showAtLocation(view, Gravity.BOTTOM, 0, 0);
			}
		} else {
			dismiss();
		}
	}
	
	//获取某年某月天数
	private int getDaysInMonth(int year, int month) {
		Calendar date = Calendar.getInstance();
		date.set(Calendar.YEAR, year);
		date.set(Calendar.MONTH, month -1);
		date.set(Calendar.DAY_OF_MONTH, 1);// 1号
		// Rolling the 1st back by one day wraps within the same month to its last day, without
		// changing the month. Month 2 gives 29 in a leap year and 28 otherwise.
		date.roll(Calendar.DAY_OF_MONTH, -1);
		return date.get(Calendar.DATE);
	}
	
	/**
	 * 获取某年某月最大天数
	 */
	private int getMaxDay(int year, int month, int currentYear, int currentMonth) {
		// Both calendars keep today's day and time of day, so only year and month differ between
		// them.
		Calendar selectCalendar = Calendar.getInstance();
		selectCalendar.set(Calendar.YEAR, year);
		selectCalendar.set(Calendar.MONTH, month - 1);
		long timeInMillis = selectCalendar.getTimeInMillis();
		
		Calendar currentCalendar = Calendar.getInstance();
		currentCalendar.set(Calendar.YEAR, currentYear);
		currentCalendar.set(Calendar.MONTH, currentMonth - 1);
		long currentTimeInMillis = currentCalendar.getTimeInMillis();
		
		// A gap under one day means the selected month is the current one, or a later one (a
		// negative gap), and both are capped at today's day. Otherwise the full length is
		// returned: selecting month 4 while it is month 5 gives a gap of about a month.
		if (currentTimeInMillis - timeInMillis < 1000L * 60 * 60 * 24) {
			return currentDay;
		} else {
			return getDaysInMonth(year, month);
		}
	}
	
	/**
	 * 获取某年最大月份
	 */
	private int getMaxMonth(int year, int currentYear) {
		// Compares with the currentYear parameter but returns the currentMonth field.
		if (year < currentYear) {
			return 12;
		} else {
			return currentMonth;
		}
	}
}
