/*
 * Has the same parameters as AdapterView's item-click callback, so a list's click arguments can be
 * passed straight on.
 */
package lib.ui.widget.listener;

import android.view.View;
import android.widget.AdapterView;

/**
 * 列表对话框中某一项被选中
 */
public interface OptionSelectListener {

    void onItemSelected(AdapterView<?> parent, View view, int position, long id);
}
