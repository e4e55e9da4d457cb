package com.sellalia.common.bean;

import android.text.TextUtils;

import app.dataset.RecordSet;
import com.sellalia.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class BasicInfoResponse {
    public LoginConfig loginConfig;
    public List<LoginTypeItem> loginTypeItems;
    public List<LoginTypeRule> loginTypeRules;

    public BasicInfoResponse() {
        this.loginConfig = new LoginConfig();
        this.loginTypeItems = new ArrayList<LoginTypeItem>();
        this.loginTypeRules = new ArrayList<LoginTypeRule>();
    }

    /**
     * Reads only the first row; the numbers are column positions in the RecordSet, so they must
     * match the response layout. Rules are rebuilt from loginType after it is read.
     */
    public void parse(final RecordSet response) {
        response.moveToFirst();
        this.loginConfig.field1 = response.getString(1);
        this.loginConfig.field2 = response.getString(23);
        this.loginConfig.field5 = response.getString(4);
        this.loginConfig.field14 = response.getInt(34);
        this.loginConfig.field15 = response.getInt(35);
        this.loginConfig.field16 = response.getString(50);
        this.loginConfig.field6 = response.getString(21);
        this.loginConfig.field7 = response.getString(56);
        this.loginConfig.field8 = response.getString(59);
        this.loginConfig.field9 = response.getString(57);
        this.loginConfig.field10 = response.getString(58);
        this.loginConfig.field11 = response.getString(86);
        this.loginConfig.field17 = response.getString(100);
        this.loginConfig.field18 = response.getString(101);
        this.loginConfig.field19 = response.getString(102);
        this.loginConfig.field20 = response.getString(103);
        this.loginConfig.field21 = response.getString(104);
        this.loginConfig.field22 = response.getString(105);
        this.loginConfig.field23 = response.getString(106);
        this.loginConfig.field24 = response.getString(107);
        this.loginConfig.field25 = response.getString(108);
        this.loginConfig.field26 = response.getString(109);
        this.loginConfig.loginType = response.getString(110);
        // Cleared first so calling parse twice does not pile up duplicate rules.
        this.loginTypeRules.clear();
        this.parseLoginTypeRules();
    }

    /**
     * Replaces loginTypeItems with one item per row; an empty response leaves the list empty.
     */
    public void parseLoginTypes(final RecordSet response) {
        this.loginTypeItems.clear();
        final int num = response.getRowCount();
        LogUtil.logVerboseWithTag("TAG", " ----- num = " + num);
        for (int index = 0; index < num; ++index) {
            response.moveTo(index);
            final LoginTypeItem item = new LoginTypeItem();
            item.name = response.getString(5);
            item.type = response.getInt(7);
            // The value read here is discarded.
            response.getInt(6);
            // Column 118 equal to 1 marks the item as selected; any other value means not
            // selected.
            final int flag = response.getInt(118);
            item.selected = (flag == 1);
            LogUtil.logWarnWithTag("股东:", "" + item.name);
            this.loginTypeItems.add(item);
        }
    }

    /**
     * Returns the name for a type. When several items share the type, only a selected one is
     * returned, so none selected yields "". With exactly one match its name is returned whatever
     * its flag; with none, "".
     */
    public String getName(final int type) {
        int count = 0;
        for (final LoginTypeItem item : this.loginTypeItems) {
            if (type == item.type) {
                ++count;
            }
        }
        for (final LoginTypeItem item : this.loginTypeItems) {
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
     * Returns the first matching item's name regardless of selection, or "" if the type is absent.
     */
    public String getFirstName(final int type) {
        String str = "";
        for (final LoginTypeItem loginTypeItem : this.loginTypeItems) {
            if (type == loginTypeItem.type) {
                str = loginTypeItem.name;
                break;
            }
        }
        return str;
    }

    // loginType has the form "key=0x..,0x..|key=0x.."
    private void parseLoginTypeRules() {
        if (!TextUtils.isEmpty(this.loginConfig.loginType)) {
            LogUtil.logInfo("mBasicInfo.loginType===" + this.loginConfig.loginType);
            // Entries are separated by '|'; empty entries are skipped. A rule is added before its
            // value is checked, so a rule with an empty value has null codes.
            for (final String str : this.loginConfig.loginType.split("\\|")) {
                if (!TextUtils.isEmpty(str)) {
                    final String[] split = str.split("=");
                    final LoginTypeRule loginTypeRule = new LoginTypeRule();
                    this.loginTypeRules.add(loginTypeRule);
                    // An entry with no '=' makes split[1] throw ArrayIndexOutOfBoundsException;
                    // this is not caught here.
                    loginTypeRule.key = split[0];
                    loginTypeRule.valueText = split[1];
                    if (TextUtils.isEmpty(loginTypeRule.valueText)) {
                        continue;
                    }
                    final String[] split2 = loginTypeRule.valueText.split(",");
                    loginTypeRule.codes = new int[split2.length];
                    for (int j = 0; j < split2.length; ++j) {
                        // Each comma-separated value is read as hex, e.g. "0x1A" gives 26.
                        loginTypeRule.codes[j] = this.parseHex(split2[j]);
                    }
                }
            }
        }
    }

    /**
     * Strips every "0x" and parses base 16; text that does not parse gives 0 instead of throwing.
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

    public class LoginConfig {
        public String field1;
        public String field2;
        public String field3;
        public String field4;
        public String field5;
        public String field6;
        public String field7;
        public String field8;
        public String field9;
        public String field10;
        public String field11;
        public int field12;
        public int field13;
        public int field14;
        public int field15;
        public String field16;
        public String field17;
        public String field18;
        public String field19;
        public String field20;
        public String field21;
        public String field22;
        public String field23;
        public String field24;
        public String field25;
        public String field26;
        public String loginType;
    }

    public class LoginTypeItem {
        public String name;
        public int type;
        public boolean selected;
    }

    public class LoginTypeRule {
        public String key;
        public String valueText;
        public int[] codes;
    }
}
