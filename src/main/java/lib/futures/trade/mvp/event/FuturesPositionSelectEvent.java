package lib.futures.trade.mvp.event;

/**
 * 期货持仓选中: posted on the EventBus with the key code of the chosen position row.
 */
public class FuturesPositionSelectEvent {
    public String code;

    public FuturesPositionSelectEvent(String code) {
        this.code = code;
    }
}
