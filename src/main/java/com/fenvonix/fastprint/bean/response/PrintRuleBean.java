/*
 * Holds the reply to a print rule request. data groups the region's rule list, the surcharges
 * (hasAttach with attachRules), the pay options, the coupon cap and the wallet. RulesBean is the
 * only part a screen changes, through setChecked, to mark the chosen rule. PrintSettingInfo
 * carries the same code, name, page and four price fields for the checked rule.
 */
package com.fenvonix.fastprint.bean.response;

import java.util.List;

/**
 * The print rules of a region (PRINT_RULE): the rules with their prices, the region surcharges,
 * the pay methods on offer and the user's wallet.
 */
public class PrintRuleBean {

    private int code;
    private String msg;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        /**
         * The rules come in the order the server sends them, so a list's positions map straight
         * onto this list.
         */
        private List<RulesBean> rules;
        /** Enterprise payment offered. */
        private boolean enterPrise;
        /** 0 balance only, 1 balance, Alipay and WeChat, 2 Alipay and WeChat only. */
        private int payOnline;
        private WalletBean wallet;
        /** The most coupons one order may use. */
        private int quantity;
        /**
         * Says whether the region has surcharges; read it before relying on attachRules, which the
         * reply can leave empty.
         */
        private boolean hasAttach;
        private List<AttachRulesBean> attachRules;
        /**
         * AttachRulesBean has a groupId of its own; this class does not link the two, so any
         * matching is done by the caller.
         */
        private int groupId;

        public List<RulesBean> getRules() {
            return rules;
        }

        public boolean isEnterPrise() {
            return enterPrise;
        }

        public int getPayOnline() {
            return payOnline;
        }

        public WalletBean getWallet() {
            return wallet;
        }

        public int getQuantity() {
            return quantity;
        }

        public boolean isHasAttach() {
            return hasAttach;
        }

        public List<AttachRulesBean> getAttachRules() {
            return attachRules;
        }

        public int getGroupId() {
            return groupId;
        }

        public static class WalletBean {
            /**
             * Money is kept as a double, so sums can pick up binary rounding: 0.1 + 0.2 gives
             * 0.30000000000000004 until it is formatted.
             */
            private double balance;
            /**
             * The number of unused coupons the user holds; PrintSettingInfo keeps this count next
             * to quantity, the cap for one order.
             */
            private int notUseQuantity;

            public double getBalance() {
                return balance;
            }

            public int getNotUseQuantity() {
                return notUseQuantity;
            }
        }

        public static class RulesBean {
            private int id;
            private String ruleCode;
            private String ruleName;
            private String printDescribe;
            private String iconImg;
            private String iconColorImg;
            /** Document pages one unit holds. */
            private int page;
            /**
             * Offline black-and-white and colour prices, then the online pair; the class does not
             * pick which one applies, that choice is made where the rule is used.
             */
            private double blackwhitePrice;
            private double colorPrice;
            private double onlineBlackPrice;
            private double onlineColorPrice;
            /**
             * Starts false unless the reply sets it. setChecked lets a list mark the chosen rule,
             * and keeping only one rule checked at a time is up to the caller.
             */
            private boolean checked;

            public int getId() {
                return id;
            }

            public String getRuleCode() {
                return ruleCode;
            }

            public String getRuleName() {
                return ruleName;
            }

            public String getPrintDescribe() {
                return printDescribe;
            }

            public String getIconImg() {
                return iconImg;
            }

            public String getIconColorImg() {
                return iconColorImg;
            }

            public int getPage() {
                return page;
            }

            public double getBlackwhitePrice() {
                return blackwhitePrice;
            }

            public double getColorPrice() {
                return colorPrice;
            }

            public double getOnlineBlackPrice() {
                return onlineBlackPrice;
            }

            public double getOnlineColorPrice() {
                return onlineColorPrice;
            }

            public boolean isChecked() {
                return checked;
            }

            public void setChecked(boolean checked) {
                this.checked = checked;
            }
        }

        /**
         * One regional surcharge, with its type, group, lowCount and money as sent; this class
         * applies none of them itself.
         */
        public static class AttachRulesBean {
            private int type;
            private int groupId;
            private int lowCount;
            private double money;

            public int getType() {
                return type;
            }

            public int getGroupId() {
                return groupId;
            }

            public int getLowCount() {
                return lowCount;
            }

            public double getMoney() {
                return money;
            }
        }
    }
}
