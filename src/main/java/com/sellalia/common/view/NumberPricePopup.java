/*
 * Shows a price keypad that either builds a numeric price string in a buffer or switches to a
 * named price type, and reports each change through one OnPriceChangeListener callback. Digit and
 * point keys append to the buffer under a seven-character cap and a leading-zero rule. Delete,
 * plus and minus edit the buffer. The price-type buttons clear it and send a fixed label instead,
 * so the listener receives either a number string or a label through the same onChanged method.
 * The hasInput flag records whether the buffer holds an editable number and gates the plus and
 * minus keys. Which of two optional button groups appears depends on mode.
 */
package com.sellalia.common.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.central.zyqqb.R;
import com.sellalia.utils.DecimalUtils;
import com.sellalia.utils.DensityUtils;

import java.math.BigDecimal;

public class NumberPricePopup extends PopupWindow implements View.OnClickListener {

    private Context context;
    private View contentView;
    private OnPriceChangeListener listener;
    /**
     * Typed price text. The digit keys keep its length at 7 or less.
     */
    private StringBuilder input = new StringBuilder();
    private String priceType = "";
    /**
     * True when the buffer holds an editable number. Typing or a seeded value sets it; a
     * price-type button or deleting to empty clears it.
     */
    private boolean hasInput = false;
    private int scale = 1;//控制iv_plus，iv_minus加减的精度，默认设置为1
    /**
     * Chooses which button group bindListeners makes visible.
     */
    private int mode;

    public NumberPricePopup(Context context, String value, boolean hasInput, int scale, int mode) {
        this.context = context;
        this.hasInput = hasInput;
        this.priceType = value;
        this.scale = scale;
        this.mode = mode;
        // When hasInput is true, value is seeded into the buffer as the starting number. Otherwise
        // it serves only as the initial priceType.
        if (hasInput) input.append(value);
        contentView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.ql_keyboard_price, null);

        setContentView(contentView);

        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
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

    @Override
    public void onClick(View view) {
        // Choosing a price type discards the typed number, so plus and minus stay disabled until
        // digits are typed again.
        hasInput = false;

        int id = view.getId();
        // Each button id maps to one fixed label. An id not listed here keeps the previous
        // priceType.
        if (id == R.id.btn_dsj) priceType = "对手价";
        else if (id == R.id.btn_gdj) priceType = "挂单价";
        else if (id == R.id.btn_ztj) priceType = "涨停价";
        else if (id == R.id.btn_dtj) priceType = "跌停价";
        else if (id == R.id.btn_sjzx) priceType = "市价转限";

        else if (id == R.id.btn_sjfok) priceType = "市价FOK";
        else if (id == R.id.btn_sjioc) priceType = "市价IOC";
        else if (id == R.id.btn_sz1) priceType = "对方最优价";
        else if (id == R.id.btn_sz2) priceType = "本方最优价";
        else if (id == R.id.btn_sz3) priceType = "即时成交剩余撤销";
        else if (id == R.id.btn_sz4) priceType = "五档即成剩撤";
        else if (id == R.id.btn_sz5) priceType = "全额成交或撤销";

        // The buffer is emptied before the label is reported, so the next digit starts a fresh
        // number.
        input.delete(0, input.length());
        if (null != listener) listener.onChanged(priceType);
    }

