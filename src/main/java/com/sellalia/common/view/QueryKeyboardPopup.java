/*
 * Shows a query keypad popup that collects typed characters in a buffer and reports the whole
 * buffer to an OnQueryInputListener after each key. Digit keys, including multi-digit shortcuts
 * such as "100" and "000", append their text. Delete removes the last character and clean empties
 * the buffer. setInput lets the caller replace the buffer without a callback, so typing continues
 * from text already shown elsewhere. The popup is neither focusable nor outside-touchable, so it
 * stays open while the window beneath keeps focus and receives touches.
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
import com.sellalia.utils.DensityUtils;

public class QueryKeyboardPopup extends PopupWindow {

    private Context context;
    private View contentView;
    /**
     * The buffer has no length cap and no leading-zero rule, so "0" followed by "00" yields "000".
     */
    private StringBuilder input = new StringBuilder();
    private OnQueryInputListener listener = null;

    public QueryKeyboardPopup(Context context) {
        this.context = context;

        contentView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.ql_keyboard_queryhy, null);

        setContentView(contentView);

        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Not taking focus leaves the underlying window's views focused and in control of key
        // input. With outside touch off, taps elsewhere do not close the popup; only iv_dismiss or
        // a second showAtBottom call does.
        setFocusable(false);
        setOutsideTouchable(false);
        update();
        setBackgroundDrawable(new ColorDrawable(0x00000000));
        setAnimationStyle(android.R.style.Animation_Dialog);

        contentView.findViewById(R.id.iv_dismiss).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        bindListeners();
    }

    private View.OnClickListener digitClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // A view with none of the listed ids appends "" and still notifies with the unchanged
            // buffer.
            String digits = "";
            int id = v.getId();
            // Shortcut keys append their whole text, so pressing "10000" after "5" gives "510000"
            // rather than adding a value.
            if (id == R.id.btn_0) digits = "0";
            else if (id == R.id.btn_1) digits = "1";
            else if (id == R.id.btn_2) digits = "2";
            else if (id == R.id.btn_3) digits = "3";
            else if (id == R.id.btn_4) digits = "4";
            else if (id == R.id.btn_5) digits = "5";
            else if (id == R.id.btn_6) digits = "6";
            else if (id == R.id.btn_7) digits = "7";
            else if (id == R.id.btn_8) digits = "8";
            else if (id == R.id.btn_9) digits = "9";
            else if (id == R.id.btn_10) digits = "10";
            else if (id == R.id.btn_100) digits = "100";
            else if (id == R.id.btn_1000) digits = "1000";
            else if (id == R.id.btn_10000) digits = "10000";
            else if (id == R.id.btn_00) digits = "00";
            else if (id == R.id.btn_000) digits = "000";
            input.append(digits);
            if(null != listener) listener.onInputChanged(input.toString());
        }

    };

    private View.OnClickListener actionClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.btn_del) {
                // Delete on an empty buffer returns before notifying. Clean always notifies, with
                // "" once emptied.
                if(input.length() == 0) return;
                input.deleteCharAt(input.length() - 1);
            } else if (id == R.id.btn_clean) {
                input.delete(0, input.length());
            }
            // The listener receives the entire buffer after each change, not just the key pressed.
            if(null != listener) listener.onInputChanged(input.toString());
        }
    };

    private void bindListeners() {
        contentView.findViewById(R.id.btn_del).setOnClickListener(actionClickListener);
        contentView.findViewById(R.id.btn_clean).setOnClickListener(actionClickListener);

        contentView.findViewById(R.id.btn_0).setOnClickListener(digitClickListener);
        contentView.findViewById(R.id.btn_1).setOnClickListener(digitClickListener);
        contentView.findViewById(R.id.btn_2).setOnClickListener(digitClickListener);
        contentView.findViewById(R.id.btn_3).setOnClickListener(digitClickListener);
        contentView.findViewById(R.id.btn_4).setOnClickListener(digitClickListener);
        contentView.findViewById(R.id.btn_5).setOnClickListener(digitClickListener);
        contentView.findViewById(R.id.btn_6).setOnClickListener(digitClickListener);
        contentView.findViewById(R.id.btn_7).setOnClickListener(digitClickListener);
        contentView.findViewById(R.id.btn_8).setOnClickListener(digitClickListener);
        contentView.findViewById(R.id.btn_9).setOnClickListener(digitClickListener);
        contentView.findViewById(R.id.btn_00).setOnClickListener(digitClickListener);
        contentView.findViewById(R.id.btn_000).setOnClickListener(digitClickListener);
        contentView.findViewById(R.id.btn_10).setOnClickListener(digitClickListener);
        contentView.findViewById(R.id.btn_100).setOnClickListener(digitClickListener);
        contentView.findViewById(R.id.btn_1000).setOnClickListener(digitClickListener);
        contentView.findViewById(R.id.btn_10000).setOnClickListener(digitClickListener);
    }

    /**
     * Replaces the buffer without calling the listener, so the caller must already be showing this
     * text.
     */
    public void setInput(String text) {
        input.delete(0, input.length());
        input.append(text);
    }

    public void showAtBottom(View anchor) {
        if (!isShowing()) {
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) {
                // Only on API 21 exactly is the popup raised by the navigation bar height;
                // elsewhere it sits at the bottom edge. Calling again while shown dismisses it.
                showAtLocation(anchor, Gravity.BOTTOM, 0, DensityUtils.getNavigationBarHeight(context));
            } else {
                showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
            }
        } else {
            dismiss();
        }
    }

    /**
     * The listener may be null, and the key handlers then update the buffer without reporting.
     */
    public void setListener(OnQueryInputListener listener) {
        this.listener = listener;
    }

    public interface OnQueryInputListener {
        void onInputChanged(String input);
    }
}
