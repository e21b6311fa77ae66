/*
 * Holds a result whose int code and String msg sit beside one DataBean describing a single file
 * entry, with no list level. Getters return what the setters stored, and unset fields read back as
 * 0 or null. Nothing here implements Serializable.
 */
package com.fenvonix.fastprint.bean.response;

public class UploadFileBean {

    private int code;
    /**
     * Null until setData runs, so callers must check it before reading any file value.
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
         * Typed Object even though the outer code is an int, so the two codes are separate values.
         * This one may be null, a String, a Number or anything else a setter was given, so check
         * its runtime type before casting.
         */
        private Object code;
        private String createTime;
        /**
         * A plain int with no range check; it defaults to 0 when unset.
         */
        private int delFlag;
        private String fileName;
        private int filePage;
        /**
         * fileStorageId and id are separate ints, and nothing here links one to the other.
         */
        private int fileStorageId;
        private String fileType;
        private String fileUrl;
        private int id;
        /**
         * orderId and printTime are also Object, while PrintedBean stores printTime as a String.
         * Any cast needs a null check and an instanceof test first.
         */
        private Object orderId;
        private Object printTime;
        private int status;
        private int uuid;

        public Object getCode() {
            return code;
        }

        public String getCreateTime() {
            return createTime;
        }

        public int getDelFlag() {
            return delFlag;
        }

        public String getFileName() {
            return fileName;
        }

        public int getFilePage() {
            return filePage;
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

        public Object getOrderId() {
            return orderId;
        }

        public Object getPrintTime() {
            return printTime;
        }

        public int getStatus() {
            return status;
        }

        public int getUuid() {
            return uuid;
        }

        public void setCode(Object code) {
            this.code = code;
        }

        public void setCreateTime(String createTime) {
            this.createTime = createTime;
        }

        public void setDelFlag(int delFlag) {
            this.delFlag = delFlag;
        }

        public void setFileName(String fileName) {
            this.fileName = fileName;
        }

        public void setFilePage(int filePage) {
            this.filePage = filePage;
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

        public void setOrderId(Object orderId) {
            this.orderId = orderId;
        }

        public void setPrintTime(Object printTime) {
            this.printTime = printTime;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public void setUuid(int uuid) {
            this.uuid = uuid;
        }
    }
}
