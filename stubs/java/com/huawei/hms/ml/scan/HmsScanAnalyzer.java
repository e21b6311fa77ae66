// Stand-in for HMS Scan Kit (com.huawei.hms.ml.scan), not served by any registry here: only the
// members this app calls. It decodes frames the way ScanUtil.decodeWithBitmap does.
package com.huawei.hms.ml.scan;

import android.content.Context;
import android.util.SparseArray;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.hmsscankit.ScanUtil;
import com.huawei.hms.mlsdk.common.MLFrame;

import java.util.Arrays;
import java.util.List;

/** Decodes codes from frames. */
public class HmsScanAnalyzer {

    private final Context context;
    private final HmsScanAnalyzerOptions options;

    HmsScanAnalyzer(Context context, HmsScanAnalyzerOptions options) {
        this.context = context;
        this.options = options;
    }

    /** The codes in the frame, keyed 0, 1, ...; empty when none. */
    public SparseArray<HmsScan> analyseFrame(MLFrame frame) {
        // Pixels are never decoded: only the first frame after ScanUtil.onScanned yields its code.
        HmsScan[] found = ScanUtil.decodeWithBitmap(context, frame == null ? null : frame.getPreviewBitmap(), options);
        SparseArray<HmsScan> result = new SparseArray<>();
        for (int i = 0; i < found.length; i++) {
            result.put(i, found[i]);
        }
        return result;
    }

    /** The codes in the frame, answered to the task's listeners on the main thread. */
    public Task<List<HmsScan>> analyzInAsyn(MLFrame frame) {
        try {
            // Runs on the calling thread; the task comes back already finished, unlike the kit,
            // which decodes in the background.
            HmsScan[] found = ScanUtil.decodeWithBitmap(context, frame == null ? null : frame.getPreviewBitmap(), options);
            return Task.success(Arrays.asList(found));
        } catch (RuntimeException e) {
            return Task.failure(e);
        }
    }

    public static class Creator {
        private final Context context;
        private int scanTypes;

        public Creator(Context context) {
            this.context = context;
        }

        public Creator setHmsScanTypes(int scanTypes) {
            this.scanTypes = scanTypes;
            return this;
        }

        public HmsScanAnalyzer create() {
            return new HmsScanAnalyzer(context, new HmsScanAnalyzerOptions.Creator()
                    .setHmsScanTypes(scanTypes).setPhotoMode(false).create());
        }
    }
}
