package app.trade.ui.layout.message;

import android.util.SparseArray;
import android.view.View;

import com.sellalia.common.bean.PriceCell;
import com.sellalia.common.bean.StockData;

import java.util.List;

/**
 * One row update for a linked scroll table (Message.obj): the row's view and cells, which
 * instruments the table shows, the column field ids and the row counts before and after.
 */
public class RowUpdateMessage {
    public int index;
    public int rowCount;
    public int oldRowCount;
    public List<Integer> fieldIds;
    public List<StockData> stockList;
    public View rowView;
    public View.OnClickListener clickListener;
    public SparseArray<PriceCell> rowData;
    public List<View> rowViews;
}
