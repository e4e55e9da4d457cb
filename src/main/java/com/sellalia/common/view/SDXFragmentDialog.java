/*
 * Shows a titled message dialog whose buttons are built at runtime from a string argument.
 * newInstance stores the caller's bundle, which holds "dialog_title", "dialog_content" and
 * "dialog_button", and makes the dialog non-cancelable. onCreateView strips the window title, then
 * fillViews fills the texts and turns each item from ButtonItem.parseItems into a Button tagged
 * with that item. A click passes the tagged item to the listener, which is also responsible for
 * dismissing the dialog.
 */
package com.sellalia.common.view;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.central.zyqqb.R;

import java.util.ArrayList;
import java.util.List;

public class SDXFragmentDialog extends DialogFragment {

    private OnButtonClickListener listener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sdx_dialog, container, false);
        try {
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
            getDialog().getWindow().setBackgroundDrawableResource(R.drawable.rounded_dialog);
        } catch (Exception e) {
            e.printStackTrace();
        }
        fillViews(getArguments(), view);
        return view;
    }

    public static SDXFragmentDialog newInstance(Bundle bundle) {
        SDXFragmentDialog sdxFragmentDialog = new SDXFragmentDialog();
        // Back presses and outside touches do not close the dialog, and the buttons do not dismiss
        // it either.
        sdxFragmentDialog.setCancelable(false);
        sdxFragmentDialog.setArguments(bundle);
        return sdxFragmentDialog;
    }

    public void setOnButtonClickListener(OnButtonClickListener listener) {
        this.listener = listener;
    }

    private void fillViews(Bundle arguments, View view) {
        TextView dialogContent = (TextView) view.findViewById(R.id.sdx_dialog_content);
        TextView dialogTitle = (TextView) view.findViewById(R.id.sdx_dialog_title);
        // An empty or missing title keeps whatever the layout already shows.
        if (!TextUtils.isEmpty(arguments.getString("dialog_title"))) {
            dialogTitle.setText(arguments.getString("dialog_title"));
        }
        dialogContent.setText(arguments.getString("dialog_content"));
        LinearLayout buttonsLayout = (LinearLayout) view.findViewById(R.id.sdx_dialog_buttons);
        // Clears the row first so only the parsed buttons are shown.
        buttonsLayout.removeAllViews();
        List<ButtonItem> itemList = ButtonItem.parseItems(arguments.getString("dialog_button"), getActivity());
        for (int i = 0; i < itemList.size(); i++) {
            ButtonItem item = itemList.get(i);
            Button button = new Button(getActivity());
            button.setText(item.label);
            button.setTag(item);
            button.setBackgroundColor(getActivity().getResources().getColor(R.color.ql_sdx_button_back));
            button.setTextColor(0xff0000ff);
            // The weight of 1 on every button lets them share the row's space equally.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
            buttonsLayout.addView(button, params);

            // A one-pixel-wide divider goes between buttons but not after the last, so three
            // buttons get two dividers.
            if (itemList.size() > 1 && i != itemList.size() - 1) {
                TextView split = new TextView(getActivity());
                split.setMinWidth(1);
                split.setBackgroundColor(getActivity().getResources().getColor(R.color.ql_sdx_divide_color));
                buttonsLayout.addView(split);
            }

            // The item is read back from the view's tag, so the listener receives the ButtonItem
            // that created the clicked button.
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onButtonClick((ButtonItem) v.getTag());
                    }
                }
            });
        }


    }

    public interface OnButtonClickListener {
        public void onButtonClick(ButtonItem item);
    }

    public static class ButtonItem {

        public String key;
        public String label;

        public ButtonItem(String key, String label) {
            this.key = key;
            this.label = label;
        }

        /**
         * If the string equals the ok label, one button is made with an empty key. Otherwise the
         * format is "key,label" pairs joined by "|". A pair without a comma throws at parts[1],
         * and only the items parsed before it are kept, or one ok button with an empty key if none
         * were.
         */
        public static List<ButtonItem> parseItems(String itemsStr, FragmentActivity activity) {
            List<ButtonItem> itemList = new ArrayList<>();
            // The comparison runs before the try, so a null string is not caught here.
            if (itemsStr.equals(activity.getString(R.string.ql_ok))) {
                itemList.add(new ButtonItem("", itemsStr));
            } else {
                try {
                    String tag = "getItems: " + itemsStr;
                    String[] pairs = itemsStr.split("\\|");
                    for (String pair : pairs) {
                        // For example, "a,Yes|b,No" gives keys a and b with labels Yes and No;
                        // text after a second comma in a pair is dropped.
                        String[] parts = pair.split(",");
                        itemList.add(new ButtonItem(parts[0], parts[1]));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (itemList.isEmpty()) {
                        itemList.add(new ButtonItem("", activity.getString(R.string.ql_ok)));
                    }
                }
            }

            return itemList;
        }
    }
}
