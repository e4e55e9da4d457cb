/*
 * Shows a title-less dialog that lists strings with radio images. Tapping a row moves the
 * selection, and the confirm button dismisses the dialog and reports the chosen item and index.
 * setData and setTitle only store values. onCreate, which runs when the dialog is first shown,
 * reads them to build the views, so both must be called before show. Each tap redraws every row,
 * marking only the row whose position equals selectedIndex.
 */
package com.sellalia.common.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.central.zyqqb.R;
import com.sellalia.common.adapter.AdapterHelper;
import com.sellalia.common.adapter.BaseListAdapter;

import java.util.List;

public class SingleChoiceDialog extends Dialog implements View.OnClickListener{
    private Context context;
    private ListView listView;
    private TextView titleView;
    private Button confirmButton;
    private String selectedItem;
    private int selectedIndex;
    private String title;
    private List<String> items;
    private OnItemSelectedListener listener;
    private BaseListAdapter<String> adapter = null;

    public SingleChoiceDialog(Context context) {
        super(context);
        // Must run before content is set, which happens later in onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.context = context;
    }

    @Override
    public void onClick(View v) {
        this.dismiss();
        // Needs a listener from setData. The dialog is already dismissed when the callback runs.
        listener.onItemSelected(selectedItem, selectedIndex);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ql_dialog_singlechoice);

        initViews();

        titleView.setText(title);
        if (TextUtils.isEmpty(title)) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setVisibility(View.VISIBLE);
        }

        adapter = new BaseListAdapter<String>(context, R.layout.ql_dialog_singlechoise_itme) {
            @Override
            protected void convert(AdapterHelper helper, String item) {
                // Every visible row repeats this position check, so one notifyDataSetChanged moves
                // the radio mark to the new row.
                if(selectedIndex == helper.getPosition()) helper.setImageResource2(R.id.iv_choise, R.mipmap.ql_btn_radio_on_pressed);
                else helper.setImageResource2(R.id.iv_choise, R.mipmap.ql_btn_radio_off_pressed);
                helper.setText2(R.id.tv_msg, item);
            }
        };

        listView.setAdapter(adapter);
        adapter.setData(items);

        // Scrolls the list so the initially selected row is visible.
        listView.setSelection(selectedIndex);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedIndex = position;
                selectedItem = items.get(position);
                adapter.notifyDataSetChanged();
            }
        });
    }

    private void initViews(){
        titleView = (TextView) findViewById(R.id.tv_title);
        listView = (ListView) findViewById(R.id.lv_chose);
        findViewById(R.id.divider_line);
        confirmButton = (Button) findViewById(R.id.btn_confirm);
        confirmButton.setOnClickListener(this);
    }

    public void setData(List<String> datas, int selectedIndex, OnItemSelectedListener listener) {
        this.selectedIndex = selectedIndex;
        // selectedIndex must be a valid index into datas, since the item is read at once. With an
        // empty list or an out-of-range index, get throws.
        this.selectedItem = datas.get(selectedIndex);
        this.items = datas;
        this.listener = listener;
    }

    /**
     * This String overload only stores the text. onCreate reads it once, so calls after the dialog
     * is created do not change the shown title.
     */
    public void setTitle(String title) {
        this.title = title;
    }

    public interface OnItemSelectedListener {
        void onItemSelected(String item, int selectedIndex);
    }
}
