/*
 * Bridges quote requests and quote events for a screen of any type. Requests go out on the shared
 * app's quote connection, and handleEvent routes matching event codes to the screen only if it
 * implements the query or list listener interface. Other screens and codes are ignored.
 */
package app.hq.presenter;

import app.dataset.RequestBuilder;
import app.hq.listener.ListResultListener;
import app.hq.listener.QueryResultListener;

import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.base.EventSubscriber;
import com.sellalia.common.bean.StockData;
import com.sellalia.common.bean.StockListEx;

public class HqPresenter<T> extends EventSubscriber {

    private T view;
    private com.sellalia.common.app.QlMobileApp app;

    public HqPresenter(T view) {
        this.view = view;
        app = QlMobileApp.getInstance();
    }

    /**
     * 订阅
     *
     * @param code
     */
    public void subscribe(int market, String code) {
        RequestBuilder.sendIntStringRequest(app.mHqNet, market, code);
    }

    public void sendBytes(String code, byte[] market) {
        // Sets a static field on the app class before the request is built, so the value 2 is seen
        // app-wide by anything reading it later.
        QlMobileApp.queryCodeType = 2;
        RequestBuilder.sendCodeRequestWithMarket(app.mHqNet, code, market);
    }

    @Override
    public void handleEvent(int eventType, int typeMajor, int typeMinor, Object data) {
        // Only event type 0 is routed. Major 100 minor 10 gives a single quote with isSubPush
        // false, and minor 11 gives a list. Major 101 minor 10 gives a single quote reported with
        // isSubPush true.
        if (eventType == 0) {
            switch (typeMajor) {
                case 100:
                    switch (typeMinor) {
                        case 10:
                            // A payload of another type is dropped without a cast or an error.
                            if (data instanceof StockData) {
                                if (view instanceof QueryResultListener) {
                                    ((QueryResultListener) view).onQueryResult(false, (StockData) data);
                                }
                            }
                            break;
                        case 11:
                            if (data instanceof StockListEx) {
                                if (view instanceof ListResultListener) {
                                    ((ListResultListener) view).onListResult(((StockListEx) data).stocks);
                                }
                            }
                            break;
                    }
                    break;
                case 101:
                    switch (typeMinor) {
                        case 10:
                            if (data instanceof StockData) {
                                if (view instanceof QueryResultListener) {
                                    ((QueryResultListener) view).onQueryResult(true, (StockData) data);
                                }
                            }
                            break;
                    }
                    break;
            }
        }
    }
}
