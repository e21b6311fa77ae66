/*
 * Collects an object's standard metadata fields plus free-form user metadata whose keys match
 * regardless of case. The user map is created on first access, so getUserMetadata,
 * getMetadataValue and toString never see null, and toString creates it as a side effect.
 */
package storage.model;

import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.TreeMap;

/**
 * 对象元数据
 */
public class ObjectMetadata extends ResultBase {
    // 对象元数据，键不区分大小写
    public Map<String, Object> userMetadata;
    // 内容处置方式
    public String contentDisposition;
    // 缓存控制
    public String cacheControl;
    // 过期时间
    public String expires;
    // 内容长度
    public Long contentLength;
    // 内容类型
    public String contentType;
    // 内容编码
    public String contentEncoding;
    // 最后修改时间
    public Date lastModified;
    // 对象的 ETag
    public String etag;
    // 内容的 MD5
    public String contentMd5;
    // 存储级别
    public StorageClass storageClass;
    // 网站重定向地址
    public String websiteRedirectLocation;
    // 位置
    public long nextPosition = -1L;
    // 是否可追加
    public boolean appendable;
    // 内容语言类型
    public String contentLanguage;

    public ObjectMetadata() {
    }

    public Map<String, Object> getUserMetadata() {
        if (this.userMetadata == null) {
            // CASE_INSENSITIVE_ORDER treats "Color" and "color" as one key, so a later put
            // replaces the earlier entry.
            this.userMetadata = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        }

        return this.userMetadata;
    }

    public Object getMetadataValue(String name) {
        // Scans entries one by one with isSameKey instead of calling get, returning the first
        // match or null when no key matches.
        Iterator<Entry<String, Object>> iterator = this.getUserMetadata().entrySet().iterator();

        Entry<String, Object> entry;
        do {
            if (!iterator.hasNext()) {
                return null;
            }

            entry = iterator.next();
        } while (!this.isSameKey(entry.getKey(), name));

        return entry.getValue();
    }

    public String getCacheControl() {
        return this.cacheControl;
    }

    public String getContentDisposition() {
        return this.contentDisposition;
    }

    public String getContentEncoding() {
        return this.contentEncoding;
    }

    public String getContentLanguage() {
        return this.contentLanguage;
    }

    public Long getContentLength() {
        return this.contentLength;
    }

    public String getContentMd5() {
        return this.contentMd5;
    }

    public String getContentType() {
        return this.contentType;
    }

    public String getExpires() {
        return this.expires;
    }

    public StorageClass getStorageClass() {
        return this.storageClass;
    }

    public String getWebsiteRedirectLocation() {
        return this.websiteRedirectLocation;
    }

    public final boolean isSameKey(String key1, String key2) {
        // Two nulls count as the same key, one null as different, and otherwise case is ignored,
        // e.g. "ETag" and "etag" match.
        return key1 == null && key2 == null ? true : (key1 == null || key2 == null ? false : key1.equalsIgnoreCase(key2));
    }

    public String toString() {
        // nextPosition prints as -1 unless it has been set.
        return "ObjectMetadata [metadata=" + this.getUserMetadata() + ", lastModified=" + this.lastModified + ", contentDisposition=" + this.contentDisposition + ", cacheControl=" + this.cacheControl + ", expires=" + this.expires + ", contentLength=" + this.contentLength + ", contentType=" + this.contentType + ", contentEncoding=" + this.contentEncoding + ", etag=" + this.etag + ", contentMd5=" + this.contentMd5 + ", storageClass=" + this.storageClass + ", webSiteRedirectLocation=" + this.websiteRedirectLocation + ", nextPosition=" + this.nextPosition + ", appendable=" + this.appendable + "]";
    }
}
