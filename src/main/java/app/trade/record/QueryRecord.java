/*
 * Holds one result row: code is the row key and values hold the column texts in configured column
 * order.
 */
package app.trade.record;

import java.util.ArrayList;
import java.util.List;

public class QueryRecord {

    public String code;
    public boolean selected;
    public List<String> values;

    public QueryRecord() {
        this.selected = false;
        this.values = new ArrayList<>();
    }
}
