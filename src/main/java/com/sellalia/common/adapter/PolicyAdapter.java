/*
 * Backs a list of PriceCell rows, each showing a label and a left and a right check icon whose
 * look comes from an integer state drawn by setCheckIcon. A caller fills rows with setItems, then
 * calls setStyle, which stores policyMode and seeds the icon states from the cells' preselected
 * flags. getView binds each row and attaches click listeners to the enabled icons. Modes 0 to 5
 * keep one selected row in selectedPosition and report it through OnPositionChangeListener, while
 * modes 6 to 13 keep a start and an end row and report both through OnRangeChangeListener. Clicks
 * change cell states and indices in place, then redraw the whole list.
 */
package com.sellalia.common.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.central.zyqqb.R;
import com.sellalia.common.bean.PriceCell;
import com.sellalia.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 价位列表适配器，左右两侧勾选框按 policyMode 渲染
 */
public class PolicyAdapter extends BaseAdapter {
    private Context context;
    private OnPositionChangeListener positionListener = null;
    private OnRangeChangeListener rangeListener = null;
    protected List<PriceCell> items = new ArrayList<>();
    /**
     * Row chosen in single-selection modes 0 to 5, with -1 meaning none. The init methods fall
     * back to a preselected cell only while this is still -1.
     */
    private int selectedPosition = -1;
    /**
     * Start and end rows for range modes 6 to 13, with -1 meaning unset. Modes 8/10 keep start
     * before end, and modes 9/11 keep end before start.
     */
    private int startIndex = -1;
    private int endIndex = -1;
    /**
     * Chosen by setStyle. It decides both how states are seeded and what each icon click does.
     * Values outside 0 to 13 leave cells untouched and turn clicks into plain redraws.
     */
    private int policyMode = -1;
    /**
     * When true, listener callbacks are skipped. setStyle sets it, but constructing any click
     * listener resets it to false, and getView does that for each enabled icon. So suppression
     * lasts only until rows are next bound.
     */
    private boolean suppressCallback = false;

