/*
 * Lets the user choose which stored server site the market-data (hq) connection, the option-trade
 * (qq) connection and the gp trade entry use, with a first option that means automatic.
 * initListeners fills the three labels from saved preferences, and a tap opens an OptionDialog
 * built from the matching stored list. The choice then goes to switchHqAddress, to
 * switchTradeAddress, or, for gp, is only saved. Each switch disconnects the old net, rebuilds it
 * through the app object and logs in again. Results come back as EventBus MessageArgs and are
 * turned into toasts, or into a fallback to all sites when the chosen site fails.
 */
package com.sellalia.main.activity;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.dataset.LoginRequests;

import com.central.zyqqb.R;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.common.base.MessageArgs;
import com.sellalia.common.bean.TradeParams;
import com.sellalia.common.view.OptionDialog;
import com.sellalia.login.QqReLoginManager;
import com.sellalia.utils.LogUtil;
import com.sellalia.utils.PrefsHelper;
import com.sellalia.utils.StringUtils;
import com.sellalia.utils.StringUtils2;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 描述:选择服务器界面
 */
public class SelectServerActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = SelectServerActivity.class.getSimpleName();
    private TextView tvTitle;
    private TextView tvBack;
    private TextView tvHqAddress;
    private TextView tvQqAddress;
    private TextView tvGpAddress;
    private LinearLayout llSelectGp;
    /**
     * Holds the stored list behind the dialog that is open now and is cleared each time one opens.
     * Dialog position p maps to addressList.get(p - 1) because position 0 is the automatic entry.
     */
    List<String> addressList = new ArrayList<>();
    /**
     * Shown and compared as the automatic choice; an empty saved selection also means automatic.
     */
    private String autoSelectText = "自动连接最快站点";

    @Override
    protected void initData(Bundle savedInstanceState) {
        setContentView(R.layout.ql_activity_select_server);
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void initEvents() {
        // Views are looked up here, so initListeners and loadData, which use them, rely on this
        // having run first.
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTitle.setText("连接服务器选择");
        tvHqAddress = (TextView) findViewById(R.id.tv_hq_address);
        tvQqAddress = (TextView) findViewById(R.id.tv_qq_address);
        tvGpAddress = (TextView) findViewById(R.id.tv_gp_address);
        tvBack = (TextView) findViewById(R.id.tv_back);
        llSelectGp = (LinearLayout) findViewById(R.id.ll_select_gp);
    }

    @Override
    protected void initListeners() {
        // Created on demand so the preference reads below cannot hit a null helper.
        if (app.spUtils == null) {
            app.spUtils = PrefsHelper.getInstance(SelectServerActivity.this);
        }

        // When the ini flag HaveStock/isHave is 1, the gp row is hidden and only hq and qq can be
        // chosen.
        if (app.getMIniFile().readInt("HaveStock", "isHave", 0) == 1) {
            llSelectGp.setVisibility(View.GONE);
        }

        List<String> qqAddress = app.spUtils.getStringList("addr_trade_qq");
        String selectedQqAddress = app.spUtils.getString("select_addr_trade_qq");
        String qqText = resolveAddressText(qqAddress, selectedQqAddress);
        tvQqAddress.setText(qqText);

        List<String> hqAddress = app.spUtils.getStringList("addr_hq");
        String selectedHqAddress = app.spUtils.getString("select_addr_hq");
        String hqText = resolveAddressText(hqAddress, selectedHqAddress);
        tvHqAddress.setText(hqText);

        List<String> gpAddress = app.spUtils.getStringList("addr_trade_gp");
        String selectedGpAddress = app.spUtils.getString("select_addr_trade_gp");
        String gpText = resolveAddressText(gpAddress, selectedGpAddress);
        tvGpAddress.setText(gpText);
    }

    @Override
    protected void loadData() {
        tvBack.setOnClickListener(this);
        tvHqAddress.setOnClickListener(this);
        tvQqAddress.setOnClickListener(this);
        tvGpAddress.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The back button closes the screen; every other registered view is one of the three
        // address labels.
        int id = v.getId();
        if (id == R.id.tv_back) {
            finish();
        } else {
            showAddressPicker(v);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MessageArgs args) {
        // The fields are remapped on purpose: getArg1 becomes what, getArg3 becomes arg1 and
        // getArg2 becomes arg2, so handleHandlerMessage reads its own layout. Only events whose
        // top-level what is 1 are forwarded.
        int messageWhat = args.getWhat();
        int what = args.getArg1();
        int arg1 = args.getArg3();
        int arg2 = args.getArg2();
        Object object = args.getObj();
        Message msg = new Message();
        msg.arg1 = arg1;
        msg.arg2 = arg2;
        msg.obj = object;
        msg.what = what;
        switch (messageWhat) {
            case 1:
                handleHandlerMessage(msg);
                break;
            default:
                break;
        }
    }

    @Override
    protected void handleHandlerMessage(Message msg) {
        LogUtil.logWarnWithTag(TAG, "what:" + msg.what + " arg1:" + msg.arg1);
        int ret = msg.arg1;
        switch (msg.what) {
            // arg2 tells the trade result (146, with ret 0 or 1) from the market-data result (144,
            // with ret 7). Other ret values show nothing.
            case 100: //站点切换状态回调
                if (msg.arg2 == 146) {
                    if (ret == 0) {
                        Toast.makeText(appContext, "切换交易地址连接成功", Toast.LENGTH_SHORT).show();
                    } else if (ret == 1) {
                        Toast.makeText(appContext, "切换交易地址后账号登录成功", Toast.LENGTH_SHORT).show();
                    }
                } else if (msg.arg2 == 144) {
                    if (ret == 7) {
                        Toast.makeText(appContext, "行情地址切换成功", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case -100://行情主站点链接失败
                Toast.makeText(appContext, "当前行情站点切换失败，自动为你切换其它行情站点", Toast.LENGTH_SHORT).show();
                List<String> hqAddresses = SelectServerActivity.this.app.spUtils.getStringList("addr_hq");
                // Both market-data nets are dropped before initHqNet builds new ones from the full
                // stored list.
                if (SelectServerActivity.this.app.mHqNet1 != null) {
                    SelectServerActivity.this.app.mHqNet1.disconnect();
                }
                if (SelectServerActivity.this.app.mHqNet != null) {
                    SelectServerActivity.this.app.mHqNet.disconnect();
                }

                SelectServerActivity.this.app.initHqNet(hqAddresses);
                sendHqLogin();
                // The saved selection is overwritten, so resolveAddressText finds no match on the
                // next visit and falls back to the automatic label.
                SelectServerActivity.this.app.spUtils.putString("select_addr_hq", "自动链接最快站点");
                tvHqAddress.setText("自动链接最快站点");

                break;
            case 204://交易站点切换失败
                Toast.makeText(appContext, "当前交易站点切换失败，自动为你切换其它交易站点", Toast.LENGTH_SHORT).show();
                List<String> tradeAddresses = SelectServerActivity.this.app.spUtils.getStringList("addr_trade_qq");
                // The old trade connection is closed only if it exists and is connected. Then the
                // net is rebuilt over every stored trade site and the relogin manager reconnects.
                if (SelectServerActivity.this.app.mTradeqqNet != null && SelectServerActivity.this.app.mTradeqqNet.isConnected()) {
                    SelectServerActivity.this.app.mTradeqqNet.closeConnect();//关闭连接
                }
                SelectServerActivity.this.app.initQqTradeNet(tradeAddresses);
                QqReLoginManager.getInstance().reconnect();
                SelectServerActivity.this.app.spUtils.putString("select_addr_trade_qq", "自动链接最快站点");
                tvQqAddress.setText(autoSelectText);
                break;

        }
    }

    /**
     * Returns the automatic text unless selectedAddress is non-empty and is contained in some
     * stored entry. In that case the label is the part of the selection that
     * StringUtils2.getSplitPart extracts using '|'. An empty stored list or a stale selection both
     * give the automatic text.
     */
    private String resolveAddressText(List<String> address, String selectedAddress) {
        String addressText = autoSelectText;
        if (!TextUtils.isEmpty(selectedAddress)) {
            for (String addressStr : address) {
                if (addressStr.contains(selectedAddress)) {
                    addressText = selectedAddress;
                    break;
                }
            }
        }
        return TextUtils.equals(addressText, autoSelectText) ? addressText : StringUtils2.getSplitPart(addressText, 2, '|');
    }

    /**
     * Without a saved passport under "sjtxz" nothing is sent. The handler is attached before the
     * request so the login reply reaches this activity's messageHandler. Both callers run this
     * right after initHqNet.
     */
    private void sendHqLogin() {
        TradeParams tradeParams = new TradeParams();

        tradeParams.passport = SelectServerActivity.this.app.spUtils.getString("sjtxz");
        if (TextUtils.isEmpty(tradeParams.passport)) {
            return;
        }
        app.mHqNet.setHandler(messageHandler);

        tradeParams.brokerCode = iniFile.readInt("login", "qsdm", 0);
        tradeParams.name = "V5.2.0.43(20200319-1)";

        LoginRequests.requestHqLogin(app.mHqNet, tradeParams);
    }

    private void showAddressPicker(View view) {
        int id = view.getId();
        // Clearing and refilling this list per tap makes the listener index into the list of the
        // label that opened it.
        addressList.clear();
        List<String> address = null;
        if (id == R.id.tv_hq_address) {
            address = SelectServerActivity.this.app.spUtils.getStringList("addr_hq");
        } else if (id == R.id.tv_qq_address) {
            address = SelectServerActivity.this.app.spUtils.getStringList("addr_trade_qq");
        } else if (id == R.id.tv_gp_address) {
            address = SelectServerActivity.this.app.spUtils.getStringList("addr_trade_gp");
        }
        addressList.addAll(address);
        // One extra slot for the automatic entry; with two stored sites, options holds three
        // strings.
        final String[] options = new String[addressList.size() + 1];
        options[0] = autoSelectText;
        for (int i = 0; i < addressList.size(); i++) {
            options[i + 1] = StringUtils2.getSplitPart(addressList.get(i), 2, '|');
        }

        OptionDialog optionDialog = new OptionDialog(SelectServerActivity.this);
        optionDialog.setOptions(options, new OptionDialog.OptionSelectListener() {
            @Override
            public void onOptionSelected(String selectStr, int curPosition) {
                try {
                    // The captured view id decides which switch runs. Position 0 passes an empty
                    // address, which the switch methods read as automatic.
                    if (id == R.id.tv_hq_address) {
                        String hqAddress = "";
                        if (curPosition != 0) {
                            hqAddress = addressList.get(curPosition - 1);
                        }
                        switchHqAddress(selectStr, hqAddress);

                    } else if (id == R.id.tv_qq_address) {
                        String qqAddress = "";
                        if (curPosition != 0) {
                            qqAddress = addressList.get(curPosition - 1);
                        }
                        switchTradeAddress(selectStr, qqAddress);

                    } else if (id == R.id.tv_gp_address) {
                        // The gp choice only updates the label and saves the raw stored entry; no
                        // connection is rebuilt here.
                        tvGpAddress.setText(selectStr);
                        SelectServerActivity.this.app.spUtils.putString("select_addr_trade_gp", curPosition == 0 ? "" : addressList.get(curPosition - 1));
                    }
                } catch (Exception e) {
                    // Any exception during the switch is printed and the dialog callback simply
                    // returns.
                    e.printStackTrace();
                }

            }
        });
        optionDialog.show();
    }

    private void switchHqAddress(final String selectHqStr, final String address) {
        // The switch runs when there is no current market-data address, when automatic is chosen,
        // or when the saved selection does not contain the new entry. So picking the already-saved
        // site again does nothing.
        if (StringUtils.isEmpty(SelectServerActivity.this.app.mConnectAddress.hqAddress) || StringUtils.isEmpty(address)
                || !SelectServerActivity.this.app.spUtils.getString("select_addr_hq").contains(address)) {

            if (SelectServerActivity.this.app.mHqNet1 != null) {
                SelectServerActivity.this.app.mHqNet1.disconnect();
            }
            if (SelectServerActivity.this.app.mHqNet != null) {
                SelectServerActivity.this.app.mHqNet.disconnect();
            }

            // Saved before initHqNet because initHqNet reads this choice to narrow the stored
            // list.
            SelectServerActivity.this.app.spUtils.putString("select_addr_hq", address);
            // initHqNet keeps the saved choice's entry of the stored sites; the automatic (empty)
            // choice keeps them all.
            SelectServerActivity.this.app.initHqNet(SelectServerActivity.this.app.spUtils.getStringList("addr_hq"));
            sendHqLogin();
            tvHqAddress.setText(selectHqStr);

        }
    }

    private void switchTradeAddress(final String selectQQStr, final String address) {
        // Trade sites can only be switched while the option trade account is logged in; otherwise
        // an error dialog is shown.
        if (SelectServerActivity.this.app.isTradeLogin) {
            // Same skip rule as the market-data switch: re-picking the saved site while an address
            // is active leaves the connection alone.
            if (StringUtils.isEmpty(SelectServerActivity.this.app.mConnectAddress.tradeAddress) || StringUtils.isEmpty(address)
                    || !SelectServerActivity.this.app.spUtils.getString("select_addr_trade_qq").contains(address)) {

                if (SelectServerActivity.this.app.mTradeqqNet != null && SelectServerActivity.this.app.mTradeqqNet.isConnected()) {
                    SelectServerActivity.this.app.mTradeqqNet.closeConnect();
                }

                // The automatic (empty) choice connects over all the saved sites.
                List<String> tradeAddresses = new ArrayList<>();
                if (StringUtils.isEmpty(address)) {
                    tradeAddresses.addAll(SelectServerActivity.this.app.spUtils.getStringList("addr_trade_qq"));
                } else {
                    tradeAddresses.add(address);
                }

                SelectServerActivity.this.app.initQqTradeNet(tradeAddresses);
                // The relogin manager reconnects over the net just rebuilt, and only after that is
                // the choice saved and the label updated.
                QqReLoginManager.getInstance().reconnect();
                SelectServerActivity.this.app.spUtils.putString("select_addr_trade_qq", address);
                tvQqAddress.setText(selectQQStr);
            }
        } else {
            showErrorDialog("需要先登录期权账户才能进行期权交易服务器站点选择");
        }


    }
}
