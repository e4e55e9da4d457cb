/*
 * Shows a confirmation dialog through CustomDialog.CustomDialogBuilder. The constructor stores the
 * texts, setListener attaches the callback and can be chained, and show2 builds and displays a
 * fresh dialog. Each button dismisses the dialog first and then passes anchorView, the dialog and
 * the button code to the listener.
 */
package com.sellalia.common.view;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;

public class ConfirmDialog {
	private Context context;
	private String title;
	private String positiveText;
	private String negativeText;
	private String message;
	private View anchorView;
	private CustomDialog.CustomDialogBuilder builder;
	
	private OnDialogButtonListener listener;
	
	public ConfirmDialog(Context context, String title, String message, String positiveText, String negativeText) {
		this.context = context;
		this.title = title;
		this.message = message;
		this.positiveText = positiveText;
		this.negativeText = negativeText;
	}
	
	/**
	 * Creates a new builder on each call, so repeated calls open separate dialogs; the listener is
	 * read at tap time, not here.
	 */
	public void show2() {
		builder = new CustomDialog.CustomDialogBuilder(context);
		builder.setTitle(title);
		
		if (message != null) {
			builder.setMessage(message);
		} else {
			builder.setContentView(anchorView);
		}
		
		// Always registered; a null positiveText makes create hide the positive button and the
		// divider.
		builder.setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				
				if (listener != null) {
					listener.onPositiveClick(anchorView, dialog, which);
				}
			}
		});
		// Null or empty text leaves the builder's negative text null, so create hides that button.
		if (!TextUtils.isEmpty(negativeText)) {
			builder.setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					if (listener != null) {
						listener.onNegativeClick(anchorView, dialog, which);
					}
				}
			});
		}
		builder.create().show();
	}
	
	public ConfirmDialog setListener(OnDialogButtonListener listener) {
		this.listener = listener;
		return this;
	}
	
	public interface OnDialogButtonListener {
		public void onPositiveClick(View view, DialogInterface dialog, int which);
		public void onNegativeClick(View view, DialogInterface dialog, int which);
	}
	
}
