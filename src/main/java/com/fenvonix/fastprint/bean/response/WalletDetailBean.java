/*
 * Holds a wallet-detail response as plain get/set pairs with no logic: an integer code, a message
 * and one nested DataBean describing a single record. Nothing here checks values or links fields
 * to each other, so any consistency between them is up to whoever fills or reads the object.
 */
package com.fenvonix.fastprint.bean.response;

/**
 * 钱包明细
 */
public class WalletDetailBean {

    private int code;
    private DataBean data;
    private String msg;


    public int getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    public String getMsg() {
        return msg;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    /**
     * One record's details: copy count, a start/end page pair, a separate file page count, a
     * colour flag and three money amounts. The page numbers are stored independently, so a
     * startPage greater than endPage, or an endPage past filePage, is not rejected here.
     */
    public static class DataBean {

        private int copies;
        private int endPage;
        private String fileName;
        private int filePage;
        /**
         * An int rather than a boolean, so any integer is kept as given.
         */
        private int isColor;
        private String number;
        /**
         * price, primePay and realPay are separate doubles; no method here computes one from the
         * others.
         */
        private double price;
        private double primePay;
        private double realPay;
        private String ruleName;
        private int startPage;

        public int getCopies() {
            return copies;
        }

        public int getEndPage() {
            return endPage;
        }

        public String getFileName() {
            return fileName;
        }

        public int getFilePage() {
            return filePage;
        }

        public int getIsColor() {
            return isColor;
        }

        public String getNumber() {
            return number;
        }

        public double getPrice() {
            return price;
        }

        public double getPrimePay() {
            return primePay;
        }

        public double getRealPay() {
            return realPay;
        }

        public String getRuleName() {
            return ruleName;
        }

        public int getStartPage() {
            return startPage;
        }

        public void setCopies(int copies) {
            this.copies = copies;
        }

        public void setEndPage(int endPage) {
            this.endPage = endPage;
        }

        public void setFileName(String fileName) {
            this.fileName = fileName;
        }

        public void setFilePage(int filePage) {
            this.filePage = filePage;
        }

        public void setIsColor(int isColor) {
            this.isColor = isColor;
        }

        public void setNumber(String number) {
            this.number = number;
        }

        public void setPrice(double price) {
            this.price = price;
        }

        public void setPrimePay(double primePay) {
            this.primePay = primePay;
        }

        public void setRealPay(double realPay) {
            this.realPay = realPay;
        }

        public void setRuleName(String ruleName) {
            this.ruleName = ruleName;
        }

        public void setStartPage(int startPage) {
            this.startPage = startPage;
        }
    }
}
