// Stand-in for android-pdf-viewer's PDFView (com.github.barteksc.pdfviewer.PDFView), a renderer whose
// pdfium engine is native code for devices only: only the members this app calls. load() reads the
// page count from the file's page objects and then calls the app's onLoad listener on the main
// thread; nothing is drawn.
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.scroll.ScrollHandle;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PDFView extends RelativeLayout {

    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![A-Za-z])");

    private int pageCount;
    private boolean recycled = true;

    public PDFView(Context context, AttributeSet set) {
        super(context, set);
    }

    public Configurator fromFile(File file) {
        return new Configurator(file);
    }

    public int getPageCount() {
        return pageCount;
    }

    public boolean isRecycled() {
        return recycled;
    }

    public void recycle() {
        recycled = true;
        pageCount = 0;
    }

    static int countPages(File file) throws Exception {
        String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1);
        if (!text.startsWith("%PDF")) {
            throw new Exception("not a PDF file");
        }
        // Page objects are found as raw text, so pages inside compressed object streams are
        // missed, and such a file may count as 0 pages; the library's pdfium counts every page.
        Matcher m = PAGE.matcher(text);
        int n = 0;
        while (m.find()) {
            n++;
        }
        return n;
    }

    public class Configurator {
        private final File file;
        private OnLoadCompleteListener onLoad;

        Configurator(File file) {
            this.file = file;
        }

        /**
         * This stub drops swipe, double tap, default page, annotations, antialiasing, spacing and
         * the scroll handle, though the library applies each of them to the view.
         */
        public Configurator enableSwipe(boolean enable) {
            return this;
        }

        public Configurator swipeHorizontal(boolean horizontal) {
            return this;
        }

        public Configurator enableDoubletap(boolean enable) {
            return this;
        }

        public Configurator defaultPage(int page) {
            return this;
        }

        public Configurator enableAnnotationRendering(boolean enable) {
            return this;
        }

        public Configurator enableAntialiasing(boolean enable) {
            return this;
        }

        public Configurator spacing(int spacing) {
            return this;
        }

        public Configurator scrollHandle(ScrollHandle handle) {
            return this;
        }

        public Configurator onLoad(OnLoadCompleteListener listener) {
            this.onLoad = listener;
            return this;
        }

        public void load() {
            recycle();
            new Handler(Looper.getMainLooper()).post(() -> {
                try {
                    pageCount = countPages(file);
                    recycled = false;
                } catch (Exception e) {
                    return;
                }
                if (onLoad != null) {
                    onLoad.loadComplete(pageCount);
                }
            });
        }
    }
}
