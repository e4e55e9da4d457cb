/*
 * Confirmation dialog fragment whose title, title colour and text lines come from its argument
 * Bundle. The view is built in code: a centred title, one grey TextView per line of order_content,
 * then 取消 and 确定 at half width each. 取消 only closes. 确定 closes the dialog and then calls the
 * listener.
 */
package com.sellalia.common.view;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * 委托确认框：标题 order_name（颜色 order_color），每行一条 order_content，取消 / 确定。
 * 确定时先关闭再回调 onConfirm。
 */
public class OrderConfirmDialog extends DialogFragment {

    /**
     * Set by the caller after newInstance. It is not in the arguments.
     */
    private OnConfirmListener listener;

    public static OrderConfirmDialog newInstance(Bundle args) {
        OrderConfirmDialog dialog = new OrderConfirmDialog();
        dialog.setArguments(args);
        return dialog;
    }

    public void setOnConfirmListener(OnConfirmListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getDialog() != null) {
            // Removes the dialog's own title bar, since the title is drawn as a view below. It is
            // requested before the content is set.
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        // Without arguments, an empty Bundle is used, so the defaults apply: an empty black title
        // and no lines.
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        int pad = dp(12);

        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);

        TextView titleView = new TextView(getActivity());
        titleView.setText(args.getString("order_name", ""));
        titleView.setTextSize(18);
        titleView.setGravity(Gravity.CENTER);
        titleView.setPadding(pad, pad, pad, pad);
        titleView.setTextColor(args.getInt("order_color", Color.BLACK));
        root.addView(titleView);

        ArrayList<String> lines = args.getStringArrayList("order_content");
        // A missing list adds no lines, leaving just the title and the buttons.
        if (lines != null) {
            for (String line : lines) {
                TextView lineView = new TextView(getActivity());
                lineView.setText(line);
                lineView.setTextSize(15);
                lineView.setTextColor(Color.DKGRAY);
                // Lines are indented twice the base padding, with a third of it above and below.
                // At density 2, pad is 24 px, giving 48 px on the left and 8 px above and below.
                lineView.setPadding(pad * 2, pad / 3, pad, pad / 3);
                root.addView(lineView);
            }
        }

        LinearLayout buttons = new LinearLayout(getActivity());
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        buttons.setPadding(0, pad, 0, 0);
        TextView cancelView = createButton("取消");
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        TextView confirmView = createButton("确定");
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onConfirm();
                }
            }
        });
        // Width 0 with weight 1 each gives the two buttons half the row.
        buttons.addView(cancelView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(confirmView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        root.addView(buttons);
        return root;
    }

    private TextView createButton(String text) {
        TextView button = new TextView(getActivity());
        button.setText(text);
        button.setTextSize(17);
        button.setGravity(Gravity.CENTER);
        button.setPadding(0, dp(12), 0, dp(12));
        return button;
    }

    private int dp(int value) {
        // Converts dp to pixels, rounding to the nearest: 12 dp at density 1.5 is 18.0 + 0.5,
        // which becomes 18 px.
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    public interface OnConfirmListener {
        void onConfirm();
    }
}
