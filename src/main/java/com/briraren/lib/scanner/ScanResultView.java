/*
 * A plain View with no drawing of its own. The two-argument constructor is the one that layout
 * inflation uses.
 */
package com.briraren.lib.scanner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The layer over the camera preview of the scan screen, where scan results may be drawn.
 */
public class ScanResultView extends View {

    public ScanResultView(Context context) {
        super(context);
    }

    public ScanResultView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
