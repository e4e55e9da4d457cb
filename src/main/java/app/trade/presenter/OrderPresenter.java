/*
 * Places futures orders and loads fund data. submitOrder checks the order fields before sending,
 * loadFundInfo loads the column config and requests fund data, and handleEvent routes result 30 to
 * the order message and result 51 to the fund view. loadContracts must run before the 51 reply
 * arrives, since parseContracts reads the field lists it fills.
 */
package app.trade.presenter;

import android.text.TextUtils;

import app.trade.callback.HoldingCallback;
import app.trade.request.BaseRequest;
import app.trade.request.OrderRequest;
import app.trade.service.OrderService;

import com.sellalia.common.base.EventSubscriber;

public class OrderPresenter extends EventSubscriber {

    private HoldingCallback orderView;
    private OrderService orderService;

    public OrderPresenter(HoldingCallback holdingCallback) {
        this.orderView = holdingCallback;
        this.orderService = new OrderService();
    }

    public void submitOrder(OrderRequest orderRequest) {
        // The first empty field among contract, price and quantity produces its prompt and nothing
        // is sent; progress is shown only when all three are present.
        if (TextUtils.isEmpty(orderRequest.contractCode)) {
            orderView.onOrderMessage("请选择期货");
        } else if (TextUtils.isEmpty(orderRequest.price)) {
            orderView.onOrderMessage("请输入价格");
        } else if (TextUtils.isEmpty(orderRequest.quantity)) {
            orderView.onOrderMessage("请输入数量");
        } else {
            orderView.showOrderProgress();
            orderService.placeOrder(orderRequest);
        }
    }

    public void loadFundInfo() {
        orderService.loadContracts();
        BaseRequest baseRequest = new BaseRequest();
        baseRequest.branchId = "012873";
        orderService.requestFundInfo(baseRequest);
    }

    @Override
    public void handleEvent(int type, int code, int result, Object resp) {
        if (type == 2) {
            if (code == 100) {
                if (result != 30) {
                    if (result == 51) {
                        orderView.onFundInfo(orderService.parseContracts(resp));
                    }
                } else {
                    orderView.hideOrderProgress();
                    orderView.onOrderMessage(orderService.parseOrderResult(resp));
                }
            } else if (code == 102 && result == 30) {
                // Error replies are shown only for order placing; other results with code 102 are
                // ignored.
                orderView.hideOrderProgress();
                orderView.onOrderMessage((String) resp);
            }
        }
    }
}
