/*
 * Drives the order-list screen. querySelected reads the query type from the FundCallback view and
 * sends one of three account requests through EntrustService. handleEvent later hands the parsed
 * rows or an error text back to the view. initColumns should run for the same query type before
 * results arrive, because parseEntrusts reads rows with the columns that loadConfig chose.
 */
package app.trade.presenter;

import app.trade.callback.FundCallback;
import app.trade.request.AccountRequest;
import app.trade.service.EntrustService;

import com.sellalia.common.base.EventSubscriber;

public class EntrustPresenter extends EventSubscriber {
    private FundCallback entrustView;
    private EntrustService entrustService;

    public EntrustPresenter(FundCallback fundCallback) {
        this.entrustView = fundCallback;
        this.entrustService = new EntrustService();
    }

    private void cancelSelected() {
        AccountRequest accountRequest = entrustView.getAccount();
        entrustService.cancelEntrust(accountRequest);
    }

    private void queryDealsSelected() {
        AccountRequest accountRequest = entrustView.getAccount();
        entrustService.queryDeals(accountRequest);
    }

    private void queryEntrustsSelected() {
        AccountRequest accountRequest = entrustView.getAccount();
        entrustService.queryEntrusts(accountRequest);
    }

    @Override
    public void handleEvent(int type, int code, int result, Object resp) {
        if (type == 2) {
            if (code == 100) {
                // Results 52, 53 and 56 are the function numbers that queryEntrusts, queryDeals
                // and cancelEntrust send, so all three replies share one handler; code 102 carries
                // a String message instead of a RecordSet.
                if (result == 52 || result == 53 || result == 56) {
                    entrustView.hideQueryProgress();
                    entrustView.onItems(entrustService.parseEntrusts(resp));
                }
            } else if (code == 102) {
                if (result == 52 || result == 53 || result == 56) {
                    entrustView.hideQueryProgress();
                    entrustView.onFailure((String) resp);
                }
            }
        }
    }

    public void querySelected() {
        int index = entrustView.getQueryType();
        // Query type 0 cancels, 1 lists orders and 2 lists deals, the same order loadConfig uses
        // for its sections; any other value sends nothing.
        switch (index) {
            case 0:
                cancelSelected();
                break;
            case 1:
                queryEntrustsSelected();
                break;
            case 2:
                queryDealsSelected();
                break;
        }
    }

    public void initColumns() {
        int index = entrustView.getQueryType();
        entrustService.loadConfig(index);
        entrustView.onColumns(entrustService.getKeyColumnName(), entrustService.getColumnNames());
    }
}
