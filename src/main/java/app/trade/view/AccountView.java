/*
 * The screen OrderPresenter updates with the stock code, stock name, maximum volume and account
 * list, and reads the selected account from.
 */
package app.trade.view;

import com.sellalia.common.bean.StockHoldingBean;

import java.util.List;

public interface AccountView {

    void showStockCode(String gpdm);

    void showStockName(String gpmc);

    void showMaxVolume(String maxVolume);

    void showAccounts(List<StockHoldingBean> holdings);

    StockHoldingBean getAccount();
}
