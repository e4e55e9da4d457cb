/*
 * Shows futures holdings: showColumns gives the view the configured column names and field ids,
 * loadHoldings shows progress and sends the holdings request, and handleEvent turns the reply with
 * result 54 into rows or a message.
 */
package app.trade.presenter;

import app.trade.callback.OrderCallback;
import app.trade.request.BaseRequest;
import app.trade.service.HoldingService;

import com.sellalia.common.base.EventSubscriber;
import com.sellalia.utils.LogUtil;

public class HoldingPresenter extends EventSubscriber {
    private static final String TAG = "c";

    private OrderCallback holdingView = null;
    private HoldingService holdingService = null;

    public HoldingPresenter(OrderCallback orderCallback) {
        this.holdingView = orderCallback;
        this.holdingService = new HoldingService();
    }

    public void showColumns() {
        // Java evaluates arguments left to right, so loadColumns refills the id list before
        // getColumnIds returns it.
        holdingView.onColumns(holdingService.loadColumns(), holdingService.getColumnIds());
    }

    public void loadHoldings() {
        holdingView.showHoldingsProgress();
        BaseRequest baseRequest = new BaseRequest();
        baseRequest.branchId = "012873";
        holdingService.requestHoldings(baseRequest);
    }

    @Override
    public void handleEvent(int type, int code, int result, Object resp) {
        LogUtil.logWarnWithTag(TAG, "ResponseListener--->type:" + type + "--->[" + code + "," + result + "]");
        if (type == 2) {
            if (code == 100) {
                // Only replies to function 54, the one requestHoldings sends, are handled here.
                if (result == 54) {
                    holdingView.hideHoldingsProgress();
                    holdingView.onHoldings(holdingService.parseHoldings(resp));
                }
            } else if (code == 102) {
                if (result == 54) {
                    holdingView.onMessage((String) resp);
                }
            }
        }
    }
}
