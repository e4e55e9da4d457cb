/*
 * Order fields on top of BaseInfo, close to OrderRequest but with extra name fields and extraInt.
 */
package com.sellalia.common.bean;

public class TradeOrderInfo extends BaseInfo {
    public String stockAccount;
    public String optionCode;
    public int market;
    public int bsFlag;
    public int openCloseFlag;
    public String price;
    public int quantity;
    public int priceType;
    public int fokFlag;
    public String extraNameA;
    public String extraNameB;
    public int extraInt;
    public String extraText;
    public int securityType;

    /**
     * securityType defaults to 27 and extraText to empty; unlike in OrderRequest, bsFlag and
     * openCloseFlag start at 0.
     */
    public TradeOrderInfo() {
        this.extraInt = 0;
        this.extraText = "";
        this.securityType = 27;
    }

    /**
     * Prints BaseInfo and order fields with Chinese labels and no separators; extraNameA,
     * extraNameB, extraInt and extraText are omitted.
     */
    public String toString() {
        return "资金账户：" + this.zjzh + "交易密码：" + this.passWord + "股东账号：" + this.stockAccount + "期权合约代码：" + this.optionCode + "交易市场：" + this.market + "买卖类别：" + this.bsFlag + "开平仓标志：" + this.openCloseFlag + "委托价格：" + this.price + "委托数量：" + this.quantity + "价格类别：" + this.priceType + "FOK标识：" + this.fokFlag + "证券类型：" + this.securityType;
    }
}
