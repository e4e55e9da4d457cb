package app.trade.callback;

import java.util.List;

/**
 * 持仓回调接口
 */
public interface HoldingCallback {
    /**
     * Callbacks for a holding query: begin, columns, code, end.
     */
    void onBegin();
    void onColumns(List<String> columns);
    void onCode(String code);
    void onEnd();
}
