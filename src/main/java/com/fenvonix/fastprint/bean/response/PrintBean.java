/*
 * Both fields start null; the caller fills them before the list is serialized.
 */
package com.fenvonix.fastprint.bean.response;

/**
 * One file added to the print list: sent as an element of the "logs" JSON array.
 */
public class PrintBean {
    public String fileName;
    public String fileStorageId;
}
