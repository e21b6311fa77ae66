/*
 * Answer of a device look-up. data wraps the device as machine and its area as region, each in its
 * own bean, inside the code and msg envelope.
 */
package com.fenvonix.fastprint.bean.response;

/**
 * Answer of the device look-up: the device (machine) and its area (region).
 */
public class DeviceInfoBean {

    private int code;
    private String msg;
    private Data data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public Data getData() {
        return data;
    }

    /**
     * Data is the envelope's payload. DataBean below is the device held in its machine field, not
     * the payload itself.
     */
    public static class Data {
        private DataBean machine;
        private AreaInfoBean region;

        public DataBean getMachine() {
            return machine;
        }

        public AreaInfoBean getRegion() {
            return region;
        }
    }

    /**
     * A print device; code is the number printed on it.
     */
    public static class DataBean {
        private String code;

        public String getCode() {
            return code;
        }
    }
}
