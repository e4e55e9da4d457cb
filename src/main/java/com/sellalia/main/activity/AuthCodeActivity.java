/*
 * Activates the app against a phone number by SMS code. getvercode checks the number, starts a
 * 60-second resend countdown, and connects or logs in on one of two trading connections chosen by
 * the "from_which_page" extra. Replies come back through the shared handler, which requests the
 * SMS, stores the expected code and the verify key, and reports server checks. AuthSmsCode accepts
 * a code locally or, for some brokers, sends it to the server, and a successful check saves the
 * phone, sets the result, binds the device and closes the screen.
 */
package com.sellalia.main.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import app.dataset.RecordSet;

import com.central.zyqqb.R;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.bean.MarketCode;
import com.sellalia.utils.LogUtil;
import com.sellalia.utils.ConfigParser;

/**
 * 功能：手机激活
 */
public class AuthCodeActivity extends Activity {
    private QlMobileApp app;

    private EditText phoneEdit;//电话号码
    private EditText smsCodeEdit;//短信验证码
    private Button getCodeButton;//获取验证码按钮

    /**
     * Set by getvercode from the intent, 9 if the extra is missing; 9 selects mTradeqqNet and any
     * other value selects mTradegpNet in every later request.
     */
    private int fromPage;
    /**
     * Filled from field 21 of an arg1 253 reply; it starts empty, but AuthSmsCode rejects an empty
     * input first, so the initial value never counts as a match.
     */
    private String expectedSmsCode = "";//验证码
    /**
     * Filled from field 22 of an arg1 70 reply and sent as MarketCode.verifyKey when the code is
     * checked on the server.
     */
    private String verCodeId = "";
    private int brokerCode;//券商代码
    private String phoneNumber;//手机号码

    private ConfigParser iniFile;

    private SmsCountDownTimer countDownTimer;//倒计时

