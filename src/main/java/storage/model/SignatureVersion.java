/*
 * Offers three constants for choosing how requests are signed.
 */
package storage.model;

/**
 * 签名校验方式
 */
public enum SignatureVersion {
    V2, OBS, V4;

    private SignatureVersion(){

    }
}