    public void showAbove(View anchor) {
        int[] location = new int[2];
        // Measuring with UNSPECIFIED specs gives the popup's natural height before it is shown,
        // which is needed to place it.
        contentView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int popupHeight = contentView.getMeasuredHeight();
        anchor.getLocationOnScreen(location);
        // A call while already showing dismisses instead, so the method toggles.
        if (!isShowing()) {
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) {
                // Y is the anchor's top edge on screen minus the popup height, so the popup's
                // bottom meets the anchor's top. For example, an anchor at y=1500 and a 600-pixel
                // popup give y=900. Both branches use the same offset.
                showAtLocation(anchor, Gravity.NO_GRAVITY, 0, location[1] - popupHeight);
            } else {
                showAtLocation(anchor, Gravity.NO_GRAVITY, 0, location[1] - popupHeight + 0);
            }
        } else {
            dismiss();
        }
    }

    private View.OnClickListener numberClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // At seven characters every key in this listener, point included, is ignored.
            if (input.length() >= 7) return;
            int id = v.getId();
            if (id == R.id.btn_0) {
                // Once the buffer is exactly "0", no digit may follow, which keeps "00" or "05"
                // from forming. Only the point key can extend it, to "0.".
                if (input.length() == 1 && TextUtils.equals("0", input.toString())) {
                    return;
                } else {
                    input.append("0");
                }
            } else if (id == R.id.btn_1) {
                if (input.length() == 1 && TextUtils.equals("0", input.toString())) {
                    return;
                } else {
                    input.append("1");
                }
            } else if (id == R.id.btn_2) {
                if (input.length() == 1 && TextUtils.equals("0", input.toString())) {
                    return;
                } else {
                    input.append("2");
                }
            } else if (id == R.id.btn_3) {
                if (input.length() == 1 && TextUtils.equals("0", input.toString())) {
                    return;
                } else {
                    input.append("3");
                }
            } else if (id == R.id.btn_4) {
                if (input.length() == 1 && TextUtils.equals("0", input.toString())) {
                    return;
                } else {
                    input.append("4");
                }
            } else if (id == R.id.btn_5) {
                if (input.length() == 1 && TextUtils.equals("0", input.toString())) {
                    return;
                } else {
                    input.append("5");
                }
            } else if (id == R.id.btn_6) {
                if (input.length() == 1 && TextUtils.equals("0", input.toString())) {
                    return;
                } else {
                    input.append("6");
                }
            } else if (id == R.id.btn_7) {
                if (input.length() == 1 && TextUtils.equals("0", input.toString())) {
                    return;
                } else {
                    input.append("7");
                }
            } else if (id == R.id.btn_8) {
                if (input.length() == 1 && TextUtils.equals("0", input.toString())) {
                    return;
                } else {
                    input.append("8");
                }
            } else if (id == R.id.btn_9) {
                if (input.length() == 1 && TextUtils.equals("0", input.toString())) {
                    return;
                } else {
                    input.append("9");
                }
            } else if (id == R.id.iv_point) {
                // A point needs at least one digit before it and may appear only once, so ".5" and
                // "1.2.3" cannot be typed.
                if (input.length() == 0 || input.toString().contains(".")) return;
                input.append(".");
            }
            // Reached only when a character was appended; the early returns skip both the flag and
            // the callback.
            hasInput = true;
            if(null != listener) listener.onChanged(input.toString());
        }
    };

    private View.OnClickListener operationClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.iv_del) {
                if (input.length() > 0) {
                    // Deleting from an empty buffer changes nothing but still notifies the
                    // listener with "".
                    input.deleteCharAt(input.length() - 1);
                }
                // Emptying the buffer turns stepping off. A partial delete leaves hasInput as it
                // was.
                if (input.length() == 0) hasInput = false;
            } else if (id == R.id.iv_plus) {
                // Stepping needs a typed or seeded number. After a price-type button the buffer is
                // empty and the flag is false.
                if (!hasInput) return;
                // Adds one step of 10^-scale and rounds half-up to scale digits. With scale 2,
                // "3.1" becomes "3.11". A buffer ending in "." such as "3." still parses.
                String stepped = new BigDecimal(input.toString()).add(new BigDecimal(DecimalUtils.divideByTenPowToString(1.0F, scale, scale))).setScale(scale, BigDecimal.ROUND_HALF_UP).toString();
                // Results of seven or more characters are dropped and the buffer stays as it was.
                // With scale 2, "999.99" plus one step gives "1000.00", which is refused. Typed
                // input may reach 7 characters, but a stepped result must stay under 7.
                if (stepped.length() >= 7) return;
                input.replace(0, input.length(), stepped);
            } else if (id == R.id.iv_minus) {
                if (!hasInput) return;
                // Mirrors plus but subtracts one step, with the same rounding and the same length
                // limit.
                String stepped = new BigDecimal(input.toString()).subtract(new BigDecimal(DecimalUtils.divideByTenPowToString(1.0F, scale, scale))).setScale(scale, BigDecimal.ROUND_HALF_UP).toString();
                if (stepped.length() >= 7) return;
                input.replace(0, input.length(), stepped);
            }
            // Runs after a delete and after an accepted step. A refused or disabled step returns
            // before this line and sends nothing.
            if(null != listener) listener.onChanged(input.toString());
        }
    };

    private void bindListeners() {
        LinearLayout ll_sh = (LinearLayout) contentView.findViewById(R.id.ll_sh);
        LinearLayout ll_sz = (LinearLayout) contentView.findViewById(R.id.ll_sz);
        // Both groups start hidden. Mode 1 or 18 shows ll_sh, mode 2 or 19 shows ll_sz, and any
        // other mode leaves both hidden.
        ll_sh.setVisibility(View.GONE);
        ll_sz.setVisibility(View.GONE);
        //根据mode显示上海或深圳的价格类型
        if(mode == 1 || mode == 18) {
            ll_sh.setVisibility(View.VISIBLE);
        } if (mode == 2 || mode == 19){
            ll_sz.setVisibility(View.VISIBLE);
        }

        // Price-type buttons go to this class's onClick, digits and point go to
        // numberClickListener, and delete, plus and minus go to operationClickListener.
        contentView.findViewById(R.id.btn_dsj).setOnClickListener(this);
        contentView.findViewById(R.id.btn_gdj).setOnClickListener(this);
        contentView.findViewById(R.id.btn_ztj).setOnClickListener(this);
        contentView.findViewById(R.id.btn_dtj).setOnClickListener(this);
        contentView.findViewById(R.id.btn_sjzx).setOnClickListener(this);

        contentView.findViewById(R.id.btn_sjfok).setOnClickListener(this);
        contentView.findViewById(R.id.btn_sjioc).setOnClickListener(this);
        contentView.findViewById(R.id.btn_sz1).setOnClickListener(this);
        contentView.findViewById(R.id.btn_sz2).setOnClickListener(this);
        contentView.findViewById(R.id.btn_sz3).setOnClickListener(this);
        contentView.findViewById(R.id.btn_sz4).setOnClickListener(this);
        contentView.findViewById(R.id.btn_sz5).setOnClickListener(this);

        contentView.findViewById(R.id.btn_0).setOnClickListener(numberClickListener);
        contentView.findViewById(R.id.btn_1).setOnClickListener(numberClickListener);
        contentView.findViewById(R.id.btn_2).setOnClickListener(numberClickListener);
        contentView.findViewById(R.id.btn_3).setOnClickListener(numberClickListener);
        contentView.findViewById(R.id.btn_4).setOnClickListener(numberClickListener);
        contentView.findViewById(R.id.btn_5).setOnClickListener(numberClickListener);
        contentView.findViewById(R.id.btn_6).setOnClickListener(numberClickListener);
        contentView.findViewById(R.id.btn_7).setOnClickListener(numberClickListener);
        contentView.findViewById(R.id.btn_8).setOnClickListener(numberClickListener);
        contentView.findViewById(R.id.btn_9).setOnClickListener(numberClickListener);
        contentView.findViewById(R.id.iv_point).setOnClickListener(numberClickListener);
        contentView.findViewById(R.id.iv_del).setOnClickListener(operationClickListener);
        contentView.findViewById(R.id.iv_plus).setOnClickListener(operationClickListener);
        contentView.findViewById(R.id.iv_minus).setOnClickListener(operationClickListener);
    }

    public void showAtBottom(View anchor) {
        if (!isShowing()) {
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) {
                // Only on API 21 exactly does the popup sit above the navigation bar; elsewhere it
                // is flush with the bottom. A call while showing dismisses instead.
                showAtLocation(anchor, Gravity.BOTTOM, 0, DensityUtils.getNavigationBarHeight(context));
            } else {
                showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
            }
        } else {
            dismiss();
        }
    }

    /**
     * Only one listener is kept; the last one set receives all changes.
     */
    public void setListener(OnPriceChangeListener listener) {
        this.listener = listener;
    }

    public interface OnPriceChangeListener {
        void onChanged(String value);
    }
}
