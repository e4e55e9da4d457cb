/*
 * Carries the account fields for order, deal and cancel requests, with account and branch preset
 * by the constructor.
 */
package app.trade.request;

public class AccountRequest {

    public String accountId;
    public String branchId;
    /* 撤单时要撤的委托编号；为空时[180,56]只查可撤委托 */
    public String entrustNo;

    public AccountRequest() {
        this.accountId = "9999";
        this.branchId = "012873";
    }
}
