/*
 * Holds one page of the user's cloud files as a list of records, each one a file or a folder.
 * Records are Parcelable so they can pass between screens in intents. They also carry two UI
 * flags, checked and checkboxType, that lists use for multi-select. Only the server fields go
 * through the parcel.
 */
package com.fenvonix.fastprint.bean.response;

import android.os.Parcel;
import android.os.Parcelable;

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

        public static class RecordsBean implements Parcelable {
            private int id;
            private int parentId;
            private String fileName;
            private String fileType;
            private String fileUrl;
            private int fileStorageId;
            private long fileSize;
            private String createTime;
            private boolean isFolder;
            /**
             * These flags are transient and left out of the parcel, so a record read back from a
             * parcel is unchecked and out of checkbox mode.
             */
            private transient boolean checked;
            private transient boolean checkboxType;

            public RecordsBean() {
            }

            /** The folder path travels between pages in an intent ("stackList"). */
            protected RecordsBean(Parcel in) {
                // Reads fields in exactly the order writeToParcel writes them. Adding or moving a
                // field means changing both methods in step, or later values are read from the
                // wrong place.
                id = in.readInt();
                parentId = in.readInt();
                fileName = in.readString();
                fileType = in.readString();
                fileUrl = in.readString();
                fileStorageId = in.readInt();
                fileSize = in.readLong();
                createTime = in.readString();
                // The boolean travels as a single byte, 1 or 0; any non-zero byte reads as true.
                isFolder = in.readByte() != 0;
            }

            /**
             * Parcelable requires this static CREATOR, which Android uses to rebuild records and
             * arrays of them, for example a parceled list.
             */
            public static final Creator<RecordsBean> CREATOR = new Creator<RecordsBean>() {
                @Override
                public RecordsBean createFromParcel(Parcel in) {
                    return new RecordsBean(in);
                }

                @Override
                public RecordsBean[] newArray(int size) {
                    return new RecordsBean[size];
                }
            };

            @Override
            public int describeContents() {
                // Returns 0 because a record holds no file descriptors.
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeInt(id);
                dest.writeInt(parentId);
                dest.writeString(fileName);
                dest.writeString(fileType);
                dest.writeString(fileUrl);
                dest.writeInt(fileStorageId);
                // fileSize is a long, so it must be read back with readLong, not readInt.
                dest.writeLong(fileSize);
                dest.writeString(createTime);
                dest.writeByte((byte) (isFolder ? 1 : 0));
            }

            public int getId() {
                return id;
            }

            /**
             * Only id, fileName and the two UI flags have setters; every other field has a getter
             * only.
             */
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
