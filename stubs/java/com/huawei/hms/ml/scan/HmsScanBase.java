// Stand-in for HMS Scan Kit (com.huawei.hms.ml.scan), not served by any registry here: only the
// members this app calls. A camera scanner is a device and is not rebuilt.
package com.huawei.hms.ml.scan;

/** Code kinds. */
public class HmsScanBase {

    /** QR codes; a type of 0 means every kind. */
    public static final int QRCODE_SCAN_TYPE = 1;

    HmsScanBase() {
    }
}
