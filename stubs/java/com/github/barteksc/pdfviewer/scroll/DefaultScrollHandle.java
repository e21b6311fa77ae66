// Stand-in for android-pdf-viewer's default scroll handle (see PDFView): a plain view, nothing drawn.
package com.github.barteksc.pdfviewer.scroll;

import android.content.Context;
import android.widget.RelativeLayout;

public class DefaultScrollHandle extends RelativeLayout implements ScrollHandle {
    public DefaultScrollHandle(Context context) {
        super(context);
    }
}
