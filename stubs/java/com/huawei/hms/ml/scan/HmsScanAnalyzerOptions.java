// Stand-in for HMS Scan Kit (com.huawei.hms.ml.scan), not served by any registry here: only the
// members this app calls.
package com.huawei.hms.ml.scan;

/** What a picture decode looks for. */
public class HmsScanAnalyzerOptions {

    private final int scanTypes;
    private final boolean photoMode;

    HmsScanAnalyzerOptions(int scanTypes, boolean photoMode) {
        this.scanTypes = scanTypes;
        this.photoMode = photoMode;
    }

    public static class Creator {
        private int scanTypes;
        private boolean photoMode;

        public Creator setHmsScanTypes(int scanTypes) {
            this.scanTypes = scanTypes;
            return this;
        }

        /** True for a still picture rather than a camera frame. */
        public Creator setPhotoMode(boolean photoMode) {
            this.photoMode = photoMode;
            return this;
        }

        public HmsScanAnalyzerOptions create() {
            return new HmsScanAnalyzerOptions(scanTypes, photoMode);
        }
    }
}
