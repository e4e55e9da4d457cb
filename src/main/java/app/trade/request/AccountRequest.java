package app.trade.request;

/**
 * A separate class from BaseRequest, with the same two ids and defaults.
 */
public class AccountRequest {

    public String accountId;
    public String branchId;

    public AccountRequest() {
        this.accountId = "9999";
        this.branchId = "012873";
    }
}
