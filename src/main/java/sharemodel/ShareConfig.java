/*
 * Immutable holder whose fields are all final and set once by the constructor. Its values match
 * the extra fields of ShareEntry's full constructor, which also takes the source package, path and
 * name.
 */
package sharemodel;

/**
 * What a share may say about its file beyond the path: when the link expires, the extension, the
 * size, a link to the shared copy and the file's md5.
 */
public class ShareConfig {

    private final long expired;
    private final String ext;
    private final long fileSize;
    private final String sharedUrl;
    private final String md5;

    /**
     * No argument is checked, and null strings are kept.
     */
    public ShareConfig(long expired, String ext, long fileSize, String sharedUrl, String md5) {
        this.expired = expired;
        this.ext = ext;
        this.fileSize = fileSize;
        this.sharedUrl = sharedUrl;
        this.md5 = md5;
    }

    public long getExpired() {
        return expired;
    }

    public String getExt() {
        return ext;
    }

    public long getFileSize() {
        return fileSize;
    }

    public String getSharedUrl() {
        return sharedUrl;
    }

    public String getMd5() {
        return md5;
    }
}
