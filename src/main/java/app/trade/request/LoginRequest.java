/*
 * Login input; the inherited constructor presets accountId and branchId, while the other fields
 * start null.
 */
package app.trade.request;

public class LoginRequest extends BaseRequest {

    public String clientCode;
    public String password;
    public String hardwareInfo;
    public String ipAddress;
    public String loginKey;
}
