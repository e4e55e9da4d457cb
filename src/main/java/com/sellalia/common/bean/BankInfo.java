/*
 * Bank transfer data held in public fields with no logic. Being Serializable lets it travel in an
 * Intent or Bundle; since no serialVersionUID is declared, Java derives one from the class's
 * shape. The int password flags are grouped by transfer direction and by password kind, bank or
 * fund, and like every int field they are 0 when unset.
 */
package com.sellalia.common.bean;

/**
 * Bank transfer data: the bank and its account, the password rules, and the transfer itself.
 */
public class BankInfo implements java.io.Serializable {
    public String session;
    public String cookie;
    public String moneyType;
    public String bankPassword;
    public String amount;
    public String bankId;
    public int randomCode;
    public String accountNo;
    public String fundPassword;
    public String accountCode;
    public int transferType;
    public String cardNo;
    public String bankName;
    public String bankCode;
    public int currency;
    public String bankAccount;
    public String editPassword;
    public int direction;
    public int queryBankPwdFlag;
    public int queryBrokerPwdFlag;
    public int bankToSecuritiesBankFlag;
    public int bankToSecuritiesFundFlag;
    public int securitiesToBankBankFlag;
    public int securitiesToBankFundFlag;
    public int balanceBankPwdFlag;
    public int balanceFundPwdFlag;
    public int toBankFundPwdFlag;
    public int toBankBankPwdFlag;
    public int toSecFundPwdFlag;
    public int toSecBankPwdFlag;
    public String mode;
    public String bankCardNo;
    public int toBrokerBankPwdFlag;
    public int toBrokerFundPwdFlag;
    public String transferPassword;
    public String account;
    public String password;
    public String fundAccount;
    public String tradePassword;
    public String loginPassword;
    public int firstPasswordType;
    public int secondPasswordType;
    public int capitalPwdType;
    public int bankPwdType;
    public String name;
}
