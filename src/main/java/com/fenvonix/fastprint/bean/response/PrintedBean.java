/*
 * Holds a three-level result: an int code and a String msg at the top, then a DataBean with four
 * int counters and a list of RecordsBean, and each record's own values plus two selection flags.
 * Every level implements Serializable, so a whole PrintedBean, records included, can go through
 * Java serialization as long as the List placed in records is itself serializable. Values arrive
 * only through the setters. Nothing here validates, copies or derives them, and unset fields read
 * back as 0, 0.0, false or null.
 */
package com.fenvonix.fastprint.bean.response;

import android.widget.Checkable;

import java.io.Serializable;
import java.util.List;

/**
 * No serialVersionUID is declared here or in the nested classes, so Java computes one from each
 * class's shape. Adding, removing or retyping a field changes it, and a copy written before the
 * change then fails to read back with InvalidClassException.
 */
public class PrintedBean implements Serializable {

    private int code;
    /**
     * Stays null until setData runs, so callers must check getData() before reaching into the
     * counters or records.
     */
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

    public static class DataBean implements Serializable {

        /**
         * current, pages, size and total are stored apart from records. Nothing here keeps total
         * equal to records.size() or pages in line with total and size, so any such relation holds
         * only if whoever sets them keeps it.
         */
        private int current;
        private int pages;
        private int size;
        private int total;
        private List<RecordsBean> records;

        public int getCurrent() {
            return current;
        }

        public int getPages() {
            return pages;
        }

        public int getSize() {
            return size;
        }

        public int getTotal() {
            return total;
        }

        /**
         * Returns the stored list itself, not a copy, so a change made through it, such as
         * toggling one record's check state, is seen by every holder of this DataBean. Returns
         * null if setRecords was never called.
         */
        public List<RecordsBean> getRecords() {
            return records;
        }

        public void setCurrent(int current) {
            this.current = current;
        }

        public void setPages(int pages) {
            this.pages = pages;
        }

        public void setSize(int size) {
            this.size = size;
        }

        public void setTotal(int total) {
            this.total = total;
        }

        public void setRecords(List<RecordsBean> records) {
            this.records = records;
        }

        /**
         * Implements Checkable, so code written against that interface can read, set and flip each
         * record's selection directly on the data object.
         */
        public static class RecordsBean  implements Checkable, Serializable {
            /**
             * Kept separate from mChecked: setChecked, toggle and setmChecked never change it, and
             * it starts false on each new record.
             */
            private boolean isCheckboxType = false;

            /**
             * Starts false. isChecked and ismChecked both read this one field, and setChecked and
             * setmChecked both write it, so the two accessor pairs are interchangeable.
             */
            private boolean mChecked = false;

            private int copies;
            private int couponNum;
            /**
             * Typed Object, unlike the double couponPay in WaitingPrintBean, so it can hold null
             * or any type a setter is given. Callers must test the runtime type before casting.
             */
            private Object couponPay;
            private String createTime;
            private int endPage;
            private int enterpriseId;
            private String fileName;
            private int filePage;
            /**
             * long rather than int, so sizes above Integer.MAX_VALUE (2147483647) still fit.
             */
            private long fileSize;
            private int fileStorageId;
            private String fileType;
            private String fileUrl;
            private int id;
            private int isColor;
            private int orderStatus;
            /**
             * Amounts are doubles, so sums and equality tests carry binary rounding: 0.1 + 0.2
             * gives 0.30000000000000004, not 0.3.
             */
            private double oughtPay;
            private double primePay;
            private String printTime;
            private double realPay;
            private String ruleCode;
            private String ruleName;
            /**
             * No check ties startPage, endPage and filePage together here; startPage 5 with
             * endPage 2 is stored exactly as given.
             */
            private int startPage;
            private int status;

            public int getCopies() {
                return copies;
            }

            public int getCouponNum() {
                return couponNum;
            }

            public Object getCouponPay() {
                return couponPay;
            }

            public String getCreateTime() {
                return createTime;
            }

            public int getEndPage() {
                return endPage;
            }

            public int getEnterpriseId() {
                return enterpriseId;
            }

            public String getFileName() {
                return fileName;
            }

            public int getFilePage() {
                return filePage;
            }

            public long getFileSize() {
                return fileSize;
            }

            public int getFileStorageId() {
                return fileStorageId;
            }

            public String getFileType() {
                return fileType;
            }

            public String getFileUrl() {
                return fileUrl;
            }

            public int getId() {
                return id;
            }

            public int getIsColor() {
                return isColor;
            }

            public int getOrderStatus() {
                return orderStatus;
            }

            public double getOughtPay() {
                return oughtPay;
            }

            public double getPrimePay() {
                return primePay;
            }

            public String getPrintTime() {
                return printTime;
            }

            public double getRealPay() {
                return realPay;
            }

            public String getRuleCode() {
                return ruleCode;
            }

            public String getRuleName() {
                return ruleName;
            }

            public int getStartPage() {
                return startPage;
            }

            public int getStatus() {
                return status;
            }

            public boolean isCheckboxType() {
                return isCheckboxType;
            }

            public void setCheckboxType(boolean checkboxType) {
                isCheckboxType = checkboxType;
            }

            @Override
            public boolean isChecked() {
                return mChecked;
            }

            @Override
            public void setChecked(boolean checked) {
                mChecked = checked;
            }

            @Override
            public void toggle() {
                // XOR with true flips the flag: false ^ true is true and true ^ true is false, so
                // two calls restore the starting state.
                mChecked ^= true;
            }

            public void setCopies(int copies) {
                this.copies = copies;
            }

            public void setCouponNum(int couponNum) {
                this.couponNum = couponNum;
            }

            public void setCouponPay(Object couponPay) {
                this.couponPay = couponPay;
            }

            public void setCreateTime(String createTime) {
                this.createTime = createTime;
            }

            public void setEndPage(int endPage) {
                this.endPage = endPage;
            }

            public void setEnterpriseId(int enterpriseId) {
                this.enterpriseId = enterpriseId;
            }

            public void setFileName(String fileName) {
                this.fileName = fileName;
            }

            public void setFilePage(int filePage) {
                this.filePage = filePage;
            }

            public void setFileSize(long fileSize) {
                this.fileSize = fileSize;
            }

            public void setFileStorageId(int fileStorageId) {
                this.fileStorageId = fileStorageId;
            }

            public void setFileType(String fileType) {
                this.fileType = fileType;
            }

            public void setFileUrl(String fileUrl) {
                this.fileUrl = fileUrl;
            }

            public void setId(int id) {
                this.id = id;
            }

            public void setIsColor(int isColor) {
                this.isColor = isColor;
            }

            public void setOrderStatus(int orderStatus) {
                this.orderStatus = orderStatus;
            }

            public void setOughtPay(double oughtPay) {
                this.oughtPay = oughtPay;
            }

            public void setPrimePay(double primePay) {
                this.primePay = primePay;
            }

            public void setPrintTime(String printTime) {
                this.printTime = printTime;
            }

            public void setRealPay(double realPay) {
                this.realPay = realPay;
            }

            public void setRuleCode(String ruleCode) {
                this.ruleCode = ruleCode;
            }

            public void setRuleName(String ruleName) {
                this.ruleName = ruleName;
            }

            public void setStartPage(int startPage) {
                this.startPage = startPage;
            }

            public void setStatus(int status) {
                this.status = status;
            }

            /**
             * Reads the same field as isChecked, so both always return the same value.
             */
            public boolean ismChecked() {
                return mChecked;
            }

            public void setmChecked(boolean mChecked) {
                this.mChecked = mChecked;
            }
        }
    }
}
