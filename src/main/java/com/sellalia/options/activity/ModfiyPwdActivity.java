/*
 * Shows a password-change form for one of two trading accounts, checks the typed passwords
 * locally, and sends a change request over the network object for that account. initEvents reads
 * the intent extras (which account, which password kind) and binds the three inputs, so it must
 * run before modfiyPwd is clicked. modfiyPwd validates and calls sendPwdRequest, which registers
 * messageHandler so the reply reaches handleHandlerMessage. On success the cached login password
 * is replaced only when the trade password (type 1) was changed.
 */
package com.sellalia.options.activity;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.central.zyqqb.R;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.common.bean.WithdrawInfo;

/**
 * 修改密码
 */
public class ModfiyPwdActivity extends BaseActivity {
    /**
     * Read from the "pwd_type" extra, -1 when absent; 1, 2 and 4 choose the title, and only 1
     * triggers the local old-password check and the cache update after success.
     */
    private int pwdType;
    private EditText oldPwdEdit;
    private EditText newPwdEdit;
    private EditText confirmPwdEdit;

    /**
     * Chooses the qq or gp account data and network object throughout; read from the "modfiy_pwd"
     * extra, which defaults to true.
     */
    private boolean isQqAccount = true;
    
    @Override
    protected void initViews() {
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        setContentView(R.layout.ql_activity_modfiy_pwd);
    }

    @Override
    protected void initListeners() {
    }

    @Override
    protected void loadData() {
    }

    /**
     * 确定－>验证原密码,提交修改的密码
     */
    public void modfiyPwd(View view) {
        // Every input is trimmed before checking and sending, so " 123 " is treated as "123".
        String oldPwd = oldPwdEdit.getText().toString().trim();
        if(TextUtils.isEmpty(oldPwd)){
            showToast("请输入原密码");
            return ;
        }
        // 只有在修改交易密码的时后需要验证原密码的正确性
        if(pwdType == 1) {
            // The typed old password must equal the password cached at login for the selected
            // account.
            String oldPwdRight = (isQqAccount ? app.qqAccountInfo.loginConfig.password : app.gpAccountInfo.loginConfig.password);
            if(!oldPwd.equals(oldPwdRight)){
                showToast("原密码输入错误");
                return ;
            }
        }
        
        String newPwd = newPwdEdit.getText().toString().trim();
        if(TextUtils.isEmpty(newPwd)){
            showToast("请输入新密码");
            return ;
        }
        
        String confirmPwd = confirmPwdEdit.getText().toString().trim();
        if(TextUtils.isEmpty(confirmPwd)){
            showToast("请输入确认密码");
            return ;
        }
        //---------- 验证 ----------//
        if(!TextUtils.equals(newPwd, confirmPwd)) {
            showToast("新密码与确认密码不一致,请重新输入");
            return ;
        }
        if(TextUtils.equals(newPwd, oldPwd)) {
            showToast("新旧密码一致,请重新输入新交易密码");
            return ;
        }

        sendPwdRequest(oldPwd, newPwd, pwdType);
    }

    @Override
    protected void initEvents() {
        // Also binds the inputs that modfiyPwd and handleHandlerMessage read, so those methods
        // depend on this having run.
        isQqAccount = getIntent().getBooleanExtra("modfiy_pwd", true);
        pwdType = getIntent().getIntExtra("pwd_type", -1);
        // Any other type, including the -1 default, leaves the title empty.
        String pwdTitle = "";
        if(pwdType == 1){
            pwdTitle = "修改交易密码";
        } else if (pwdType == 4) {
            pwdTitle = "修改口令密码";
        } else if (pwdType == 2) {
            pwdTitle = "修改资金密码";
        }

        ((TextView)findViewById(R.id.tv_title)).setText(pwdTitle);
        findViewById(R.id.tv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        
        oldPwdEdit = (EditText)findViewById(R.id.et_pwd);
        newPwdEdit = (EditText)findViewById(R.id.et_newPwd);
        confirmPwdEdit = (EditText)findViewById(R.id.et_confirmPwd);
    }

    /**
     * 提交修改密码请求
     */
    private void sendPwdRequest(String oldPwd, String newPwd, int type){
        // The dialog shows while the request is pending; the handler is set first so the reply is
        // routed to handleHandlerMessage.
        showLoadingDialog("");
        if(isQqAccount) {
            app.mTradeqqNet.setHandler(messageHandler);
            
            WithdrawInfo bean = new WithdrawInfo();
            bean.fundAccount = app.qqAccountInfo.loginConfig.fundAccount; // 资金账号
            // The cached login password goes in password in every case, while the typed old and
            // new values travel in their own fields.
            bean.password = app.qqAccountInfo.loginConfig.password; // 交易密码
            bean.oldPassword = oldPwd;
            bean.newPassword = newPwd;
            bean.passwordType = type;

            app.mTradeqqNet.sendRequest25(bean);
        } else {
            app.mTradegpNet.setHandler(messageHandler);

            WithdrawInfo bean = new WithdrawInfo();
            bean.fundAccount = app.gpAccountInfo.loginConfig.fundAccount; // 资金账号
            bean.password = app.gpAccountInfo.loginConfig.password; // 交易密码
            bean.oldPassword = oldPwd;
            bean.newPassword = newPwd;
            bean.passwordType = type;
            
            // The gp network uses sendSubType25 where the qq network uses sendRequest25, with an
            // identically filled bean.
            app.mTradegpNet.sendSubType25(bean);
        }
    }

    @Override
    protected void handleHandlerMessage(Message msg) {
        switch (msg.what) {
            case 100:
                // Only a 100 message whose arg1 is 25 is treated as a successful change; all other
                // messages are ignored.
                if(msg.arg1 == 25){
                    //提交修改密码请求成功
                    showToast("修改成功");
                    // Trimmed like the value that was sent, so the cached trade password matches
                    // what the server stored.
                    String pwd = newPwdEdit.getText().toString().trim();
                    if(isQqAccount) {
                        // Only the trade password is cached, and later requests send that cache as
                        // the account password, so other types leave it untouched.
                        if (pwdType == 1) {
                            app.qqAccountInfo.loginConfig.password = pwd;
                        }
                    } else {
                        if (pwdType == 1) {
                            app.gpAccountInfo.loginConfig.password = pwd;
                        }
                    }
                    // Clearing the inputs keeps the old values from being submitted again.
                    oldPwdEdit.setText("");
                    newPwdEdit.setText("");
                    confirmPwdEdit.setText("");
                }
                break;
            default:
                break;
        }
    }
    
}
