/*
 * Holds what an upload returned: bucket, key, ETag, version id, storage class and the object's
 * URL.
 */
package storage.model;

/**
 * 上传结果信息
 */
public class PutObjectResult extends ResultBase {

    // 桶名称
    public String bucketName;
    // 对象键
    public String objectKey;
    // 对象的 ETag
    public String etag;
    // 版本id
    public String versionId;
    // 存储级别
    public StorageClass storageClass;
    // 对象链接
    public String objectUrl;

    public PutObjectResult(String bucketName, String objectKey, String etag, String versionId, StorageClass storageClass, String url) {
        this.bucketName = bucketName;
        this.objectKey = objectKey;
        this.etag = etag;
        this.versionId = versionId;
        this.storageClass = storageClass;
        // The url argument is stored as objectUrl; all six values are kept as given, nulls
        // included.
        this.objectUrl = url;
    }

    @Override
    public String toString() {
        return "PutObjectResult [bucketName=" + this.bucketName + ", objectKey=" + this.objectKey + ", etag=" + this.etag + ", versionId=" + this.versionId + ", storageClass=" + this.storageClass + ", objectUrl=" + this.objectUrl +"]";
    }
}
