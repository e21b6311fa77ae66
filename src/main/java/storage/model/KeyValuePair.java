/*
 * Requires implementers to return both a key and a value as strings.
 */
package storage.model;

/**
 * 通用键值对接口
 */
public interface KeyValuePair {
    String getKey();
    String getValue();
}
