/*
 * A drop-down popup of eight time options plus cancel. init inflates the layout, wires every
 * option to onClick, and highlights the option at the constructor's position. A tap recolors the
 * rows, calls the listener with a type code and the row index, and dismisses. show makes
 * anchorView visible before dropping down, and the dismiss listener hides it again after any
 * dismissal.
 */
package com.sellalia.common.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.central.zyqqb.R;

public class TimeChoicePopup extends PopupWindow implements View.OnClickListener{
	private View contentView;
	private Context context;
	/**
	 * Must be non-null, because option taps call it without a check.
	 */
	OnTimeSelectedListener listener;
	/**
	 * Shown by show and hidden on every dismiss, whatever closed the popup.
	 */
	View anchorView;
	
	private TextView time1Text;
	private TextView time2Text;
	private TextView time3Text;
	private TextView time4Text;
	private TextView time5Text;
	private TextView time6Text;
	private TextView time7Text;
	private TextView time8Text;
	private TextView cancelText;
	/**
	 * Row index 0..7 to highlight at build time; any other value highlights none.
	 */
	private int position;
	
	public interface OnTimeSelectedListener {
		public void onTimeSelected(int type,int index);
	}
	
	public TimeChoicePopup(Context context, Activity activity, OnTimeSelectedListener listener, int position,View anchorView) {
		this.context = context;
		this.listener = listener;
		this.position = position;
		this.anchorView = anchorView;
		init();
	}
	
	/**
	 * Same as the constructor; each call builds a separate popup.
	 */
	public static TimeChoicePopup create(Context context, Activity activity, OnTimeSelectedListener listener,int position, View anchorView) {
		return new TimeChoicePopup(context, activity, listener, position,anchorView);
	}
	
