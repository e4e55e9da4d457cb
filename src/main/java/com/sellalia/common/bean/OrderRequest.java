/*
 * Order fields on top of BaseInfo, with bsFlag and openCloseFlag starting at 1 and remark starting
 * empty.
 */
package com.sellalia.common.bean;

public class OrderRequest extends BaseInfo {
    public String stockAccount;
    public int market;
    public String optionCode;
    public int bsFlag;
    public int openCloseFlag;
    public String price;
    public int quantity;
    public int priceType;
    public int fokFlag;
    public String extraText;
    public int securityType;
    public String remark;

    public OrderRequest() {
        this.bsFlag = 1;
        this.openCloseFlag = 1;
        this.remark = "";
    }

    /**
     * Joins selected fields with Chinese labels and no separators. zjzh comes from BaseInfo;
     * quantity, fokFlag, securityType and remark are left out.
     */
    public String toString() {
        return "合约代码:" + this.optionCode
                + "交易市场:" + this.market
                + "资金账号:" + this.zjzh
                + "股东账号:" + this.stockAccount
                + "委托价格:" + this.price
                + "买卖类别:" + this.bsFlag
                + "价格类别：" + this.priceType;
    }
}
