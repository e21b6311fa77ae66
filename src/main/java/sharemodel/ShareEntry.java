/*
 * Immutable record that ShareSender.send reads through its public final fields. The two-argument
 * constructor leaves expired and fileSize at 0 and the rest null, so send takes the subject from
 * the path's name and adds no link.
 */
package sharemodel;

/**
 * One file to share: the package it comes from and its path (a file path or a content:// address),
 * with what a ShareConfig adds. fileName may be null: the name of the path is used then.
 */
public class ShareEntry {

    public final long expired;
    public final String fromPackage;
    public final String ext;
    public final long fileSize;
    public final String filePath;
    public final String fileName;
    public final String sharedUrl;
    public final String md5;

    public ShareEntry(String fromPackage, String filePath) {
        // Delegates with zero and null for everything but the package and path.
        this(0L, fromPackage, null, 0L, filePath, null, null, null);
    }

    public ShareEntry(long expired, String fromPackage, String ext, long fileSize, String filePath,
                      String fileName, String sharedUrl, String md5) {
        this.expired = expired;
        this.fromPackage = fromPackage;
        this.ext = ext;
        this.fileSize = fileSize;
        this.filePath = filePath;
        this.fileName = fileName;
        this.sharedUrl = sharedUrl;
        this.md5 = md5;
    }
}
