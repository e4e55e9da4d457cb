/*
 * Builds a row of equal-width header labels from the "组合对冲持仓列表" section of a ConfigParser. For
 * every configured entry it also appends one parsed integer to a list the caller supplies. Views
 * and list entries accumulate across calls.
 */
package com.sellalia.zhdc.ui.layout;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.central.zyqqb.R;
import com.sellalia.utils.ConfigParser;
import com.sellalia.utils.StringUtils2;

import java.util.List;

public class ZhdcLabeLinearLayout extends LinearLayout {

    public ZhdcLabeLinearLayout(Context context) {
        this(context,null);
    }

    public ZhdcLabeLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public ZhdcLabeLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Entries are keys c1 to cn, and a missing cn defaults to 0 and adds nothing. A non-numeric
     * value makes Integer.valueOf throw NumberFormatException, which leaves the list and the views
     * partly built.
     */
    public void initLabels(ConfigParser setting, List<Integer> list) {
        int cn = setting.readInt("组合对冲持仓列表", "cn", 0);
        for (int i = 0; i < cn; i++) {
            String dataString = setting.readString("组合对冲持仓列表", String.format("c%d", i+1), "");
            String name = StringUtils2.getField(dataString, 1, ',');
            Integer field = Integer.valueOf(StringUtils2.getFieldValue(StringUtils2.getField(dataString, 3, ','), 1, ':'));
            list.add(field);
            TextView tv = null;
            // 第2项单独显示，之后的偶数项与前一项合并为"前/后"显示
            if (i == 1) {
                tv = new TextView(getContext());
                tv.setText(name);
            } else if ((i+1) % 2 == 0) {
                // Keys are 1-based, so c%d with i names the previous entry. With cn = 5: i = 0
                // adds no label, i = 1 shows c2's name, and i = 3 shows "c3name/c4name". Passes i
                // = 2 and i = 4 add none.
                String previousEntry = setting.readString("组合对冲持仓列表", String.format("c%d", i), "");
                String previousName = StringUtils2.getField(previousEntry, 1, ',');
                tv = new TextView(getContext());
                tv.setText(String.format("%s/%s", previousName, name));
            }
            if (tv != null) {
                // Zero width with weight 1 gives each label an equal share of the row's width.
                LayoutParams params=new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT,1F);
                tv.setTextColor(ContextCompat.getColor(getContext(), R.color.ql_text_main));
                tv.setGravity(Gravity.CENTER);
                tv.setLayoutParams(params);
                tv.setTextSize(14);
                addView(tv);
            }
        }
    }
}
