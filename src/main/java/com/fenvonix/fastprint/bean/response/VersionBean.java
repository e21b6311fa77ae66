/*
 * Holds a result whose DataBean carries release values: an apk URL and an md5 string, a change
 * log, a force flag, and a version code and name. There are only getters and setters; nothing here
 * compares versions or checks the md5 against anything.
 */
package com.fenvonix.fastprint.bean.response;

public class VersionBean {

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

    public static class DataBean {

        private String apkUrl;
        private String apkmd5;
        private String changeLog;
        /**
         * The getter is named isIsForce and the setter setIsForce. It defaults to false when
         * unset.
         */
        private boolean isForce;
        /**
         * Spelled verdionCode in the field, getter and setter alike. It defaults to 0 when unset.
         */
        private int verdionCode;
        private String versionName;

        public String getApkUrl() {
            return apkUrl;
        }

        public String getApkmd5() {
            return apkmd5;
        }

        public String getChangeLog() {
            return changeLog;
        }

        public int getVerdionCode() {
            return verdionCode;
        }

        public String getVersionName() {
            return versionName;
        }

        public boolean isIsForce() {
            return isForce;
        }

        public void setApkUrl(String apkUrl) {
            this.apkUrl = apkUrl;
        }

        public void setApkmd5(String apkmd5) {
            this.apkmd5 = apkmd5;
        }

        public void setChangeLog(String changeLog) {
            this.changeLog = changeLog;
        }

        public void setIsForce(boolean isForce) {
            this.isForce = isForce;
        }

        public void setVerdionCode(int verdionCode) {
            this.verdionCode = verdionCode;
        }

        public void setVersionName(String versionName) {
            this.versionName = versionName;
        }
    }
}
