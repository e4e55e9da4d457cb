/*
 * Shows a modal dialog built from the ql_toast_main layout, with a title, an optional scrolling
 * message, optional centered text rows, an optional input field and one or two buttons. The
 * constructor only stores texts and flags. onCreate, which Dialog runs when the dialog is first
 * created or shown, inflates the layout, binds the views and wires the buttons. Both buttons
 * dismiss the dialog before calling the IClickCallBack, if one is set. The title and input setters
 * write to views bound in onCreate, so they work only after that point.
 */
package com.sellalia.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.central.zyqqb.R;
import com.sellalia.common.app.IClickCallBack;

import java.util.List;

/**
 * 一个布局的动态对话框
 */
public class DialogUtils extends Dialog {

    private TextView tvTitle;
    private TextView tvMsg;
    private Button btnYes;
    private Button btnNo;
    private LinearLayout llGroup;
    private EditText et_input;

    private String title;
    private String msg;
    private List<String> lst;
    private boolean singleButton;
    private Context mContext;
    /**
     * Stays null until setonClick or setEditTextItem sets it. The button listeners read it at
     * click time, so a callback set after showing still takes effect.
     */
    private IClickCallBack icallBack = null;

    /**
     * Builds a dialog from ql_toast_main; when singleButton is true only the OK button is shown,
     * otherwise OK and Cancel.
     */
    public DialogUtils(Context context, String title, String message, List<String> lst, boolean singleButton) {
        super(context);
        // Must run before any content is set, and that happens later in onCreate; window features
        // cannot be requested once content exists.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.msg = message;
        this.title = title;
        this.singleButton = singleButton;
        this.lst = lst;
        this.mContext = context;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ql_toast_main);
        tvTitle = (TextView) this.findViewById(R.id.tv_toast_title);
        tvMsg = (TextView) this.findViewById(R.id.tv_toast_message);
        et_input = (EditText) this.findViewById(R.id.et_input);
        tvMsg.setMovementMethod(ScrollingMovementMethod.getInstance());

        View line = findViewById(R.id.divider_line);

        tvTitle.setText(title);
        // A null or empty message hides the message view entirely rather than leaving a blank gap.
        if (TextUtils.isEmpty(msg)) {
            tvMsg.setVisibility(View.GONE);
        } else {
            tvMsg.setVisibility(View.VISIBLE);
        }
        tvMsg.setText(msg);

        llGroup = (LinearLayout) findViewById(R.id.ll_group);
        // Each string becomes a centered 14sp row appended to ll_group, full width and as tall as
        // its text (-1 and -2 are MATCH_PARENT and WRAP_CONTENT).
        if (null != lst) {
            for (String item : lst) {
                TextView textView = new TextView(mContext);
                textView.setText(item);
                textView.setTextSize(14);
                textView.setTextColor(mContext.getResources().getColor(R.color.ql_text_main));
                textView.setGravity(Gravity.CENTER);
                llGroup.addView(textView, new ViewGroup.LayoutParams(-1, -2));
            }

        }

        btnYes = (Button) this.findViewById(R.id.btn_toast_ok);
        btnNo = (Button) this.findViewById(R.id.btn_toast_no);
        // With singleButton, the cancel button and divider_line are hidden and no cancel listener
        // is attached.
        if (singleButton) {
            btnNo.setVisibility(View.GONE);
            line.setVisibility(View.GONE);
        } else {
            btnNo.setVisibility(View.VISIBLE);
            line.setVisibility(View.VISIBLE);
            btnNo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismisses first and then notifies, so the callback runs while the dialog is
                    // already closing.
                    dismiss();
                    if (icallBack != null) {
                        icallBack.onClickCancel();
                    }
                }
            });
        }
        btnYes.setHeight(5);
        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (icallBack != null) {
                    icallBack.onClickOk();
                }
            }
        });
    }

    public void setBtnCancelTitle(String title) {
        // btnNo is bound only in onCreate, so calling this before the dialog is created hits a
        // null field.
        btnNo.setText(title);
    }

    public void setBtnYesTitle(String title) {
        btnYes.setText(title);
    }

    public void setEditTextItem(IClickCallBack callBack) {
        // Needs onCreate to have run. It shows the input prefilled with the message, hides the
        // message text and replaces any callback set by setonClick.
        et_input.setVisibility(View.VISIBLE);
        et_input.setText(msg);
        tvMsg.setVisibility(View.GONE);
        this.icallBack = callBack;
    }

    public void setSingleChoiceItems(int resId, int checkedItem, DialogInterface.OnClickListener listenter){

        String[] items = mContext.getResources().getStringArray(resId);

    }

    public void setonClick(IClickCallBack callBack) {
        // Only stores the field, so it may be called before or after the dialog is shown.
        this.icallBack = callBack;
    }

}
