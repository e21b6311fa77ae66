/*
 * Has the same shape as PrintedBean: code and msg, then a DataBean with four int counters and a
 * list of RecordsBean that implement Checkable. It differs in that no class here implements
 * Serializable and couponPay is a double. Records also add code, orderNo, printRuleId,
 * printedCopies and printedCount, and they lack the ismChecked/setmChecked pair. Unset fields read
 * back as 0, 0.0, false or null.
 */
package com.fenvonix.fastprint.bean.response;

import android.widget.Checkable;

import java.util.List;

public class WaitingPrintBean {

    private int code;
    /**
     * Null until setData runs, so getData().getRecords() throws NullPointerException on an unset
     * result.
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

    public static class DataBean {

        /**
         * The four counters are stored apart from records. Nothing here makes total match
         * records.size() or pages match total divided by size.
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
         * Returns the stored list itself, not a copy. Each record keeps its own checked state, so
         * toggling through the returned list changes the records this DataBean holds. Returns null
         * if setRecords was never called.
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
         * Implements only Checkable, not Serializable, so writing a record with ObjectOutputStream
         * throws NotSerializableException.
         */
        public static class RecordsBean  implements Checkable {

            /**
             * Kept separate from mChecked: setChecked and toggle never change it, and it starts
             * false on each new record.
             */
            private boolean isCheckboxType = false;

            /**
             * Reached only through isChecked, setChecked and toggle; it starts false.
             */
            private boolean mChecked = false;

            /**
             * A per-record String, separate from the int code on WaitingPrintBean itself.
             */
            private String code;
            private int copies;
            private int couponNum;
            /**
             * A double that defaults to 0.0 when unset, so an absent value cannot be told apart
             * from a real zero. PrintedBean's Object version stays null instead.
             */
            private double couponPay;
            private String createTime;
            private int endPage;
            private int enterpriseId;
            private String fileName;
            private int filePage;
            /**
             * long rather than int, so sizes above 2147483647 still fit.
             */
            private long fileSize;
            private int fileStorageId;
            private String fileType;
            private String fileUrl;
            private int id;
            private int isColor;
            private String orderNo;
            private int orderStatus;
            /**
             * oughtPay, primePay, realPay and couponPay are stored independently. realPay, for
             * instance, is not computed here from oughtPay and couponPay, and double rounding
             * applies to any sum a caller forms.
             */
            private double oughtPay;
            private double primePay;
            /**
             * printRuleId is kept beside ruleCode and ruleName; setting one never updates the
             * others.
             */
            private int printRuleId;
            private String printTime;
            /**
             * printedCopies and printedCount are stored as given, and nothing here caps them
             * against copies or filePage. With copies 2, a printedCopies of 5 is accepted
             * unchanged.
             */
            private int printedCopies;
            private int printedCount;
            private double realPay;
            private String ruleCode;
            private String ruleName;
            /**
             * No check ties startPage to endPage or filePage here.
             */
            private int startPage;
            private int status;

            public String getCode() {
                return code;
            }

            public int getCopies() {
                return copies;
            }

            public int getCouponNum() {
                return couponNum;
            }

            public double getCouponPay() {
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

            public String getOrderNo() {
                return orderNo;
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

            public int getPrintRuleId() {
                return printRuleId;
            }

            public String getPrintTime() {
                return printTime;
            }

            public int getPrintedCopies() {
                return printedCopies;
            }

            public int getPrintedCount() {
                return printedCount;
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
                // XOR with true flips the flag: false becomes true and true becomes false, so two
                // calls restore the starting state.
                mChecked ^= true;
            }

            public void setCode(String code) {
                this.code = code;
            }

            public void setCopies(int copies) {
                this.copies = copies;
            }

            public void setCouponNum(int couponNum) {
                this.couponNum = couponNum;
            }

            public void setCouponPay(double couponPay) {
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

            public void setOrderNo(String orderNo) {
                this.orderNo = orderNo;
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

            public void setPrintRuleId(int printRuleId) {
                this.printRuleId = printRuleId;
            }

            public void setPrintTime(String printTime) {
                this.printTime = printTime;
            }

            public void setPrintedCopies(int printedCopies) {
                this.printedCopies = printedCopies;
            }

            public void setPrintedCount(int printedCount) {
                this.printedCount = printedCount;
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
        }
    }
}