	private void init() {
		contentView = ((LayoutInflater) context.getSystemService("layout_inflater")).inflate(R.layout.choictime_poupwindow, null);
		time1Text = (TextView) contentView.findViewById(R.id.tv_time1);
		time2Text = (TextView) contentView.findViewById(R.id.tv_time2);
		time3Text = (TextView) contentView.findViewById(R.id.tv_time3);
		time4Text = (TextView) contentView.findViewById(R.id.tv_time4);
		time5Text = (TextView) contentView.findViewById(R.id.tv_time5);
		time6Text = (TextView) contentView.findViewById(R.id.tv_time6);
		time7Text = (TextView) contentView.findViewById(R.id.tv_time7);
		time8Text = (TextView) contentView.findViewById(R.id.tv_time8);
		cancelText = (TextView) contentView.findViewById(R.id.tv_cancel);
		
		time1Text.setOnClickListener(this);
		time2Text.setOnClickListener(this);
		time3Text.setOnClickListener(this);
		time4Text.setOnClickListener(this);
		time5Text.setOnClickListener(this);
		time6Text.setOnClickListener(this);
		time7Text.setOnClickListener(this);
		time8Text.setOnClickListener(this);
		cancelText.setOnClickListener(this);
		
		// Clearing all eight colors first leaves exactly one row highlighted, or none for a
		// position outside 0..7.
		resetTextColors();		
		switch (position) {

		case 0:
			time1Text.setTextColor(ContextCompat.getColor(context,
					R.color.ql_kline_2));
			break;
		case 1:
			time2Text.setTextColor(ContextCompat.getColor(context,
					R.color.ql_kline_2));
			break;
		case 2:
			time3Text.setTextColor(ContextCompat.getColor(context,
					R.color.ql_kline_2));
			break;
			
		case 3:
			time4Text.setTextColor(ContextCompat.getColor(context,
					R.color.ql_kline_2));
			break;
			
		case 4:
			time5Text.setTextColor(ContextCompat.getColor(context,
					R.color.ql_kline_2));
			break;
			
		case 5:
			time6Text.setTextColor(ContextCompat.getColor(context,
					R.color.ql_kline_2));
			break;
			
		case 6:
			time7Text.setTextColor(ContextCompat.getColor(context,
					R.color.ql_kline_2));
			break;
			
		case 7:
			time8Text.setTextColor(ContextCompat.getColor(context,
					R.color.ql_kline_2));
			break;
		default:
			break;
		}

	
		setContentView(contentView);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setAnimationStyle(R.style.AnimTop);
		// A color value of 0 is fully transparent.
		setBackgroundDrawable(new ColorDrawable(0000));
		// Runs for every dismissal, including cancel and option taps.
		setOnDismissListener(new OnDismissListener() {
			
			@Override
			public void onDismiss() {
				anchorView.setVisibility(View.GONE);
				
			}
		});
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Each row reports a fixed type code that does not follow row order: rows 0..7 send types
		// 4, 6, 7, 5, 1, 2, 3 and 12. The second argument is the row index, which matches the
		// constructor's position.
		if(id == R.id.tv_time1) {
			resetTextColors();		
			time1Text.setTextColor(ContextCompat.getColor(context,
					R.color.ql_kline_2));
			// The listener runs before dismiss, so anchorView is still visible during the
			// callback.
			listener.onTimeSelected(4, 0);
						dismiss();
		} else if(id == R.id.tv_time2) {
			resetTextColors();
			time2Text.setTextColor(ContextCompat.getColor(context,
					R.color.ql_kline_2));
			listener.onTimeSelected(6, 1);
			dismiss();
		} else if(id == R.id.tv_time3) {
			resetTextColors();
			time3Text.setTextColor(ContextCompat.getColor(context,
					R.color.ql_kline_2));
			listener.onTimeSelected(7, 2);
			dismiss();
		} else if(id == R.id.tv_time4) {
			resetTextColors();
			time4Text.setTextColor(ContextCompat.getColor(context,
					R.color.ql_kline_2));
			listener.onTimeSelected(5, 3);
			dismiss();
		} else if(id == R.id.tv_time5) {
			resetTextColors();
			time5Text.setTextColor(ContextCompat.getColor(context,
					R.color.ql_kline_2));
			listener.onTimeSelected(1, 4);
			dismiss();
		} else if(id == R.id.tv_time6) {
			resetTextColors();
			time6Text.setTextColor(ContextCompat.getColor(context,
					R.color.ql_kline_2));
			listener.onTimeSelected(2, 5);
			dismiss();
		} else if(id == R.id.tv_time7) {
			resetTextColors();
			time7Text.setTextColor(ContextCompat.getColor(context,
					R.color.ql_kline_2));
			listener.onTimeSelected(3, 6);
			dismiss();
		} else if(id == R.id.tv_time8) {
			resetTextColors();
			time8Text.setTextColor(ContextCompat.getColor(context,
					R.color.ql_kline_2));
			listener.onTimeSelected(12, 7);
			dismiss();
			dismiss();
		} else if(id == R.id.tv_cancel) {
			// Cancel only closes the popup; the highlight and the listener are untouched.
			dismiss();
		} 
		
	}
	
	/**
	 * anchorView is made visible before the popup appears. The view argument is only the drop-down
	 * anchor and may differ from anchorView.
	 */
	public void show(View view) {
		anchorView.setVisibility(View.VISIBLE);
		this.showAsDropDown(view);
	}

	/**
	 * Public, so callers can clear the highlight without selecting; the popup's own code calls it
	 * before each highlight.
	 */
	public void resetTextColors() {
		time1Text.setTextColor(ContextCompat.getColor(context,
				R.color.ql_more_list_bg));
		time2Text.setTextColor(ContextCompat.getColor(context,
				R.color.ql_more_list_bg));
		time3Text.setTextColor(ContextCompat.getColor(context,
				R.color.ql_more_list_bg));
		time4Text.setTextColor(ContextCompat.getColor(context,
				R.color.ql_more_list_bg));
		time5Text.setTextColor(ContextCompat.getColor(context,
				R.color.ql_more_list_bg));
		time6Text.setTextColor(ContextCompat.getColor(context,
				R.color.ql_more_list_bg));
		
		time7Text.setTextColor(ContextCompat.getColor(context,
				R.color.ql_more_list_bg));
		time8Text.setTextColor(ContextCompat.getColor(context,
				R.color.ql_more_list_bg));
	}
	
}
