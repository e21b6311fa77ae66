/*
 * Declares the single callback that receives a ProgressEvent.
 */
package storage.model;

/**
 * 传输进度监听
 */
public interface ProgressListener {
    void onProgress(ProgressEvent event);
}
