/*
 * Account and branch pair sent with requests; the constructor presets both so callers only
 * override them.
 */
package app.trade.request;

public class BaseRequest {

    public String accountId;
    public String branchId;

    public BaseRequest() {
        this.accountId = "9999";
        this.branchId = "012873";
    }
}
