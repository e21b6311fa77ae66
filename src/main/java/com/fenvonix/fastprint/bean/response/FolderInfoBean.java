package com.fenvonix.fastprint.bean.response;

import java.util.List;

/**
 * One page of the user's cloud files: code, msg and data.records, each a file or a folder.
 */
public class FolderInfoBean {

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
        private List<RecordsBean> records;

        public List<RecordsBean> getRecords() {
            return records;
        }

        public static class RecordsBean {
            private int id;
            private int parentId;
            private String fileName;
            private String fileType;
            private String fileUrl;
            private int fileStorageId;
            private long fileSize;
            private String createTime;
            private boolean isFolder;
            private transient boolean checked;
            private transient boolean checkboxType;

            public int getId() {
                return id;
            }

            public void setId(int id) {
                this.id = id;
            }

            public int getParentId() {
                return parentId;
            }

            public String getFileName() {
                return fileName;
            }

            public void setFileName(String fileName) {
                this.fileName = fileName;
            }

            public String getFileType() {
                return fileType;
            }

            public String getFileUrl() {
                return fileUrl;
            }

            public int getFileStorageId() {
                return fileStorageId;
            }

            public long getFileSize() {
                return fileSize;
            }

            public String getCreateTime() {
                return createTime;
            }

            public boolean getIsFolder() {
                return isFolder;
            }

            public boolean isChecked() {
                return checked;
            }

            public void setChecked(boolean checked) {
                this.checked = checked;
            }

            public boolean isCheckboxType() {
                return checkboxType;
            }

            public void setCheckboxType(boolean checkboxType) {
                this.checkboxType = checkboxType;
            }
        }
    }
}