    public PolicyAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, final View convertView, final ViewGroup parent) {
        View view;
        ViewHolder holder;
        // Views are looked up once per inflated row and cached in the tag, so a recycled
        // convertView must carry this adapter's ViewHolder.
        if (convertView == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.ql_item_listview_txbj_mid, parent, false);
            holder.contentText = view.findViewById(R.id.tv_content);
            holder.rootLayout = view.findViewById(R.id.rl_main);
            holder.leftIcon = view.findViewById(R.id.iv_left);
            holder.rightIcon = view.findViewById(R.id.iv_right);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) convertView.getTag();
        }
        // All visuals come from the cell: value is used as the text color and backColor as the row
        // background. States must therefore be set on the PriceCell before notifyDataSetChanged.
        PriceCell item = items.get(position);
        holder.contentText.setText(item.label);
        holder.contentText.setTextColor(item.value);
        holder.rootLayout.setBackgroundColor(item.backColor);
        setCheckIcon(item.leftState, holder.leftIcon);
        setCheckIcon(item.rightState, holder.rightIcon);
        // State 0 disables the icon rather than removing its listener, so a recycled row keeps its
        // earlier listener but in a disabled view. Each bind makes a new listener that captures
        // the current position.
        if (item.leftState != 0) {
            holder.leftIcon.setEnabled(true);
            holder.leftIcon.setOnClickListener(new LeftClickListener(position));
        } else {
            holder.leftIcon.setEnabled(false);
        }
        if (item.rightState != 0) {
            holder.rightIcon.setEnabled(true);
            holder.rightIcon.setOnClickListener(new RightClickListener(position));
        } else {
            holder.rightIcon.setEnabled(false);
        }

        return view;
    }

    /**
     * Seeds one side's icons for single-selection modes: 0 and 3 use right 2/1, 4 uses right 4/3,
     * 1 and 5 use left 4/3, and 2 uses left 2/1. The other side keeps whatever state the cells
     * already hold. Afterwards the position listener gets selectedPosition, which is -1 if no cell
     * was preselected and none was selected before.
     */
    private void initPolicyStyle() {
        LogUtil.logWarn("TZxjAdapter--->initPolicyStyle");
        switch (policyMode) {
            case 0:
            case 3:  // 右侧选中2，其余1
                initRightPolicyTwo();
                break;
            case 4:  // 右侧选中4，其余3
                initRightPolicyFour();
                break;
            case 1: // 左侧选中4，其余3
            case 5:
                initLeftPolicyFour();
                break;
            case 2: // 左侧选中2，其余1
                initLeftPolicyTwo();
                break;
        }

        if (positionListener != null && !suppressCallback)
            positionListener.onPositionChanged(selectedPosition);
    }


    /**
     * policyMode 4 使用：右侧选中项为4，其余为3
     */
    private void initRightPolicyFour() {
        int index = 0;
        for (PriceCell cell : items) {
            // An existing selectedPosition wins over the preselected flags. Example: row 2
            // preselected and selectedPosition -1 gives rows 0 and 1 state 3 and row 2 state 4.
            // Every later row gets 3, even one that is also preselected, because selectedPosition
            // is now 2.
            if (cell.preselected && selectedPosition == -1) {  // 预选项
                selectedPosition = index;
                cell.rightState = 4;
            } else if (selectedPosition == index) {
                cell.rightState = 4;
            } else {
                cell.rightState = 3;
            }
            index++;
        }
    }




    /**
     * policyMode 1/5 使用：左侧选中项为4，其余为3
     */
    private void initLeftPolicyFour() {
        int index = 0;
        for (PriceCell cell : items) {
            // Same pattern as the right-side version, but writes leftState, with 4 on the chosen
            // row and 3 elsewhere.
            if (cell.preselected && selectedPosition == -1) {  // 预选项
                selectedPosition = index;
                cell.leftState = 4;
            } else if (selectedPosition == index) {
                cell.leftState = 4;
            } else {
                cell.leftState = 3;
            }
            index++;
        }
    }

    /**
     * policyMode 0/3 使用：预选项记入<code>selectedPosition</code>，
     * 右侧选中项为2，其余为1
     */
    private void initRightPolicyTwo() {
        int index = 0;
        for (PriceCell cell : items) {
            // Same pattern, with 2 on the chosen row and 1 elsewhere on the right side.
            if (cell.preselected && selectedPosition == -1) {  // 预选项
                selectedPosition = index;
                cell.rightState = 2;
            } else if (selectedPosition == index) {
                cell.rightState = 2;
            } else {
                cell.rightState = 1;
            }
            index++;
        }
    }

    /**
     * policyMode 2 使用：左侧选中项为2，其余为1
     */
    private void initLeftPolicyTwo() {
        int index = 0;
        for (PriceCell cell : items) {
            // Same pattern on the left side, with 2 on the chosen row and 1 elsewhere.
            if (cell.preselected && selectedPosition == -1) {  // 预选项
                selectedPosition = index;
                cell.leftState = 2;
            } else if (selectedPosition == index) {
                cell.leftState = 2;
            } else {
                cell.leftState = 1;
            }
            index++;
        }
    }


    /**
     * Copies the new rows into the list this adapter owns. selectedPosition, startIndex and
     * endIndex are kept, so reseeding states from the new cells' preselected flags needs
     * clearSelection and then setStyle.
     */
    public void setItems(List<PriceCell> newItems) {
        items.clear();
        items.addAll(newItems);
        notifyDataSetChanged();
    }


    /**
     * Resets only the indices. Cell states and the view stay as they are until setStyle reseeds
     * them, which, with every index at -1, falls back to preselected cells.
     */
    public void clearSelection() {
        selectedPosition = startIndex = endIndex = -1;
    }

    protected class ViewHolder {
        public TextView contentText;
        public RelativeLayout rootLayout;
        private ImageView leftIcon;
        private ImageView rightIcon;
    }


    /**
     * Called with the selected row in modes 0 to 5, including -1 from setStyle when nothing is
     * chosen.
     */
    public interface OnPositionChangeListener {
        void onPositionChanged(int position);
    }

    /**
     * Called with (start, end) in modes 6 to 13 after seeding or a click; either value may be -1.
     */
    public interface OnRangeChangeListener {
        void onRangeChanged(int startIndex, int endIndex);
    }


    public void setPositionListener(OnPositionChangeListener positionListener) {
        this.positionListener = positionListener;
    }

    public void setRangeListener(OnRangeChangeListener rangeListener) {
        this.rangeListener = rangeListener;
    }


    private class LeftClickListener implements View.OnClickListener {
        /**
         * Row this left icon was bound to. Modes 0, 3 and 4 have no left action, so clicks there
         * only redraw.
         */
        private int position;

        public LeftClickListener(int p) {
            position = p;
            // Clearing the flag here means that once rows are bound, later clicks notify the
            // listeners.
            suppressCallback = false;
        }

        @Override
        public void onClick(View v) {
            try {
                switch (policyMode) {

                    case 5:
                    case 1:
                        setSingleSelection(position);
                        break;
                    case 2:
                        // 2 左侧2
                        setSingleSelection(position);
                        break;
                    case 6:
                    case 12:
                    case 13:
                    case 7:
                        setStartIndex(position);
                        break;
                    case 8://设置起点，按右侧方式重新渲染
                    case 10:
                        setStartAndRefreshRight(position);
                        break;
                    case 9://设置起点，按左侧方式重新渲染
                    case 11:
                        setStartAndRefreshLeft(position);
                        break;
                }
            } catch (Exception e) {
                // Errors from a handler are printed and the list is still redrawn below.
                e.printStackTrace();
            }
            notifyDataSetChanged();
        }
    }

    /**
     * 左侧单选
     * @param index
     */
    private void setSingleSelection(int index) {
        // Clicking the already selected row returns before any callback. Otherwise the old row
        // drops to the unchecked state of its pair (1 in mode 2, 3 in modes 1/5) and the clicked
        // row rises to 2 or 4.
        if (index == selectedPosition)
            return;
        if (policyMode == 2) {
            if (selectedPosition != -1)
                items.get(selectedPosition).leftState = 1;
            items.get(index).leftState = 2;
        } else if (policyMode == 5 || policyMode == 1) { // 左侧点击时-选中1个item时
            if (selectedPosition != -1)
                items.get(selectedPosition).leftState = 3;
            items.get(index).leftState = 4;
        }
        selectedPosition = index;
        if (positionListener != null && !suppressCallback)
            positionListener.onPositionChanged(index);
    }

    /**
     *  左侧重新渲染
     * @param index
     */
    private void setEndAndRefreshLeft(int index) {
        // Used by right clicks in modes 9/11. refreshRangeLeft enables right icons only on rows
        // before startIndex, so the new end stays before the start.
        if (index == endIndex)
            return;
        endIndex = index;
        refreshRangeLeft();
    }

    /**
     * 左侧选中起点
     * @param index
     */
    private void setStartIndex(int index) {
        // Left click in modes 6, 7, 12 and 13. Modes 6 and 7 move only the start mark on the left
        // (2/1 or 4/3). Modes 12 and 13 collapse the range onto the clicked row, resetting the old
        // start's left icon and the old end's right icon. The callback reports the clicked row as
        // start along with the current end.
        if (index == startIndex)
            return;
        switch (policyMode) {
            case 6: // 左侧 1/2
                if (startIndex != -1)
                    items.get(startIndex).leftState = 1;
                items.get(index).leftState = 2;
                startIndex = index;
                break;
            case 12: // 左2，右4
                if (startIndex != -1)
                    items.get(startIndex).leftState = 1;
                items.get(index).leftState = 2;
                if (endIndex != -1)
                    items.get(endIndex).rightState = 3;
                // Example in mode 12 with start = end = 1: clicking row 3 sets row 1 to left 1 and
                // right 3, row 3 to left 2 and right 4, and reports (3, 3).
                items.get(index).rightState = 4;
                startIndex = index;
                endIndex = index;
                break;
            case 13: // 左4.右2
                if (startIndex != -1)
                    items.get(startIndex).leftState = 3;
                items.get(index).leftState = 4;
                if (endIndex != -1)
                    items.get(endIndex).rightState = 1;
                items.get(index).rightState = 2;
                startIndex = index;
                endIndex = index;
                break;
            case 7: // 左侧 3/4
                if (startIndex != -1)
                    items.get(startIndex).leftState = 3;
                items.get(index).leftState = 4;
                startIndex = index;
                break;
        }
        if (rangeListener != null  && !suppressCallback)
            rangeListener.onRangeChanged(index, endIndex);
    }

    /**
     * 右侧选中终点
     * @param index
     */
    private void setEndIndex(int index) {
        // Mirror of setStartIndex for right clicks. Modes 6 and 7 move only the end mark, while 12
        // and 13 collapse both marks onto the clicked row just as a left click does. The early
        // return compares against endIndex only.
        if (index == endIndex)
            return;
        switch (policyMode) {
            case 6: // 右侧 1/2
                if (endIndex != -1)
                    items.get(endIndex).rightState = 1;
                items.get(index).rightState = 2;
                endIndex = index;
                break;
            case 12: // 左2，右4
                if (startIndex != -1)
                    items.get(startIndex).leftState = 1;
                items.get(index).leftState = 2;
                if (endIndex != -1)
                    items.get(endIndex).rightState = 3;
                items.get(index).rightState = 4;
                startIndex = index;
                endIndex = index;
                break;
            case 13: // 左4.右2
                if (startIndex != -1)
                    items.get(startIndex).leftState = 3;
                items.get(index).leftState = 4;
                if (endIndex != -1)
                    items.get(endIndex).rightState = 1;
                items.get(index).rightState = 2;
                startIndex = index;
                endIndex = index;
                break;
            case 7: // 右侧 3/4
                if (endIndex != -1)
                    items.get(endIndex).rightState = 3;
                items.get(index).rightState = 4;
                endIndex = index;
                break;
        }
        if (rangeListener != null  && !suppressCallback)
            rangeListener.onRangeChanged(startIndex, index);
    }

    /**
     * 右侧重新渲染
     * @param index
     */
    private void setEndAndRefreshRight(int index) {
        // Right click in modes 8/10. refreshRangeRight enables right icons only on rows after
        // startIndex, so the end stays after the start.
        if (index == endIndex)
            return;
        endIndex = index;
        refreshRangeRight();
    }


    /**
     * 右侧勾选框点击
     */
    private class RightClickListener implements View.OnClickListener {
        private int position;

        public RightClickListener(int p) {
            position = p;
            suppressCallback = false;
        }

        @Override
        public void onClick(View v) {
            try {
                // Modes 1, 2 and 5 have no right action. As on the left, errors are printed and
                // the list is redrawn regardless.
                switch (policyMode) {

                    case 3:
                    case 0:
                        selectPosition(position);
                        break;
                    case 4:
                        selectPosition(position);
                        break;
                    case 9://设置终点，按左侧方式重新渲染
                    case 11:
                        setEndAndRefreshLeft(position);
                        break;
                    case 8://设置终点，按右侧方式重新渲染
                    case 10://与8相同
                        setEndAndRefreshRight(position);
                        break;
                    case 6:
                    case 12:
                    case 13:
                    case 7:
                        setEndIndex(position);
                        break;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            notifyDataSetChanged();

        }
    }


    /**
     * 右侧单选
     * @param newPos
     */
    private void selectPosition(int newPos) {
        // Right-side counterpart of setSingleSelection: modes 0/3 swap states 1 and 2, and mode 4
        // swaps 3 and 4.
        if (newPos == selectedPosition) {
            return;
        }
        if (policyMode == 3 || policyMode == 0) {
            // 右侧2
            if (selectedPosition != -1)
                items.get(selectedPosition).rightState = 1;
            items.get(newPos).rightState = 2;
        } else if (policyMode == 4) {
            // 右侧4
            if (selectedPosition != -1)
                items.get(selectedPosition).rightState = 3;
            items.get(newPos).rightState = 4;
        }
        selectedPosition = newPos;
        if (positionListener != null && !suppressCallback)
            positionListener.onPositionChanged(newPos);
    }


    /**
     * Records the mode and whether this seeding skips callbacks, then seeds the states. Indices
     * are not cleared, so calling it again keeps the current marks instead of returning to
     * preselected cells. Modes 10 and 11 act exactly like 8 and 9. Any exception is printed and
     * the list still redraws.
     */
    public void setStyle(int policyMode, boolean suppressCallback) {
        this.policyMode = policyMode;
        this.suppressCallback = suppressCallback;
        try {
            switch (policyMode) {
                case 0:
                case 1:
                case 2:
                case 3:
                case 4:
                case 5://单选
                    initPolicyStyle();
                    break;
                case 7://左右都是3，选中项为4
                    applyRangeMode7();
                    break;
                case 8://按右侧方式渲染
                case 10:
                    applyRangeMode8();
                    break;
                case 9://按左侧方式渲染
                case 11:
                    applyRangeMode9();
                    break;
                case 6:
                    applyRangeMode6();
                    break;
                case 12://左侧选中2其余1，右侧选中4其余3
                    applyRangeMode12();
                    break;
                case 13://左侧选中4其余3，右侧选中2其余1
                    applyRangeMode13();
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        notifyDataSetChanged();
    }

    private void applyRangeMode12() {
        // The first preselected cell seeds both marks, but only while both are unset; otherwise
        // the existing start and end decide. Example with no marks and row 1 preselected: row 1
        // gets left 2 and right 4, every other row gets left 1 and right 3, and the listener
        // receives (1, 1).
        int index = 0;
        for (PriceCell cell : items) {
            if (cell.preselected && startIndex == -1 && endIndex == -1) {  // 预选项
                startIndex = endIndex = index;
                cell.leftState = 2;
                cell.rightState = 4;
            } else {
                if (startIndex == index)
                    cell.leftState = 2;
                else
                    cell.leftState = 1;
                if (endIndex == index)
                    cell.rightState = 4;
                else
                    cell.rightState = 3;
            }
            index++;
        }
        if (rangeListener != null && !suppressCallback)
            rangeListener.onRangeChanged(startIndex, endIndex);
    }

    private void applyRangeMode13() {
        // Same seeding as applyRangeMode12 with the pairs swapped: left 4/3 and right 2/1.
        int index = 0;
        for (PriceCell cell : items) {
            if (cell.preselected && startIndex == -1 && endIndex == -1) {  // 预选项
                startIndex = endIndex = index;
                cell.leftState = 4;
                cell.rightState = 2;
            } else {
                if (startIndex == index)
                    cell.leftState = 4;
                else
                    cell.leftState = 3;
                if (endIndex == index)
                    cell.rightState = 2;
                else
                    cell.rightState = 1;
            }
            index++;
        }
        if (rangeListener != null && !suppressCallback)
            rangeListener.onRangeChanged(startIndex, endIndex);
    }

    private void applyRangeMode7() {
        // Same seeding as applyRangeMode12, with 4/3 on both sides.
        int index = 0;
        for (PriceCell cell : items) {
            if (cell.preselected && startIndex == -1 && endIndex == -1) {  // 预选项
                startIndex = endIndex = index;
                cell.leftState = 4;
                cell.rightState = 4;
            } else {
                if (startIndex == index)
                    cell.leftState = 4;
                else
                    cell.leftState = 3;
                if (endIndex == index)
                    cell.rightState = 4;
                else
                    cell.rightState = 3;
            }
            index++;
        }
        if (rangeListener != null && !suppressCallback)
            rangeListener.onRangeChanged(startIndex, endIndex);
    }

    private void applyRangeMode9() {
        // Sets up the end-before-start layout: a preselected row i with i > 0 becomes the start
        // and i-1 the end, then refreshRangeLeft derives every state. A preselected row 0 leaves
        // both marks at -1, so every left icon shows 1 and every right icon is 0.
        int index = 0;
        for (PriceCell cell : items) {
            if( cell.preselected && startIndex == -1 && endIndex == -1 && index > 0) {
                startIndex = index;
                endIndex = index - 1;
            }
            index++;
        }
        refreshRangeLeft();
    }

    private void applyRangeMode8() {
        // Start-before-end layout: a preselected row i gives start i and end i+1, or start i-1 and
        // end i when i is the last row. Example: 5 rows with row 4 preselected gives start 3 and
        // end 4. With no preselected row both stay -1, so every left icon is 0 and every right
        // icon is 3.
        int index = 0;
        int count = items.size();
        for(PriceCell cell : items) {
            if(cell.preselected && startIndex == -1 && endIndex == -1) {
                if(index == count - 1) {
                    startIndex = index - 1;
                    endIndex = index;
                } else {
                    startIndex = index;
                    endIndex = index + 1;
                }
            }
            index++;
        }
        refreshRangeRight();
    }

    private void applyRangeMode6() {
        // Same seeding as applyRangeMode12, with 2/1 on both sides.
        int index = 0;
        for (PriceCell cell : items) {
            if (cell.preselected && startIndex == -1 && endIndex == -1) {  // 预选项
                startIndex = endIndex = index;
                cell.leftState = 2;
                cell.rightState = 2;
            } else {
                if (startIndex == index)
                    cell.leftState = 2;
                else
                    cell.leftState = 1;
                if (endIndex == index)
                    cell.rightState = 2;
                else
                    cell.rightState = 1;
            }
            index++;
        }
        if( rangeListener != null && !suppressCallback)
            rangeListener.onRangeChanged(startIndex, endIndex);
    }

    /**
     * 左突出渲染
     */
    private void refreshRangeLeft() {
        // Rows after endIndex get a left icon (2 on the start row, else 1), and rows before
        // startIndex get a right icon (4 on the end row, else 3). All other icons are 0 and
        // disabled. Example with 5 rows, start 3, end 2: rows 0 to 2 show left 0 and right 3, 3,
        // 4; rows 3 and 4 show left 2, 1 and right 0. Because only enabled icons take clicks, the
        // end stays before the start.
        int index = 0;
        for (PriceCell cell  : items) {
            if (index > endIndex) {
                if (startIndex == index)
                    cell.leftState = 2;
                else
                    cell.leftState = 1;
            } else {
                cell.leftState = 0;
            }

            if (index < startIndex) {
                if (index == endIndex)
                    cell.rightState = 4;
                else
                    cell.rightState = 3;
            } else {
                cell.rightState = 0;
            }
            index++;
        }
        if (rangeListener != null && !suppressCallback)
            rangeListener.onRangeChanged(startIndex, endIndex);
    }

    /**
     * 右突出渲染
     */
    private void refreshRangeRight() {
        // Inverse layout: rows before endIndex get left 2/1 and rows after startIndex get right
        // 4/3. Example with 5 rows, start 3, end 4: rows 0 to 3 show left 1, 1, 1, 2 with right 0,
        // and row 4 shows left 0 and right 4.
        int index = 0;
        for (PriceCell cell : items) {
            if(index < endIndex) {
                if(startIndex == index)
                    cell.leftState = 2;
                else
                    cell.leftState = 1;
            } else
                cell.leftState = 0;

            if(index > startIndex) {
                if(index == endIndex)
                    cell.rightState = 4;
                else
                    cell.rightState = 3;
            } else
                cell.rightState = 0;

            index++;
        }
        if (rangeListener != null && !suppressCallback)
            rangeListener.onRangeChanged(startIndex, endIndex);
    }

    /**
     * 选中1个item
     * @param startIndex
     */
    private void setStartAndRefreshLeft(int startIndex) {
        // Left click in modes 9/11. Left icons are enabled only on rows after endIndex, so the new
        // start stays after the end. The full refresh also fires the range callback.
        if (startIndex == this.startIndex)
            return;
        this.startIndex = startIndex;
        refreshRangeLeft();
    }

    /**
     * 选中1个item
     * @param startIndex
     */
    private void setStartAndRefreshRight(int startIndex) {
        // Left click in modes 8/10. Left icons exist only on rows before endIndex, so the start
        // stays before the end.
        if (startIndex == this.startIndex)
            return;
        this.startIndex = startIndex;
        refreshRangeRight();
    }

    /**
     * Maps a state to a drawable: 0 is the plain box, 1 and 2 are the buy pair (unchecked,
     * checked), and 3 and 4 are the sell pair. Any other value hides the icon. Every branch sets
     * visibility, so a recycled icon that was hidden is shown again.
     */
    private void setCheckIcon(int state, ImageView imageView) {
        if (state == 0) { // disabled
            imageView.setVisibility(View.VISIBLE);
            imageView.setImageResource(R.mipmap.policy_cb_normal);
        } else if (state == 1) { // normal
            imageView.setVisibility(View.VISIBLE);
            imageView.setImageResource(R.mipmap.policy_cb_buy_normal);
        } else if (state == 2) { // checked
            imageView.setVisibility(View.VISIBLE);
            imageView.setImageResource(R.mipmap.policy_cb_buy);
        }else if (state == 3) { // normal
            imageView.setVisibility(View.VISIBLE);
            imageView.setImageResource(R.mipmap.policy_cb_sell_normal);
        }
        else if (state == 4) { // checked
            imageView.setVisibility(View.VISIBLE);
            imageView.setImageResource(R.mipmap.policy_cb_sell);
        }
        else {
            imageView.setVisibility(View.GONE);
        }
    }
}