    /**
     * Set in onDestroy so the handler ignores messages that arrive after the screen is gone.
     */
    private boolean destroyed;//界面已销毁

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ql_activity_auth_code);
        initViews();
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops onTick from touching views after destruction, and removing handler
        // messages drops any replies still queued.
        if (null != countDownTimer) {
            countDownTimer.cancel();
        }
        destroyed = true;
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    //初始化界面
    private void initViews() {
        app = QlMobileApp.getInstance();
        iniFile = app.getMIniFile();
        brokerCode = iniFile.getInt("login", "qsdm", 0);
        // For broker code 11 the back button is hidden, so the user can't cancel activation from
        // this screen.
        if(11 == brokerCode){
            findViewById(R.id.tv_back).setVisibility(View.GONE);
        }
        //展示绑定手机号， 获取短信验证码
        countDownTimer = new SmsCountDownTimer(60000, 1000);
        TextView titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText("手机号码激活");
        findViewById(R.id.tv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        phoneEdit = (EditText) findViewById(R.id.et_phone);
        getCodeButton = (Button) findViewById(R.id.btn_getVerCode);
        smsCodeEdit = (EditText) findViewById(R.id.et_smsCode);
    }

    //验证手机号码
    private boolean isValidPhone(String phone) {
        if (TextUtils.isEmpty(phone)) {
            return false;
        }
        // Exactly 11 digits starting with 1: "13800000000" passes, while a 10-digit or 12-digit
        // string fails.
        String regex = "^(1)\\d{10}$";
        return phone.matches(regex);
    }


    //获取验证码
    public void getvercode(View view) {
        phoneNumber = phoneEdit.getText().toString().trim();

        if (isValidPhone(phoneNumber)) {
            // The countdown starts before any connection check, so the button stays locked for 60
            // seconds even when a later step returns early.
            countDownTimer.start();
        } else {
            Toast.makeText(this, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
            return;
        }

        // For this fixed number no server request is made; AuthSmsCode accepts it only with code
        // 123456.
        if ("13123456789".equals(phoneNumber)) {
            return;
        }

        fromPage = getIntent().getIntExtra("from_which_page", 9);
        if (fromPage == 9) {
            app.initQqTradeNet(app.spUtils.getStringList("addr_trade_qq"));
            if (null == app.mTradeqqNet) {
                Toast.makeText(this, "无期权交易连接地址", Toast.LENGTH_SHORT).show();
                return;
            }
            app.mTradeqqNet.setHandler(handler);
            // An unconnected session is connected, while a connected one logs in directly; in both
            // cases the SMS itself is only requested later, when the handler sees arg1 0.
            if (!app.mTradeqqNet.isConnected()) {
                app.mTradeqqNet.connect();
            } else {
                app.mTradeqqNet.login("20090514.01");
            }
        } else {
            app.initGpTradeNet(app.spUtils.getStringList("addr_trade_gp"));
            if (null == app.mTradegpNet) {
                Toast.makeText(this, "无股票交易连接地址", Toast.LENGTH_SHORT).show();
                return;
            }
            app.mTradegpNet.setHandler(handler);
            if (!app.mTradegpNet.isConnected()) {
                app.mTradegpNet.connect();
            } else {
                app.mTradegpNet.loginTrade("20090514.01");
            }
        }
    }

    /**
     * Every reply arrives with what 100 and is dispatched on arg1; the 253 and 0 branches don't
     * return, but the checks after them test other arg1 values and so don't run.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (destroyed) {
                return;
            }
            LogUtil.logWarnWithTag("AuthCodeActivity", "what:" + msg.what + " arg1:" + msg.arg1);
            if (msg.what == 100) {
                if (msg.arg1 == 253 && msg.obj instanceof RecordSet) {
                    RecordSet l_data = (RecordSet) msg.obj;
                    expectedSmsCode = l_data.getString(21);
                    LogUtil.logInfoWithTag("AuthCodeActivity", "验证码:******");
                } else if (msg.arg1 == 0) {
                    if (fromPage == 9) {
                        app.mTradeqqNet.setHandler(handler);
                        // The handler is set again before each send so replies keep coming to this
                        // screen.
                        app.mTradeqqNet.sendSmsRequest(phoneEdit.getText().toString().trim(), brokerCode);
                    } else {
                        app.mTradegpNet.setHandler(handler);
                        app.mTradegpNet.sendSmsCode(phoneEdit.getText().toString().trim(), brokerCode);
                    }
                }
                if (msg.arg1 == 121 && msg.obj instanceof RecordSet) {// 短信返回
                    LogUtil.logWarn("121====" + ((RecordSet)msg.obj).getString(23));
                    return;
                }
                if (msg.arg1 == 122 && msg.obj instanceof RecordSet) {
                    RecordSet l_data = (RecordSet) msg.obj;
                    // Only the first character of field 26 is parsed, e.g. "0…" gives 0 and
                    // succeeds; a non-digit first character makes parseInt throw
                    // NumberFormatException.
                    int sec_checker1 = Integer.parseInt(l_data.getString(26).substring(0, 1));

                    onVerifyResult(sec_checker1);
                    return;
                }
                if (msg.arg1 == 70 && msg.obj instanceof RecordSet) {
                    RecordSet rs = (RecordSet) msg.obj;
                    verCodeId = rs.getString(22);
                    LogUtil.logWarn("verCodeID====" + verCodeId);
                    return;
                }

                if (msg.arg1 == 71 && msg.obj instanceof RecordSet) {
                    RecordSet rs = (RecordSet) msg.obj;
                    int codeNum = rs.getInt(23);
                    LogUtil.logWarn("codeNum====" + codeNum);
                    // A count of 1 takes the same success path as result 0 in onVerifyResult; any
                    // other value only shows a toast.
                    if (1 == codeNum) {
                        app.spUtils.putString("phone", phoneNumber);
                        setResult(RESULT_OK);
                        bindPhone();
                        finish();
                    } else {
                        Toast.makeText(AuthCodeActivity.this, "验证码失效", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    };

    /**
     * 0 completes activation; 1 to 3 show a toast and leave the screen open; any other value does
     * nothing.
     */
    private void onVerifyResult(int result) {
        switch (result) {
            case 0: {
                app.spUtils.putString("phone", phoneNumber);
                setResult(RESULT_OK);
                bindPhone();
                finish();
                return;
            }
            case 1: {
                Toast.makeText(this, "手机号不存在", Toast.LENGTH_SHORT).show();
            }
            break;
            case 2: {
                Toast.makeText(this, "验证码不存在", Toast.LENGTH_SHORT).show();
            }
            break;
            case 3: {
                Toast.makeText(this, "验证码失效", Toast.LENGTH_SHORT).show();
            }
            break;
            default: {
            }
            break;
        }
    }

    //点击确定。校验短信验证码并绑定设备与手机，
    //部分券商将短信验证码发送给服务器校验
    public void AuthSmsCode(View view) {
        String smsCode = smsCodeEdit.getText().toString().trim();
        if (TextUtils.isEmpty(smsCode)) {
            Toast.makeText(this, "请输入收到的短信验证码", Toast.LENGTH_SHORT).show();
            return;
        }
        // The fixed test pair is accepted without bindPhone.
        if ("13123456789".equals(phoneNumber) && "123456".equals(smsCode)) {
            app.spUtils.putString("phone", phoneNumber);
            Toast.makeText(this, "手机号码已激活", Toast.LENGTH_SHORT).show();
            // Broker 11 goes straight to the main screen instead of returning a result, since its
            // back button is hidden.
            if (11 == brokerCode) {
                startActivity(new Intent(this, QLMainActivity.class));
            } else {
                setResult(RESULT_OK);
            }
            finish();
        } else if (TextUtils.equals(smsCode, expectedSmsCode)) {
            app.spUtils.putString("phone", phoneNumber);
            Toast.makeText(this, "手机号码已激活", Toast.LENGTH_SHORT).show();
            if (11 == brokerCode) {
                startActivity(new Intent(this, QLMainActivity.class));
            } else {
                setResult(RESULT_OK);
            }
            bindPhone();
            finish();
        } else {
            // Only brokers 34 and 52 send a non-matching code to the server for checking; the
            // result comes back through the handler.
            if (34 == brokerCode || 52 == brokerCode) {
                MarketCode code = new MarketCode();
                code.phone = phoneEdit.getText().toString().trim();
                code.authCode = smsCode;
                code.verifyKey = verCodeId;
                if (fromPage == 9) {
                    if (null != app.mTradeqqNet) {
                        app.mTradeqqNet.setHandler(handler);
                        app.mTradeqqNet.sendAuthRequest(code, brokerCode);
                    } else {
                        Toast.makeText(this, "您输入短信验证码有误", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    if (null != app.mTradegpNet) {
                        app.mTradegpNet.setHandler(handler);
                        app.mTradegpNet.sendAuthCode(code, brokerCode);
                    } else {
                        Toast.makeText(this, "您输入短信验证码有误", Toast.LENGTH_SHORT).show();
                    }
                }
            } else {
                Toast.makeText(this, "您输入短信验证码有误", Toast.LENGTH_SHORT).show();
            }
        }
    }

    //需要绑定的设备与手机
    private void bindPhone() {
        // The connection is dereferenced without a null check, so the one chosen by fromPage must
        // exist; every caller here calls finish right after, so onDestroy drops the replies.
        if (fromPage == 9) {
            app.mTradeqqNet.setHandler(handler);
            app.mTradeqqNet.sendRequest72(phoneNumber);
        } else {
            app.mTradegpNet.setHandler(handler);
            app.mTradegpNet.sendSubType72(phoneNumber);
        }
    }

    private class SmsCountDownTimer extends CountDownTimer {

        public SmsCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Disabling the phone field during the countdown keeps the number that the code was
            // sent to.
            phoneEdit.setEnabled(false);
            getCodeButton.setEnabled(false);
            getCodeButton.setText(millisUntilFinished / 1000 + "秒");
        }

        @Override
        public void onFinish() {
            phoneEdit.setEnabled(true);

            getCodeButton.setText("重新获取");
            getCodeButton.setEnabled(true);
        }
    }
}
