/*
 * Session request fields; account and branch are preset here, while certificate and signature stay
 * null unless set.
 */
package app.trade.request;

public class SessionRequest {

    public String certificate;
    public String signature;
    public String accountId;
    public String branchId;

    public SessionRequest() {
        this.accountId = "9999";
        this.branchId = "012873";
    }
}
