/*
 * Turns login reply record sets into plain account state. loadAccount copies one row's columns
 * into loginConfig and then rebuilds permissions by parsing its loginType text. loadDetail refills
 * loginTypes with one named, typed entry per row, and getStockAccount and getFirstName look names
 * up by type in that list, so loadDetail must run first or they return an empty string. The inner
 * classes are non-static, so each item is tied to a BasicInfoResponse instance. The lists are
 * created once in the constructor and cleared in place, never replaced.
 */
package com.sellalia.common.bean;

import android.text.TextUtils;

import app.dataset.RecordSet;
import com.sellalia.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class BasicInfoResponse {
    public LoginConfig loginConfig;
    public List<LoginTypeItem> loginTypes;
    public List<PermissionItem> permissions;

    public BasicInfoResponse() {
        this.loginConfig = new LoginConfig();
        this.loginTypes = new ArrayList<LoginTypeItem>();
        this.permissions = new ArrayList<PermissionItem>();
    }

    /**
     * Reads only the first row, taking each field from a fixed column id, so changing an id
     * changes which reply value lands in that field. LoginConfig fields not assigned here keep
     * their earlier values.
     */
    public void loadAccount(final RecordSet response) {
        response.moveToFirst();
        this.loginConfig.account = response.getString(1);
        this.loginConfig.fundAccount = response.getString(23);
        this.loginConfig.accountId = response.getString(4);
        this.loginConfig.field14 = response.getInt(34);
        this.loginConfig.field15 = response.getInt(35);
        this.loginConfig.branchCode = response.getString(50);
        this.loginConfig.customerName = response.getString(21);
        this.loginConfig.session = response.getString(56);
        this.loginConfig.cookie = response.getString(59);
        this.loginConfig.token = response.getString(57);
        this.loginConfig.accountToken = response.getString(58);
        this.loginConfig.credential = response.getString(86);
        this.loginConfig.changePwdFlag = response.getString(100);
        this.loginConfig.riskHint = response.getString(101);
        this.loginConfig.riskButtonText = response.getString(102);
        this.loginConfig.riskFlag = response.getString(103);
        this.loginConfig.mutualInfoUrl = response.getString(104);
        this.loginConfig.brokerFlag = response.getString(105);
        this.loginConfig.modifyAuthFlag = response.getString(106);
        this.loginConfig.accountHint = response.getString(107);
        this.loginConfig.customerNo = response.getString(108);
        this.loginConfig.customerId = response.getString(109);
        this.loginConfig.loginType = response.getString(110);
        // Cleared first so calling loadAccount twice does not pile up duplicate rules.
        this.permissions.clear();
        // Must come after loginType is assigned above, because the parser reads
        // loginConfig.loginType.
        this.parseLoginTypeRules();
    }

    /**
     * Replaces loginTypes with one item per row; an empty response leaves the list empty.
     */
    public void loadDetail(final RecordSet response) {
        this.loginTypes.clear();
        final int num = response.getRowCount();
        LogUtil.logVerboseWithTag("TAG", " ----- num = " + num);
        // Items are appended in row order, and getFirstName relies on that order to pick the
        // earliest match.
        for (int index = 0; index < num; ++index) {
            response.moveTo(index);
            final LoginTypeItem item = new LoginTypeItem();
            item.name = response.getString(5);
            item.type = response.getInt(7);
            response.getInt(6);
            final int flag = response.getInt(118);
            // Only a flag of exactly 1 marks the item selected; 0, 2 or any other value leaves it
            // unselected.
            item.selected = (flag == 1);
            LogUtil.logWarnWithTag("股东:", "" + item.name);
            this.loginTypes.add(item);
        }
    }

    /**
     * Counts the entries of the type first, then picks one. With a single match its name is
     * returned; with several, only a selected one counts. Example: two entries of type 1 with the
     * second selected yields the second name. If neither is selected, or nothing matches, the
     * result is an empty string.
     */
    public String getStockAccount(final int type) {
        int count = 0;
        for (final LoginTypeItem item : this.loginTypes) {
            if (type == item.type) {
                ++count;
            }
        }
        for (final LoginTypeItem item : this.loginTypes) {
            if (count > 1) {
                // several items share the type: take the selected one
                if (type == item.type && item.selected) {
                    return item.name;
                }
                continue;
            } else {
                if (type == item.type) {
                    return item.name;
                }
                continue;
            }
        }
        return "";
    }

    /**
     * Returns the first entry of the type in list order and ignores selected; returns an empty
     * string when nothing matches.
     */
    public String getFirstName(final int type) {
        String str = "";
        for (final LoginTypeItem loginTypeItem : this.loginTypes) {
            if (type == loginTypeItem.type) {
                str = loginTypeItem.name;
                break;
            }
        }
        return str;
    }

    // loginType has the form "key=0x..,0x..|key=0x.."
    private void parseLoginTypeRules() {
        // A null or empty loginType adds no rules, so permissions stays as loadAccount cleared it.
        if (!TextUtils.isEmpty(this.loginConfig.loginType)) {
            LogUtil.logInfo("mBasicInfo.loginType===" + this.loginConfig.loginType);
            for (final String str : this.loginConfig.loginType.split("\\|")) {
                if (!TextUtils.isEmpty(str)) {
                    // Limit -1 keeps a trailing empty value, so "key=" gives valueText "" rather
                    // than a missing element.
                    final String[] split = str.split("=", -1);
                    final PermissionItem loginTypeRule = new PermissionItem();
                    // The rule is added before its fields are filled, so a rule with an empty
                    // valueText stays in the list with values left null.
                    this.permissions.add(loginTypeRule);
                    loginTypeRule.code = split[0];
                    loginTypeRule.valueText = split[1];
                    if (TextUtils.isEmpty(loginTypeRule.valueText)) {
                        continue;
                    }
                    // Example: "0x1F,0x20" gives values {31, 32}.
                    final String[] split2 = loginTypeRule.valueText.split(",");
                    loginTypeRule.values = new int[split2.length];
                    for (int j = 0; j < split2.length; ++j) {
                        loginTypeRule.values[j] = this.parseHex(split2[j]);
                    }
                }
            }
        }
    }

    /**
     * Removes every "0x" and parses the rest as base 16. Text that still fails, such as "" or
     * "zz", is printed as a stack trace and yields 0.
     */
    private int parseHex(final String text) {
        int n = 0;
        try {
            n = Integer.parseInt(text.replace("0x", ""), 16);
        }
        catch (NumberFormatException ex) {
            ex.printStackTrace();
        }
        return n;
    }

    /**
     * Filled only in part by loadAccount; password, authCode, authType, accountType and the
     * screen-set fields are not written anywhere in this class.
     */
    public class LoginConfig {
        public String account;
        public String fundAccount;
        public String password;
        public String authCode;
        public String accountId;
        public String customerName;
        public String session;
        public String cookie;
        public String token;
        public String accountToken;
        public String credential;
        public int authType;
        public int accountType;
        public int field14;
        public int field15;
        public String branchCode;
        public String changePwdFlag;
        public String riskHint;
        public String riskButtonText;
        public String riskFlag;
        public String mutualInfoUrl;
        public String brokerFlag;
        public String modifyAuthFlag;
        public String accountHint;
        public String customerNo;
        public String customerId;
        public String loginType;
        // Set by the login and risk screens, not read from the reply.
        public String accountNo;
        public String userCode;
        public String stockAccount;
        public String accountKey;
        public String capitalAccount;
        public String shareholderAccount;
        public String tradeAccount;
        public String clientId;
        public String accountCode;
        public String authPassword;
        public String newPassword;
        public String riskUrl;
        public String riskLink;
        public String infoUrl;
        public String riskContent;
        public String riskInfo;
        public String riskButton;
        public String riskButtons;
        public String buttonText;
        public String forceFlag;
        public String riskMode;
        public String riskAnswerMode;
        public String riskSurveyType;
        public String riskLevel;
        public String hintContent;
    }

    /**
     * One row from loadDetail; selected settles which entry wins when several share a type in
     * getStockAccount.
     */
    public class LoginTypeItem {
        public String name;
        public int type;
        public boolean selected;
    }

    /**
     * One parsed rule: code is the text before '=', valueText is the text after it, and values
     * holds its comma-separated hex numbers, left null when valueText is empty.
     */
    public class PermissionItem {
        public String code;
        public String valueText;
        public int[] values;
    }
}
