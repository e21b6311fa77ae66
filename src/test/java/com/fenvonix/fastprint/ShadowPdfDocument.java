// Stand-in for android.graphics.pdf.PdfDocument on the test host: its PDF writer is native code
// that Robolectric does not have (the document starts closed). Each page's canvas draws into a
// bitmap of the page's size; writeTo writes a plain PDF with one empty page of that size per
// finished page (the drawing itself is not kept).
package com.fenvonix.fastprint;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.pdf.PdfDocument;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Robolectric puts these methods in place of PdfDocument's own while tests run.
 */
@Implements(PdfDocument.class)
public class ShadowPdfDocument {

    /**
     * The PageInfo of each finished page, in finishing order; writeTo numbers them from object 3
     * in that order.
     */
    private final List<PdfDocument.PageInfo> pages = new ArrayList<>();
    /**
     * Set only by close() and never cleared, so every later call to startPage, finishPage or
     * writeTo throws.
     */
    private boolean closed;

    @Implementation
    protected void __constructor__() {
    }

    @Implementation
    protected PdfDocument.Page startPage(PdfDocument.PageInfo info) {
        if (closed) throw new IllegalStateException("document is closed!");
        // The canvas draws into a bitmap of the page's size and nothing reads that bitmap
        // afterwards; RGB_565 takes two bytes a pixel.
        Canvas canvas = new Canvas(Bitmap.createBitmap(info.getPageWidth(), info.getPageHeight(), Bitmap.Config.RGB_565));
        // Page has no public constructor, so it is built by reflection from the canvas and the
        // info.
        return ReflectionHelpers.callConstructor(PdfDocument.Page.class,
                ClassParameter.from(Canvas.class, canvas), ClassParameter.from(PdfDocument.PageInfo.class, info));
    }

    @Implementation
    protected void finishPage(PdfDocument.Page page) {
        if (closed) throw new IllegalStateException("document is closed!");
        // Only the info is kept; a page that was started but never finished is not written.
        pages.add(page.getInfo());
    }

    @Implementation
    protected void writeTo(OutputStream out) throws IOException {
        if (closed) throw new IllegalStateException("document is closed!");
        StringBuilder kids = new StringBuilder(), objects = new StringBuilder();
        for (int i = 0; i < pages.size(); i++) {
            // The catalog is object 1 and the page tree object 2, so pages start at 3; with two
            // pages, kids is "3 0 R 4 0 R " and Count is 2.
            kids.append(3 + i).append(" 0 R ");
            objects.append(3 + i).append(" 0 obj << /Type /Page /Parent 2 0 R /MediaBox [0 0 ")
                    .append(pages.get(i).getPageWidth()).append(' ').append(pages.get(i).getPageHeight())
                    .append("] >> endobj\n");
        }
        // The document has only a header, the objects and a trailer pointing at the root, with no
        // cross-reference table.
        String pdf = "%PDF-1.4\n1 0 obj << /Type /Catalog /Pages 2 0 R >> endobj\n"
                + "2 0 obj << /Type /Pages /Kids [" + kids + "] /Count " + pages.size() + " >> endobj\n"
                + objects + "trailer << /Root 1 0 R >>\n%%EOF\n";
        // ISO-8859-1 writes each character as one byte; the stream is written to but not closed.
        out.write(pdf.getBytes(StandardCharsets.ISO_8859_1));
    }

    @Implementation
    protected void close() {
        closed = true;
    }
}
