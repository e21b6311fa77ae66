package com.fenvonix.fastprint.bean.message;

/**
 * An upload finished.
 */
public class UploadCompleteEvent {
}
