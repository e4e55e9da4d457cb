/*
 * Carries out the three login steps on the futures trade connection. requestLogin sets up the
 * server list and connects on a background thread before sending [180,0] with a fresh public key.
 * sendLoginRequest sends the credentials as [180,2], and sendSessionRequest sends [180,3].
 * LoginPresenter calls the later two as the replies come back, so each step depends on the
 * previous reply.
 */
package app.trade.service;

import app.dataset.RecordSet;
import app.trade.request.LoginRequest;
import app.trade.request.SessionRequest;

import com.sellalia.common.app.QlMobileApp;
import com.sellalia.utils.LogUtil;
import com.sellalia.utils.RsaKeyManager;

import java.util.ArrayList;
import java.util.List;

public class LoginService {

    private static final String TAG = "a";

    private QlMobileApp app;

    public LoginService() {
        this.app = QlMobileApp.getInstance();
    }

    /**
     * The argument is sent as field 20 of the connect request; the method returns before the
     * connection is made.
     */
    public void requestLogin(final String phoneNumber) {

        LogUtil.logWarnWithTag(TAG, "开始期货交易连接[180,0]");

        List servers = new ArrayList();
        // 期货交易地址: qlmobile.cfg [QhIp] ip1, else the broker's server
        servers.add(app.getMIniFile().getString("QhIp", "ip1", "192.168.3.95:20002"));
        // The trade connection is set up with this list before the thread below uses
        // app.mTradeqhNet.
        app.initQhTradeNet(servers);

        // 连接在后台线程完成，连上之后才发[180,0]；连不上时 SocketClient 已报 206
        new Thread(new Runnable() {
            @Override
            public void run() {
                // An existing connection is reused; if connect() still leaves it unconnected, no
                // request is sent.
                if (!app.mTradeqhNet.isConnected()) {
                    app.mTradeqhNet.connect();
                }
                if (app.mTradeqhNet.isConnected()) {
                    sendConnectRequest(phoneNumber);
                }
            }
        }).start();
    }

    private void sendConnectRequest(String phoneNumber) {
        // a fresh key pair is generated; its public key goes with the connect request
        RsaKeyManager keyManager = RsaKeyManager.getInstance();
        keyManager.generateKeyPair();
        String publicKey = keyManager.getPublicKeyString();
        keyManager.getPrivateKey();
        LogUtil.logWarnWithTag(TAG, "publickey len:" + publicKey.trim().length());

        RecordSet request = new RecordSet();
        request.setString(20, phoneNumber);
        request.setString(21, publicKey);
        app.mTradeqhNet.sendRequest(180, 0, request);
    }

    public int sendLoginRequest(LoginRequest loginRequest) {
        LogUtil.logWarnWithTag(TAG, "开始期货交易登陆[180,2]");

        RecordSet out = new RecordSet();
        // Unlike the other requests, branchId goes in field 22 here while field 1 is not set; the
        // password and device fields are sent as given.
        out.setString(3, loginRequest.accountId);
        out.setString(21, loginRequest.clientCode);
        out.setString(22, loginRequest.branchId);
        out.setString(16, loginRequest.password);
        out.setString(43, loginRequest.hardwareInfo);
        out.setString(44, loginRequest.ipAddress);
        return this.app.mTradeqhNet.sendRequest(180, 2, out);
    }

    public int sendSessionRequest(SessionRequest sessionRequest) {
        LogUtil.logWarnWithTag(TAG, "开始期货交易登陆[180,3]");

        RecordSet out = new RecordSet();
        out.setString(3, sessionRequest.accountId);
        out.setString(1, sessionRequest.branchId);
        out.setString(96, sessionRequest.certificate);
        out.setString(97, sessionRequest.signature);
        return this.app.mTradeqhNet.sendRequest(180, 3, out);
    }
}
