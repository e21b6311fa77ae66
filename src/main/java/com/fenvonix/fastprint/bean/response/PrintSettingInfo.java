/*
 * The print settings screen writes these public mutable fields as the user changes copies, range
 * or rule. coips starts at 1, so a fresh setting prints one copy. The rule fields match those of
 * PrintRuleBean's RulesBean for the checked rule.
 */
package com.fenvonix.fastprint.bean.response;

/**
 * The print settings screen's current choices and the prices of the checked rule.
 */
public class PrintSettingInfo {
    /** Copies. */
    public int coips = 1;
    /** Pages in the chosen range. */
    public int page;
    public String ruleCode;
    public String ruleName;
    public int rulePage;
    public double blackwhitePrice;
    public double colorPrice;
    public double onlineBlackPrice;
    public double onlineColorPrice;
    /** The checked rule's member and original price for the current colour. */
    public double price;
    public double originPrice;
    /** Whether coupons are used. */
    public boolean userCoupon;
    /** The user's unused coupons. */
    public int notUseQuantity;
    /** The most coupons one order may use. */
    public int quantity;
}
