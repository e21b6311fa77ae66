/*
 * List of print devices inside the code-and-msg envelope. Each entry holds its code, type, address
 * and coordinates, plus colour, online and status flags.
 */
package com.fenvonix.fastprint.bean.response;

import java.util.List;

/**
 * The print devices: where each stands and whether it is ready.
 */
public class DeviceListBean {

    private int code;
    private String msg;
    private List<DataBean> data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public List<DataBean> getData() {
        return data;
    }

    /**
     * One device: isOnline 1 is online, status 0 is ready, isColor 1 prints in colour.
     */
    public static class DataBean {
        private String code;
        private String type;
        private String address;
        /**
         * Coordinates are plain doubles, so lat and lon are 0 when never set.
         */
        private double lat;
        private double lon;
        /**
         * The int flags are 0 when never set, which by the rules above reads as black-and-white,
         * offline and ready.
         */
        private int isColor;
        private int isOnline;
        private int status;

        public String getCode() {
            return code;
        }

        public String getType() {
            return type;
        }

        public String getAddress() {
            return address;
        }

        public double getLat() {
            return lat;
        }

        public double getLon() {
            return lon;
        }

        public int getIsColor() {
            return isColor;
        }

        public int getIsOnline() {
            return isOnline;
        }

        public int getStatus() {
            return status;
        }
    }
}
