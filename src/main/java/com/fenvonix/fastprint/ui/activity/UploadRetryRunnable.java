/*
 * Runs ReceiveFileActivity.uploadToOss off the main thread, reading the static ossInfo only when
 * run.
 */
package com.fenvonix.fastprint.ui.activity;

public class UploadRetryRunnable implements Runnable {
    public final OssInfoCallback callback;

    public UploadRetryRunnable(OssInfoCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.activity.uploadToOss(callback.file, ReceiveFileActivity.ossInfo);
    }
}
