/*
 * Holds a result with an int code, a String msg and a DataBean that pairs a boolean, two int
 * quantities and a list of flat ListBean entries. There are only getters and setters; unset values
 * read back as 0, false or null, and nothing is validated. Unlike PrintedBean, none of these
 * classes implements Serializable.
 */
package com.fenvonix.fastprint.bean.response;

import java.util.List;

public class TicketInfoBean {

    private int code;
    /**
     * getData() returns null until setData runs, so a chain such as getData().getList() throws
     * NullPointerException on an unset result.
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
         * Read through isCouponStatus, the boolean getter form, not getCouponStatus.
         */
        private boolean couponStatus;
        /**
         * The underscore names carry into the accessors (getNot_use_quantity, setUse_quantity).
         * Nothing here ties these two counts to the size or contents of list.
         */
        private int not_use_quantity;
        private int use_quantity;
        private List<ListBean> list;

        public boolean isCouponStatus() {
            return couponStatus;
        }

        public int getNot_use_quantity() {
            return not_use_quantity;
        }

        public int getUse_quantity() {
            return use_quantity;
        }

        /**
         * Returns the stored list itself, not a copy, or null when setList was never called.
         */
        public List<ListBean> getList() {
            return list;
        }

        public void setCouponStatus(boolean couponStatus) {
            this.couponStatus = couponStatus;
        }

        public void setNot_use_quantity(int not_use_quantity) {
            this.not_use_quantity = not_use_quantity;
        }

        public void setUse_quantity(int use_quantity) {
            this.use_quantity = use_quantity;
        }

        public void setList(List<ListBean> list) {
            this.list = list;
        }

        public static class ListBean {

            private int couponNum;
            private String createTime;
            /**
             * A plain int with no range check; an entry stays in list whatever value it holds.
             */
            private int delFlag;
            private String description;
            private int id;
            private String lastUpdateTime;
            private int recommendId;
            /**
             * Held as a String, so leading zeros or a plus sign survive exactly as set.
             */
            private String recommendMobile;
            private int status;
            private int type;
            /**
             * A plain int, not a java.util.UUID, and it defaults to 0 when unset.
             */
            private int uuid;

            public int getCouponNum() {
                return couponNum;
            }

            public String getCreateTime() {
                return createTime;
            }

            public int getDelFlag() {
                return delFlag;
            }

            public String getDescription() {
                return description;
            }

            public int getId() {
                return id;
            }

            public String getLastUpdateTime() {
                return lastUpdateTime;
            }

            public int getRecommendId() {
                return recommendId;
            }

            public String getRecommendMobile() {
                return recommendMobile;
            }

            public int getStatus() {
                return status;
            }

            public int getType() {
                return type;
            }

            public int getUuid() {
                return uuid;
            }

            public void setCouponNum(int couponNum) {
                this.couponNum = couponNum;
            }

            public void setCreateTime(String createTime) {
                this.createTime = createTime;
            }

            public void setDelFlag(int delFlag) {
                this.delFlag = delFlag;
            }

            public void setDescription(String description) {
                this.description = description;
            }

            public void setId(int id) {
                this.id = id;
            }

            public void setLastUpdateTime(String lastUpdateTime) {
                this.lastUpdateTime = lastUpdateTime;
            }

            public void setRecommendId(int recommendId) {
                this.recommendId = recommendId;
            }

            public void setRecommendMobile(String recommendMobile) {
                this.recommendMobile = recommendMobile;
            }

            public void setStatus(int status) {
                this.status = status;
            }

            public void setType(int type) {
                this.type = type;
            }

            public void setUuid(int uuid) {
                this.uuid = uuid;
            }
        }
    }
}
