/*
 * Shows one order cell as a custom LinearLayout: a per-lot amount, profit and stop texts, a
 * lot-count field with an add button, and an order button. setCell binds a CellData and fills the
 * texts. Setting the lot field then triggers AmountWatcher, which parses the typed count, shows
 * amountPerLot times that count as capital and as a negative stop loss, and stores the count back
 * in the cell. The add button changes the field text and so runs the same watcher. The order
 * button passes the bound cell to the public listener only when its lot count is non-zero, and
 * updateArrows restyles the button, border and arrow images.
 */
package com.sellalia.common.view;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.central.zyqqb.R;

import java.util.Locale;

public class RiseFallCellView extends LinearLayout {

    private TextView capitalText;
    private TextView profitText;
    private TextView stopProfitText;
    private TextView stopLossText;
    private EditText amountEdit;
    private Button placeOrderButton;
    private ImageView upImage;
    private ImageView downImage;
    private LinearLayout placeOrderLayout;
    private LinearLayout borderLayout;
    private TextView addAmountText;
    /**
     * The bound cell, null until setCell runs. While it is null the order button and the amount
     * watcher do nothing. The watcher is the only code here that writes its lots.
     */
    private CellData cell;

    /**
     * Kept for the toasts and for the color lookups in setColors.
     */
    private Context context;

    public RiseFallCellView(Context context) {
        super(context);
        init(context);
    }

    public RiseFallCellView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        this.context = context;

        // Inflates into this view itself, so the findViewById calls below find the layout's
        // children; they must come after this line.
        View.inflate(context, R.layout.rise_fall_cell_item, this);


        capitalText = (TextView) findViewById(R.id.txt_zjtr);
        profitText = (TextView) findViewById(R.id.txt_ylgl);
        stopProfitText = (TextView) findViewById(R.id.txt_zdsy);
        stopLossText = (TextView) findViewById(R.id.txt_zdks);
        // The watcher is registered before any cell is bound, so text set before setCell is
        // ignored by it.
        amountEdit = (EditText) findViewById(R.id.et_amount);
        //注册数字改变监听
        amountEdit.addTextChangedListener(new AmountWatcher());

        placeOrderButton = (Button) findViewById(R.id.btn_prace_order);
        upImage = (ImageView) findViewById(R.id.image_up);
        downImage = (ImageView) findViewById(R.id.image_down);
        placeOrderLayout = (LinearLayout) findViewById(R.id.btn_place_order);
        borderLayout = (LinearLayout) findViewById(R.id.line_view_border);


        placeOrderButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    if (cell != null) {
                        // Zero lots shows a prompt instead of placing the order. A null listener
                        // or null cell makes the click do nothing.
                        if (cell.lots == 0) {
                            Toast.makeText(RiseFallCellView.this.context, RiseFallCellView.this.context.getString(R.string.txt_input_wt_num), Toast.LENGTH_SHORT).show();
                        } else {
                            listener.onPlaceOrder(cell);
                        }
                    }
                }
            }
        });

        addAmountText = (TextView) findViewById(R.id.txt_amount_add);
        addAmountText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                //数量自增
                String amountStr = amountEdit.getText().toString();
                // An empty field starts at 1. A value that does not parse as an int is reset to 1
                // rather than incremented.
                if (TextUtils.isEmpty(amountStr)) {
                    amountEdit.setText("1");
                } else {
                    try {
                        int amount = Integer.parseInt(amountStr);
                        // Each increment passes through AmountWatcher. From 999 this yields 1000,
                        // which has four digits, so the watcher shows a toast and restores 999.
                        amountEdit.setText(String.valueOf(amount + 1));
                    } catch (Exception ex) {
                        amountEdit.setText("1");
                    }
                }
                // Keeps the cursor after the last digit so further typing appends.
                amountEdit.setSelection(amountEdit.getText().length());
            }
        });

    }

    /**
     * Binds a cell and shows its totals. Capital shows cell.amountPerLot, which matches one lot.
     * Any exception, including a null cell, is only printed.
     */
    public void setCell(CellData cell) {
        try {
            this.cell = cell;

            // This shows the per-lot amount until the lot field is set below and the watcher
            // overwrites it with the total.
            capitalText.setText(String.format(Locale.CHINA, "%d元", cell.amountPerLot));
            profitText.setText(cell.profitText);
            stopProfitText.setText(cell.stopText);
            // A zero amount is shown without a minus sign; any other amount is shown negated as
            // the stop loss.
            if (cell.amountPerLot == 0) {
                stopLossText.setText(String.format(Locale.CHINA, "%d元", cell.amountPerLot));
            } else {
                stopLossText.setText(String.format(Locale.CHINA, "-%d元", cell.amountPerLot));
            }


            // setText here fires AmountWatcher, which recomputes capital and stop loss as
            // amountPerLot times lots. For example, with an amount of 100 and 3 lots, both show
            // 300.
            if (cell.lots != 0) {
                amountEdit.setText(String.valueOf(cell.lots));
                amountEdit.setSelection(amountEdit.getText().length());
            } else {
                // With zero lots the field text is left unchanged, so the watcher does not run and
                // the totals are zeroed directly.
                capitalText.setText("0元");
                stopLossText.setText("0元");
                amountEdit.setSelection(0);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Holds one cell's values. The outer view reads and writes its private fields directly, and
     * lots is changed only by the amount watcher.
     */
    public static class CellData {
        private String profitText;

        /**
         * Shown as the stop-profit text by setCell; no setter is present, so it keeps this
         * default.
         */
        private String stopText = "无限";

        private int limitAmount;

        private int amountPerLot;

        private int maxCount;

        public String getCode() {
            return code;
        }

        private String code;

        public double getPrice() {
            return price;
        }

        private double price;

        public void setCode(String code) {
            this.code = code;
        }


        public void setPrice(double price) {
            this.price = price;
        }

        public int getLimitAmount() {
            return limitAmount;
        }

        public int getAmount() {
            return amountPerLot;
        }

        public int getMaxCount() {
            return maxCount;
        }

        /**
         * Lot count, starting at 1. getQuantity returns this value, and getAmount returns
         * amountPerLot.
         */
        private int lots = 1;


        public void setLimitAmount(int limitAmount) {
            this.limitAmount = limitAmount;
        }

        public void setProfitText(String profitText) {
            this.profitText = profitText;
        }

        public void setAmount(int amount) {
            this.amountPerLot = amount;
        }

        public int getQuantity() {
            return lots;
        }


        public void setMaxCount(int maxCount) {
            this.maxCount = maxCount;
        }

        public void onChange(int code) {

        }
    }

    public interface OnPlaceOrderListener {
        public void onPlaceOrder(CellData cell);
    }

    public OnPlaceOrderListener listener;

    /**
     * colorRes is used both for the button's text color and for the background of the layout
     * around it; bgRes is a drawable for the border.
     */
    private void setColors(int bgRes, int colorRes) {
        placeOrderButton.setTextColor(ContextCompat.getColor
                (context, colorRes));
        placeOrderLayout.setBackgroundColor(ContextCompat.getColor
                (context, colorRes));

        borderLayout.setBackgroundResource(bgRes);
    }

    /**
     * Arrows are hidden with GONE, not INVISIBLE, so a hidden arrow takes no space. Only the down
     * image can be replaced.
     */
    public void updateArrows(int bgRes, int colorRes, int downRes, boolean upShow, boolean downShow) {
        setColors(bgRes, colorRes);
        upImage.setVisibility(upShow ? View.VISIBLE : View.GONE);
        downImage.setVisibility(downShow ? View.VISIBLE : View.GONE);
        downImage.setImageResource(downRes);
    }


    /**
     * Recomputes the totals on every edit and writes the count into the bound cell. Text that does
     * not parse throws inside the try, so the cell and the texts keep their last values.
     */
    private class AmountWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String edit = s.toString();
            if(cell!=null){
                try {
                    // Counts of up to three characters are accepted; an empty field counts as 0
                    // lots.
                    if (edit.length() <= 3) {
                        int amount;
                        if (TextUtils.isEmpty(edit)) {
                            amount = 0;
                        } else {
                            amount = Integer.valueOf(edit);
                        }
                        // For example, amountPerLot 50 and text "12" give 600, shown as capital
                        // "600元" and stop loss "-600元".
                        int total = cell.amountPerLot * amount;
                        capitalText.setText(String.format(Locale.CHINA, "%d元", total));
                        if (total == 0) {
                            stopLossText.setText(String.format(Locale.CHINA, "%d元", total));
                        } else {
                            stopLossText.setText(String.format(Locale.CHINA, "-%d元", total));
                        }
                        cell.lots = amount;
                        if (cell.lots == 0) {
                            amountEdit.setSelection(0);
                        } else {
                            amountEdit.setSelection(amountEdit.getText().length());
                        }
                    } else {
                        //超过三位数时还原为上次的数量
                        Toast.makeText(context, context.getString(R.string.txt_max_wt_num), Toast.LENGTH_SHORT).show();
                        // The listener is removed while restoring the text so the restoring
                        // setText does not re-enter this method. With lots 250, typing a fourth
                        // digit to make 2501 shows the toast and puts back 250.
                        amountEdit.removeTextChangedListener(this);
                        amountEdit.setText(String.valueOf(cell.lots));
                        amountEdit.setSelection(amountEdit.getText().length());
                        amountEdit.addTextChangedListener(this);
                    }
                }catch (Exception ex){
                    ex.printStackTrace();
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

}
