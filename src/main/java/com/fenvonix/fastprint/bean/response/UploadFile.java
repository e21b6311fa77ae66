/*
 * Filled through its setters before an upload, one object per file. md5 is whatever string the
 * caller sets, so two files with the same md5 can only be told apart by path.
 */
package com.fenvonix.fastprint.bean.response;

/**
 * A file about to be uploaded: its local path, name and md5.
 */
public class UploadFile {

    private String path;
    private String fileName;
    private String md5;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }
}
