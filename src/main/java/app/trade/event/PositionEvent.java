/*
 * Event bus message pairing an integer type code with one position; HoldingLoader posts type 0.
 */
package app.trade.event;

import com.sellalia.common.bean.PositionInfo;

public class PositionEvent {
    public int type;
    public PositionInfo order;

    public PositionEvent(int type, PositionInfo order) {
        this.type = type;
        this.order = order;
    }
}
