/*
 * The screen StockListPresenter updates with stock info, quotes, lists, codes, order results and
 * amounts; getMaxTradable returning null makes loadMaxTradable send no request.
 */
package app.trade.view;

import app.dataset.RecordSet;

import com.sellalia.common.bean.OrderRequest;
import com.sellalia.common.bean.StockData;

import java.util.List;

public interface TradeView {

    void showStockInfo(boolean isAlternative, StockData data);

    void showQuote(RecordSet recordSet);

    void showOrderResult(String result);

    void showAmount(String ye);

    void showStockList(List<StockData> list);

    void showStockCodeText(String content);

    void showStockCodes(List<String> banners);

    OrderRequest getMaxTradable(boolean isOpen);
}
