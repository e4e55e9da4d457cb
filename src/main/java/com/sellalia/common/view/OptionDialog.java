/*
 * Collects a title and one kind of content, then builds and shows a CustomDialog when show() is
 * called. The content is a list of options, a numeric input or a custom view, and every mode has a
 * 取消 button that only closes. The setters only store state, and none clears the others. show()
 * picks options first, then input, then the custom view, so an earlier setItems hides a later
 * setInput or setCustomView on the same object.
 */
package com.sellalia.common.view;

import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

/**
 * Option dialog on CustomDialog: a list of options (a tap picks one and closes the dialog), a
 * numeric input, or a custom view with 确定 / 取消. The listener gets the chosen text and index;
 * for a custom view it gets "" and 0.
 */
public class OptionDialog {
    private Context context;
    private String title;
    private String[] options;
    /**
     * An out-of-range value shows no checked row; createListView checks the range.
     */
    private int checkedIndex = -1;
    private String inputValue;
    private View customView;
    private OptionSelectListener listener;
    /**
     * Kept so the list's click handler can close the dialog. Set in show() before the list can be
     * tapped.
     */
    private CustomDialog dialog;

    public OptionDialog(Context context) {
        this.context = context;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTitleText(String title) {
        setTitle(title);
    }

    public void setDialogTitle(String title) {
        setTitle(title);
    }

    /**
     * checkedIndex marks the current choice; -1 marks none.
     */
    public void setItems(String[] options, int checkedIndex, OptionSelectListener listener) {
        this.options = options;
        this.checkedIndex = checkedIndex;
        this.listener = listener;
    }

    public void setOptions(String[] options, OptionSelectListener listener) {
        setItems(options, -1, listener);
    }

    public void setOptions(String[] options, int checkedIndex, OptionSelectListener listener) {
        setItems(options, checkedIndex, listener);
    }

    public void setCustomView(View view, OptionSelectListener listener) {
        this.customView = view;
        this.listener = listener;
    }

    public void setContentView(View view, OptionSelectListener listener) {
        setCustomView(view, listener);
    }

    /**
     * 输入框（数字），确定时回调输入内容
     */
    public void setInput(String value, OptionSelectListener listener) {
        // null becomes "", so calling setInput with null still selects input mode in show().
        this.inputValue = value == null ? "" : value;
        this.listener = listener;
    }

    public void show() {
        CustomDialog.CustomDialogBuilder builder = new CustomDialog.CustomDialogBuilder(context);
        builder.setTitle(title);
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface d, int which) {
                d.dismiss();
            }
        });
        // Options take priority over input, and input over the custom view.
        if (options != null) {
            builder.setContentView(createListView());
        } else if (inputValue != null) {
            final EditText editText = new EditText(context);
            // Number keyboard that also allows a decimal point.
            editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            editText.setText(inputValue);
            // Puts the cursor after the current text.
            editText.setSelection(inputValue.length());
            builder.setContentView(editText);
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface d, int which) {
                    d.dismiss();
                    if (listener != null) {
                        // The trimmed text, which may be empty, is passed with index 0.
                        listener.onOptionSelected(editText.getText().toString().trim(), 0);
                    }
                }
            });
        } else {
            // Reached when neither options nor input is set. If no custom view was set either,
            // null goes to the builder.
            builder.setContentView(customView);
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface d, int which) {
                    d.dismiss();
                    if (listener != null) {
                        listener.onOptionSelected("", 0);
                    }
                }
            });
        }
        dialog = builder.create();
        dialog.show();
    }

    private ListView createListView() {
        ListView listView = new ListView(context);
        listView.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_single_choice, options));
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // Marks the current choice only when it is a real row. With -1 nothing starts checked.
        if (checkedIndex >= 0 && checkedIndex < options.length) {
            listView.setItemChecked(checkedIndex, true);
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tap closes the dialog first and then reports. There is no 确定 button in list
                // mode.
                dialog.dismiss();
                if (listener != null) {
                    listener.onOptionSelected(options[position], position);
                }
            }
        });
        return listView;
    }

    public interface OptionSelectListener {
        void onOptionSelected(String option, int index);
    }
}
