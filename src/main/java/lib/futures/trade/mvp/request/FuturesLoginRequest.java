package lib.futures.trade.mvp.request;

/**
 * 期货登录参数, filled by the login screen.
 */
public class FuturesLoginRequest {
    public String account;
    public String password;
    public String deviceInfo;
    public String deviceId;
    public String version;
}
