/*
 * Provides a Dialog subclass in two forms, plus a builder. The list constructor lays out a title
 * over either a given view or a ListView of names, and forwards item taps to an
 * OptionSelectListener. CustomDialogBuilder records texts, listeners and content in its setters.
 * Its create inflates the custom layout, fills the title, the buttons and the message or content,
 * and returns a dialog that cannot be cancelled. Button taps call the stored DialogInterface
 * listeners without dismissing the dialog.
 */
package com.sellalia.common.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.central.zyqqb.R;

import lib.ui.widget.listener.OptionSelectListener;

public class CustomDialog extends Dialog {

	private TextView titleView;
	private OptionSelectListener optionSelectListener;

	public CustomDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * List dialog: a title line over the item names (or over customView when it is given). A tap
	 * on an item goes to the OptionSelectListener; the listener dismisses the dialog itself.
	 */
	public CustomDialog(Context context, String[] itemNames, View customView) {
		super(context, R.style.dialog1);
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(0xFFFFFFFF);
		// Converts 12 dp to pixels; at density 2.0 this gives 24 px, truncated by the int cast.
		int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
		titleView = new TextView(context);
		titleView.setPadding(padding, padding, padding, padding);
		// Stays hidden until setTitle gets non-empty text.
		titleView.setVisibility(View.GONE);
		root.addView(titleView);
		// With customView, itemNames is not used and no item listener exists.
		if (customView != null) {
			root.addView(customView);
		} else {
			ListView listView = new ListView(context);
			listView.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, itemNames));
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Checked at tap time, so setOptionSelectListener can come after construction;
					// position indexes itemNames.
					if (optionSelectListener != null) {
						optionSelectListener.onItemSelected(parent, view, position, id);
					}
				}
			});
			root.addView(listView);
		}
		setContentView(root);
	}

	/**
	 * The list constructor creates titleView, so the text lands there and shows only when
	 * non-empty. With the theme constructor titleView stays null, and the platform title is set
	 * instead.
	 */
	@Override
	public void setTitle(CharSequence title) {
		if (titleView == null) {
			super.setTitle(title);
			return;
		}
		titleView.setText(title);
		titleView.setVisibility(title == null || title.length() == 0 ? View.GONE : View.VISIBLE);
	}

	public void setOptionSelectListener(OptionSelectListener listener) {
		this.optionSelectListener = listener;
	}

	/**
	 * Setters only record values and nothing is inflated until create, so setters can be called in
	 * any order. Each create builds a new dialog from the current values.
	 */
	public static class CustomDialogBuilder {
		private Context context;
		private String title;
		private String message;
		private String positiveText;
		private String negativeText;
		private View contentView;
		private TextView messageView;
		private DialogInterface.OnClickListener positiveListener;
		private DialogInterface.OnClickListener negativeListener;

		public CustomDialogBuilder(Context context) {
			this.context = context;
		}

		public CustomDialogBuilder setMessage(String message) {
			this.message = message;
			return this;
		}

		public CustomDialogBuilder setTitle(String title) {
			this.title = title;
			return this;
		}

		public CustomDialogBuilder setContentView(View contentView) {
			this.contentView = contentView;
			return this;
		}

		public CustomDialogBuilder setPositiveButton(String positiveText, DialogInterface.OnClickListener listener) {
			this.positiveText = positiveText;
			this.positiveListener = listener;
			return this;
		}

		public CustomDialogBuilder setNegativeButton(String negativeText, DialogInterface.OnClickListener listener) {
			this.negativeText = negativeText;
			this.negativeListener = listener;
			return this;
		}

		public CustomDialog create() {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService("layout_inflater");
			final CustomDialog dialog = new CustomDialog(context, R.style.dialog1);
			View view = inflater.inflate(R.layout.opt_trade_view_dialog_custom, null);
			dialog.addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			((TextView) view.findViewById(R.id.title)).setText(title);
			 
			// Null text hides the button and the shared divider; the divider goes if either button
			// is missing.
			if (positiveText != null) {
				((TextView) view.findViewById(R.id.positiveButton)).setText(positiveText);
				// Without a listener the button is shown but does nothing on tap. With one, the
				// listener receives this dialog and BUTTON_POSITIVE and must dismiss the dialog
				// itself.
				if (positiveListener != null) {
					view.findViewById(R.id.positiveButton).setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
						}
					});
				}
			} else {
				view.findViewById(R.id.divider_line).setVisibility(View.GONE);
				view.findViewById(R.id.positiveButton).setVisibility(View.GONE);
			}
			if (negativeText != null) {
				((TextView) view.findViewById(R.id.negativeButton)).setText(negativeText);
				if (negativeListener != null) {
					view.findViewById(R.id.negativeButton).setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
						}
					});
				}
			} else {
				view.findViewById(R.id.divider_line).setVisibility(View.GONE);
				view.findViewById(R.id.negativeButton).setVisibility(View.GONE);
			}
			 
			// A message wins over contentView, and contentView replaces every child of the content
			// container. When both are null, the layout's own content stays as inflated.
			if (message != null) {
				messageView = ((TextView) view.findViewById(R.id.message));
				messageView.setText(message);
			} else if (contentView != null) {
				((LinearLayout) view.findViewById(R.id.content)).removeAllViews();
				((LinearLayout) view.findViewById(R.id.content)).addView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			} 
			 
			dialog.setContentView(view);
			 
			// Back presses and outside touches do not close the dialog, so it closes only when
			// code dismisses it, as the ConfirmDialog button listeners do.
			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);
			return dialog;
		}

	}

}
