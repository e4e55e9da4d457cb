/*
 * Drives a combined-exercise screen that pairs two option contracts and submits one exercise order
 * for both. Two tabs, a position list and a matchable-position list, are child fragments switched
 * by a RadioGroup with a sliding cursor. setCallContract and then setPutContract record the pair,
 * fill the two edit boxes, ask for quotes (request 252) and send type-16 requests whose replies
 * update the available quantity. Pressing OK validates the quantity, opens a confirm dialog and
 * then calls submitExercise (request 17). Replies come back through handleMessage2, directly or
 * forwarded by onEvent. initData needs tabGroup from initViews, and setPutContract needs
 * callContract to be set first.
 */
package com.sellalia.options.fragment;

import android.content.res.ColorStateList;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import app.dataset.RecordSet;
import app.dataset.RecordTable;

import app.skin.res.manager.SkinManager;

import com.central.zyqqb.R;
import com.google.gson.Gson;
import com.sellalia.common.base.BaseFragment;
import com.sellalia.common.base.MessageArgs;
import com.sellalia.common.bean.ChedanItem;
import com.sellalia.common.bean.IntPair;
import com.sellalia.common.bean.OrderInfo2;
import com.sellalia.common.bean.OrderRequest;
import com.sellalia.common.bean.StockSnapshotList;
import com.sellalia.common.view.OrderConfirmDialog;
import com.sellalia.utils.DensityUtils;
import com.sellalia.utils.LogUtil;
import com.sellalia.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HeBinExerciseFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = HeBinExerciseFragment.class.getSimpleName();
    private ImageView cursorView;
    /**
     * Horizontal pixel shift that centres the cursor image inside one tab; set in initCursor.
     */
    private int cursorOffset = 0; // 动画图片偏移量
    /**
     * Cursor image width in dp; it is converted to pixels in initCursor and in TabListener.
     */
    private int cursorWidthDp = 60;

    /**
     * Index of the visible tab, which also indexes fragments and tabGroup children; it stays -1
     * until the first tab is checked in initData.
     */
    private int currentTab = -1;// 页卡编号

    private RadioGroup tabGroup;
    private String[] titles;
    /**
     * Pixel width of one tab, equal to screenWidth / titles.length.
     */
    private int tabWidth = 0;
    /**
     * Position i in this list is shown when the RadioButton with id i is checked, so its order
     * must match titles.
     */
    private List<BaseFragment> fragments;

    private Button okButton;
    private EditText callEdit;
    private EditText putEdit;
    private EditText quantityEdit;
    /**
     * First contract picked, held here whatever its option type: a "P" contract also lands here
     * and only changes which edit box shows its name.
     */
    private ChedanItem callContract;
    /**
     * Matched contract for callContract; setCallContract resets it to null.
     */
    private ChedanItem putContract;

    @Override
    public int getLayoutId() {
        return R.layout.ql_fragment_hebinexercise;
    }

    /**
     * Index 0 is the position list and index 1 the matchable list, matching the order of titles in
     * initData.
     */
    private void initFragments() {
        fragments = new ArrayList<>();
        HeBinExercisePositionFragment exercisePositionFragment = HeBinExercisePositionFragment.newInstance(this);
        HeBinPiPeiExercisePositionFragment piPeiExercisePositionFragment = HeBinPiPeiExercisePositionFragment.newInstance(this);
        fragments.add(exercisePositionFragment);
        fragments.add(piPeiExercisePositionFragment);
    }

    private void initCursor() {
        cursorView = rootView.findViewById(R.id.cursor);
        // Example: screenWidth 720 with 2 titles gives tabWidth 360; at a density where 60 dp is
        // 120 px, the offset is (360 - 120) / 2 = 120.
        tabWidth = screenWidth / titles.length;
        cursorOffset = (int) ((tabWidth - DensityUtils.dp2px(context, cursorWidthDp)) / 2.0F);   // 动画图片偏移量
        Matrix matrix = new Matrix();
        // Moves the cursor image to the centre of the first tab; later moves come from the
        // TranslateAnimation in TabListener.
        matrix.postTranslate(cursorOffset, 0);
        cursorView.setImageMatrix(matrix);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_ok: // 确认
                // Trimmed, so input made only of spaces counts as empty and gets the "please enter
                // a quantity" toast.
                String quantityString = quantityEdit.getText().toString().trim();
                if (TextUtils.isEmpty(quantityString)) {
                    Toast.makeText(context, "请输入行权数量", Toast.LENGTH_SHORT).show();
                    break;
                }
                // The quantity check runs first, so with both problems the user sees only the
                // quantity message.
                if (callContract == null || putContract == null) {
                    Toast.makeText(context, "请先选择需要进行组合行权的合约", Toast.LENGTH_SHORT).show();
                    break;
                }
                try {
                    // A value that is not a number, or that lies outside the int range, makes
                    // parseInt throw, and the user is shown the error toast. Zero and negative
                    // numbers are rejected here.
                    int quantity = Integer.parseInt(quantityString);
                    if (quantity <= 0) {
                        Toast.makeText(context, "请输入正确的行权数量", Toast.LENGTH_SHORT).show();
                        break;
                    }
                    // showOrderConfirm also runs inside the try, so any exception it throws ends
                    // in the same wrong-quantity toast.
                    showOrderConfirm(quantity);
                } catch (Exception e) {
                    Toast.makeText(context, "请输入正确的行权数量", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Override
    public void handleMessage2(Message message) {
        // Logs every message before any filtering, including those ignored below.
        LogUtil.logWarnWithTag(TAG, "what:" + message.what + " arg1:" + message.arg1);
        switch (message.what) {
            // Only what == 100 is acted on; inside it, arg1 (and for some cases arg2) picks the
            // kind of reply.
            case 100:
                // arg1 3 carries a RecordTable whose column 193 is shown to the user as the order
                // number.
                if (message.arg1 == 3) {
                    Object info = message.obj;
                    if (info instanceof RecordTable) {
                        RecordTable data = (RecordTable) info;
                        String wth = data.getString(193);
                        Toast.makeText(context, "委托成功！委托编号：" + wth, Toast.LENGTH_LONG).show();
                    }

                    // 稍后刷新当前持仓页
                    new Thread(){
                        @Override
                        public void run() {
                            super.run();
                            try {
                                Thread.sleep(2000);
                                BaseFragment fragment = fragments.get(currentTab);
                                if (fragment instanceof HeBinExercisePositionFragment) {
                                    ((HeBinExercisePositionFragment) fragment).initBase();
                                } else if (fragment instanceof HeBinPiPeiExercisePositionFragment) {
                                    ((HeBinPiPeiExercisePositionFragment) fragment).initBase();
                                }
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }.start();
                } else if (message.arg1 == 213) {

                    Object info = message.obj;
                    if (info instanceof String) {
                        String wth = (String) info;
                        Toast.makeText(context, "委托成功！委托编号：" + wth, Toast.LENGTH_LONG).show();
                    }

                    new Thread(){
                        @Override
                        public void run() {
                            super.run();
                            try {
                                Thread.sleep(2000);
                                BaseFragment fragment = fragments.get(currentTab);
                                if (fragment instanceof HeBinExercisePositionFragment) {
                                    ((HeBinExercisePositionFragment) fragment).initBase();
                                } else if (fragment instanceof HeBinPiPeiExercisePositionFragment) {
                                    ((HeBinPiPeiExercisePositionFragment) fragment).initBase();
                                }
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }.start();
                } else if (message.arg1 == 252) {
                    Object obj = message.obj;
                    if (obj instanceof RecordSet) {
                        updateQuote((RecordSet) obj);
                    }
                } else if (message.arg2 == 16 && message.arg1 == 2) {
                    Object obj1 = message.obj;
                    if (obj1 instanceof IntPair) {
                        IntPair pair = (IntPair) obj1;
                        if (pair.first == 3 || pair.first == 2) {
                            updateAvailableQty(pair);
                        }
                    }
                } else if (message.arg2 == 17 && message.arg1 == 2) { // 委托
                    Object info = message.obj;
                    if (info instanceof RecordTable) {
                        RecordTable data = (RecordTable) info;
                        String wth = data.getString(193);
                        Toast.makeText(context, "委托成功！委托编号：" + wth, Toast.LENGTH_LONG).show();
                    }
                }
                break;
        }
    }

    @Override
    public void initData() {
        app.getMIniFile().readInt("login", "qsdm", 0);
        ColorStateList tabColor = SkinManager.getInstance().getColorStateList(R.color.text_main_red_selector);  //选项卡颜色

        // The number of titles sets the number of tabs, the tab width and the cursor offset.
        titles = new String[]{"持仓", "可匹配行权持仓"};
        int length = titles.length;
        for (int i = 0; i < length; i++) {
            RadioButton tabItem = new RadioButton(context);
            // The id equals the index, so checkedId in TabListener can index fragments and
            // tabGroup children directly.
            tabItem.setId(i);
            tabItem.setButtonDrawable(android.R.color.transparent);
            tabItem.setGravity(Gravity.CENTER);
            tabItem.setText(titles[i]);
            tabItem.setTextColor(tabColor);
            tabItem.setTextSize(18);
            // Each tab gets the same screenWidth / length width that initCursor later stores in
            // tabWidth.
            tabGroup.addView(tabItem, screenWidth / length, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        // Fragments must exist before the listener is attached, and initCursor needs titles set
        // above.
        initFragments();
        initCursor();

        // 页卡切换监听
        tabGroup.setOnCheckedChangeListener(new TabListener());
        // Checking the first tab after the listener is attached fires onCheckedChanged with
        // currentTab -1, which adds and shows fragment 0.
        View firstTab = tabGroup.getChildAt(0);
        if (firstTab instanceof RadioButton) {
            ((RadioButton) firstTab).setChecked(true);
        }
    }

    @Override
    public void initViews() {
        // The two edit boxes only display contract names; onClick reads only quantityEdit.
        callEdit = rootView.findViewById(R.id.et_rengouhyname);
        putEdit = rootView.findViewById(R.id.et_renguhyname);
        quantityEdit = rootView.findViewById(R.id.et_kxqnum);
        okButton = rootView.findViewById(R.id.btn_ok);
        okButton.setOnClickListener(this);
        tabGroup = rootView.findViewById(R.id.rl_tab);

        if (app.mTMenu.items.size() <= 0) {
            String txbj_menu = app.spUtils.getString("txbj_menu");
            Gson gson = new Gson();
            StockSnapshotList response = gson.fromJson(txbj_menu, StockSnapshotList.class);
        } else {
            StockSnapshotList menu = app.mTMenu;
        }
    }

    /**
     * 页卡切换监听
     */
    private class TabListener implements RadioGroup.OnCheckedChangeListener {
        /**
         * This rebuilds the full tab width from the centring offset: 2 * offset + cursor width.
         * With the numbers used in initCursor, 2 * 180 + 180 = 540 px, which equals screenWidth /
         * titles.length.
         */
        private int tabWidth = (int) (cursorOffset * 2 + DensityUtils.dp2px(context, cursorWidthDp));

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // Guards against a check event arriving before initFragments has filled the list.
            if (fragments == null || fragments.size() == 0) return;
            // The matchable tab needs a selected contract. Without one, the selection is put back
            // on currentTab (which re-enters this listener with an equal id, so no transaction
            // runs), the new button is unchecked and a toast is shown.
            if (fragments.get(checkedId) instanceof HeBinPiPeiExercisePositionFragment) {
                if (callContract == null) {
                    View currentButton = group.getChildAt(currentTab);
                    if (currentButton instanceof RadioButton) {
                        ((RadioButton) currentButton).setChecked(true);
                    }
                    View checkedButton = group.getChildAt(checkedId);
                    if (checkedButton instanceof RadioButton) {
                        ((RadioButton) checkedButton).setChecked(false);
                    }

                    Toast.makeText(context, "请先选择需要进行组合行权的合约", Toast.LENGTH_SHORT).show();
                    return;
                }
            }

            // The cursor moves from the current tab's x position to the new one. On the first call
            // currentTab is -1, so it starts at -tabWidth. setFillAfter keeps the cursor where it
            // stops.
            Animation animation = new TranslateAnimation(tabWidth * currentTab, tabWidth * checkedId, 0, 0);
            animation.setFillAfter(true);
            animation.setDuration(300);
            cursorView.startAnimation(animation);
            // The old fragment is hidden rather than removed, so each child keeps its state. Each
            // is added to fl_query only once.
            if (currentTab != checkedId) {
                FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
                if (currentTab != -1) {
                    fragmentTransaction.hide(fragments.get(currentTab));
                }
                if (!fragments.get(checkedId).isAdded()) {
                    fragmentTransaction.add(R.id.fl_query, fragments.get(checkedId));
                }
                fragmentTransaction.show(fragments.get(checkedId));
                fragmentTransaction.commit();
                // Updated after the commit, so the next switch hides the correct fragment.
                currentTab = checkedId;
            }
        }
    }

    /**
     * pair.first 3 updates callContract and 2 updates putContract; other values change nothing.
     */
    private void updateAvailableQty(IntPair pair) {
        if (pair.first == 3) {
            if (callContract != null) {
                callContract.availableQty = pair.second;
            }
        } else if (pair.first == 2) {
            if (putContract != null) {
                putContract.availableQty = pair.second;
            }
        }

        // A combined exercise is bounded by the smaller side. For example, call 10 and put 4 give
        // the hint "可行权4张". The hint is only shown once both contracts are set.
        if (callContract != null && putContract != null) {
            int minAvailableQty = Math.min(callContract.availableQty, putContract.availableQty);
            quantityEdit.setHint("可行权" + minAvailableQty + "张");
        }
    }

    /**
     * Runs on the main thread. Only arg2 16 with arg3 2 is forwarded; arg3 becomes arg1 so the
     * message reaches the arg2 16 / arg1 2 branch, and what must be 100 for it to be acted on.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MessageArgs msgArgs) {
        int what = msgArgs.getWhat();
        int arg1 = msgArgs.getArg1();
        int arg3 = msgArgs.getArg3();
        int arg2 = msgArgs.getArg2();
        if (arg2 == 16) {
            if (arg3 == 2) {
                Message message = new Message();
                message.arg1 = arg3;
                message.arg2 = arg2;
                message.obj = msgArgs.getObj();
                message.what = what;
                handleMessage2(message);
            }
        }
    }

    /**
     * 设置行权合约
     *
     * @param contract
     */
    public void setCallContract(ChedanItem contract) {
        // The hint is reset even when contract is null. Clearing putContract below makes a new
        // first pick drop any earlier match.
        quantityEdit.setHint("可行权0张");
        if (contract == null) {
            return;
        }
        callContract = contract;
        putContract = null;

        // "C" shows the name in the call box and "P" in the put box; any other type leaves both
        // boxes unchanged.
        if (!StringUtils.isEmpty(callContract.optionType) && TextUtils.equals(contract.optionType, "C")) {
            callEdit.setText(callContract.contractName);
            putEdit.setText("");
        } else if (!StringUtils.isEmpty(callContract.optionType) && TextUtils.equals(contract.optionType, "P")) {
            callEdit.setText("");
            putEdit.setText(callContract.contractName);
        }
        // The price and extraPrice fields are filled later by updateQuote, when the 252 reply
        // arrives.
        queryContract(callContract.market, callContract.contractCode);

        // Switches to the matchable tab; TabListener allows it because callContract is now set.
        if (fragments == null || tabGroup == null) return;
        for (int i = 0; i < fragments.size(); i++) {
            if (fragments.get(i) instanceof HeBinPiPeiExercisePositionFragment) {
                View matchTab = tabGroup.getChildAt(i);
                if (matchTab instanceof RadioButton) {
                    ((RadioButton) matchTab).setChecked(true);
                }
            }
        }

        // Passes the now-null putContract so every child also clears its old match.
        if (fragments != null && fragments.size() > 0) {
            for (Fragment fragment : fragments) {
                if (fragment instanceof HeBinExercisePositionFragment) {
                    HeBinExercisePositionFragment exercisePositionFragment = (HeBinExercisePositionFragment) fragment;
                    exercisePositionFragment.setSelectedItem(callContract);
                    exercisePositionFragment.setMatchItem(putContract);
                } else if (fragment instanceof HeBinPiPeiExercisePositionFragment) {
                    HeBinPiPeiExercisePositionFragment pipeiFragment = (HeBinPiPeiExercisePositionFragment) fragment;
                    pipeiFragment.setSelectedItem(callContract);
                    pipeiFragment.setMatchItem(putContract);
                }
            }
        }
    }

    /**
     * 设置匹配行权合约
     *
     * @param contract
     */
    public void setPutContract(ChedanItem contract) {
        // Precondition: callContract must already be set, since it is dereferenced below.
        if (contract == null) {
            return;
        }
        putContract = contract;
        // Only the box for this contract's type is written; the other box keeps the first
        // contract's name.
        if (!StringUtils.isEmpty(putContract.optionType) && TextUtils.equals(contract.optionType, "C")) {
            callEdit.setText(putContract.contractName);
        } else if (!StringUtils.isEmpty(putContract.optionType) && TextUtils.equals(contract.optionType, "P")) {
            putEdit.setText(putContract.contractName);
        }
        queryContract(putContract.market, putContract.contractCode);

        // Each side's pairedCode names the other contract, and sendOrder copies it into its
        // request.
        callContract.pairedCode = putContract.contractCode;
        // The type values 3 and 2 come back as IntPair.first in the reply, which tells
        // updateAvailableQty which side to update (page id 1 replies are dropped by TradeClient).
        sendOrder(callContract, 3);

        putContract.pairedCode = callContract.contractCode;
        // Type 2 marks this as the put-side reply in updateAvailableQty.
        sendOrder(putContract, 2);

        if (fragments != null && fragments.size() > 0) {
            for (Fragment fragment : fragments) {
                if (fragment instanceof HeBinExercisePositionFragment) {
                    HeBinExercisePositionFragment exercisePositionFragment = (HeBinExercisePositionFragment) fragment;
                    exercisePositionFragment.setMatchItem(putContract);
                } else if (fragment instanceof HeBinPiPeiExercisePositionFragment) {
                    HeBinPiPeiExercisePositionFragment pipeiFragment = (HeBinPiPeiExercisePositionFragment) fragment;
                    pipeiFragment.setMatchItem(putContract);
                }
            }
        }
    }

    /**
     * Reads both contracts without null checks; onClick checks them before calling this.
     */
    private void showOrderConfirm(int quantity) {
        ArrayList<String> orderContentList = new ArrayList<>();
        Bundle arguments = new Bundle();
        orderContentList.add("资金账号：" + app.qqAccountInfo.loginConfig.fundAccount);
        orderContentList.add("股东账号：" + callContract.holderAccount);
        orderContentList.add("合约代码：" + callContract.contractCode + "(" + callContract.contractName + ")");
        orderContentList.add("合约代码：" + putContract.contractCode + "(" + putContract.contractName + ")");
        orderContentList.add("行权数量：" + quantity);
        arguments.putStringArrayList("order_content", orderContentList);
        OrderConfirmDialog confirmDialog = OrderConfirmDialog.newInstance(arguments);
        // The quantity is captured now, so later edits to the quantity box do not change what is
        // submitted.
        confirmDialog.setOnConfirmListener(new ConfirmListener(quantity));
        confirmDialog.show(getFragmentManager(), "orderConfirmDialog");
    }

    private class ConfirmListener implements OrderConfirmDialog.OnConfirmListener {
        private int count;

        private ConfirmListener(int count) {
            this.count = count;
        }

        @Override
        public void onConfirm() {

            submitExercise(count);
        }
    }

    /**
     * Checked again because setCallContract can clear putContract while the dialog is open.
     */
    private void submitExercise(int quantity) {
        if (callContract == null || putContract == null) return;
        // Points replies at this fragment's handler so the 17/2 result reaches handleMessage2.
        app.mTradeqqNet.setHandler(handler);
        OrderInfo2 orderInfo = new OrderInfo2();
        orderInfo.fundAccount = app.qqAccountInfo.loginConfig.fundAccount;
        orderInfo.password = app.qqAccountInfo.loginConfig.password;
        orderInfo.holderAccount = callContract.holderAccount;  // 股东账户
        orderInfo.market = callContract.market;
        orderInfo.quantity = quantity; // 委托数量
        // Codes that StringUtils.isEmpty treats as empty are sent as an empty string.
        orderInfo.contractCode = StringUtils.isEmpty(callContract.contractCode) ? "" : callContract.contractCode; // 主合约代码
        orderInfo.pairedCode = StringUtils.isEmpty(putContract.contractCode) ? "" : putContract.contractCode; // 配对合约代码
        app.mTradeqqNet.sendOrderInfoRequest(17, 2, orderInfo);
    }

    /**
     * Asks for a quote on one contract under the logged-in fund account; the reply returns with
     * arg1 252 and is passed to updateQuote.
     */
    private void queryContract(int market, String hydm) {
        LogUtil.logWarnWithTag(TAG, market + " hydm:" + hydm);
        String zjzh = app.qqAccountInfo.loginConfig.fundAccount;
        app.mTradeqqNet.setHandler(handler);
        app.mTradeqqNet.sendRequest252(zjzh, market, hydm, null);
    }

    /**
     * Reads the first row only. Column 20 is compared with each contract code, and columns 27 and
     * 28 go into price and extraPrice. The call side is checked first, so when both codes match
     * only callContract is updated.
     */
    private void updateQuote(RecordSet snapshot) {
        snapshot.moveToFirst();

        String hydm = snapshot.getString(20);
        if (StringUtils.isEmpty(hydm)) {
            return;
        }

        if (callContract != null && !StringUtils.isEmpty(callContract.contractCode) && TextUtils.equals(hydm, callContract.contractCode))
        {
            callContract.price = snapshot.getString(27);
            callContract.extraPrice = snapshot.getString(28);
        } else if (putContract != null && !StringUtils.isEmpty(putContract.contractCode) && TextUtils.equals(hydm, putContract.contractCode))
        {
            putContract.price = snapshot.getString(27);
            putContract.extraPrice = snapshot.getString(28);
        }
    }

    /**
     * Sends one side of the pair with quantity 0, carrying the contract's current price and
     * pairedCode. The 16/2 arguments match the replies onEvent forwards to updateAvailableQty, and
     * type is returned there as IntPair.first.
     */
    private void sendOrder(ChedanItem item, int type) {
        if (item == null) {
            return;
        }

        OrderRequest request = new OrderRequest();
        request.accountId = app.qqAccountInfo.loginConfig.fundAccount;
        request.accountToken = app.qqAccountInfo.loginConfig.password;
        request.stockAccount = item.holderAccount;// 股东账户
        request.optionCode = item.contractCode;
        request.market = item.market;
        request.bsFlag = 36;
        request.optionType = item.optionType;
        request.quantity = 0;
        request.priceType = 0;
        request.price = item.price;
        request.pairedCode = item.pairedCode;
        // The handler is set on every call because the same connection object is shared with
        // queryContract and submitExercise.
        app.mTradeqqNet.setHandler(handler);
        app.mTradeqqNet.sendOrderRequestWithType(16, 2, request, type);
    }
}
