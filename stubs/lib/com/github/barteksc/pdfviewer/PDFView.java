/*
 * Stand-in for com.github.barteksc.pdfviewer.PDFView of AndroidPdfViewer (the served fork renders
 * through native pdfium, which cannot load here). A renderer stand-in, called members only: load()
 * reads the stream off the main thread and counts the document's pages (its "/Type /Page" objects,
 * or else the largest "/Count" of its page tree), then, on the main thread, reports them to
 * onLoad and the shown page to onPageChange. A stream that is not a PDF, or has no pages, is a load
 * error: with no OnErrorListener (which the app does not set) it is only logged, and onPageError is
 * left to pages that fail to render, which none does here. The view draws "Page n of N" in place of
 * the page images.
 */
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.RelativeLayout;

import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.github.barteksc.pdfviewer.listener.OnPageErrorListener;
import com.github.barteksc.pdfviewer.scroll.ScrollHandle;
import com.github.barteksc.pdfviewer.util.FitPolicy;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PDFView extends RelativeLayout {

    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![A-Za-z])");
    private static final Pattern COUNT = Pattern.compile("/Count\\s+(\\d+)");

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int pageCount;
    private int currentPage;

    public PDFView(Context context, AttributeSet set) {
        super(context, set);
        setWillNotDraw(false);
        paint.setColor(Color.DKGRAY);
        paint.setTextSize(36);
    }

    public Configurator fromStream(InputStream stream) {
        return new Configurator(stream);
    }

    public int getPageCount() {
        return pageCount;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (pageCount > 0) {
            canvas.drawText("Page " + (currentPage + 1) + " of " + pageCount, 24, 60, paint);
        }
    }

    /** Counts the pages of a PDF document, or throws IOException for what is not one. */
    static int countPages(byte[] bytes) throws IOException {
        String text = new String(bytes, StandardCharsets.ISO_8859_1);
        if (!text.startsWith("%PDF-")) throw new IOException("File not in PDF format or corrupted.");
        int pages = 0;
        Matcher page = PAGE.matcher(text);
        while (page.find()) pages++;
        if (pages == 0) {
            Matcher count = COUNT.matcher(text);
            while (count.find()) pages = Math.max(pages, Integer.parseInt(count.group(1)));
        }
        if (pages == 0) throw new IOException("The document has no pages.");
        return pages;
    }

    public class Configurator {

        private final InputStream stream;
        private int defaultPage;
        private OnLoadCompleteListener onLoad;
        private OnPageChangeListener onPageChange;

        private Configurator(InputStream stream) {
            this.stream = stream;
        }

        public Configurator defaultPage(int page) {
            defaultPage = page;
            return this;
        }

        public Configurator onPageChange(OnPageChangeListener listener) {
            onPageChange = listener;
            return this;
        }

        public Configurator enableAnnotationRendering(boolean annotationRendering) {
            return this;
        }

        public Configurator onLoad(OnLoadCompleteListener listener) {
            onLoad = listener;
            return this;
        }

        public Configurator scrollHandle(ScrollHandle scrollHandle) {
            return this;
        }

        public Configurator spacing(int spacing) {
            return this;
        }

        public Configurator onPageError(OnPageErrorListener listener) {
            return this;
        }

        public Configurator pageFitPolicy(FitPolicy pageFitPolicy) {
            return this;
        }

        public void load() {
            final Handler main = new Handler(Looper.getMainLooper());
            new Thread(() -> {
                try {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buffer = new byte[8192];
                    for (int n; (n = stream.read(buffer)) != -1; ) out.write(buffer, 0, n);
                    stream.close();
                    final int pages = countPages(out.toByteArray());
                    main.post(() -> {
                        pageCount = pages;
                        currentPage = Math.max(0, Math.min(defaultPage, pages - 1));
                        invalidate();
                        if (onLoad != null) onLoad.loadComplete(pages);
                        if (onPageChange != null) onPageChange.onPageChanged(currentPage, pages);
                    });
                } catch (Exception e) {
                    Log.e("PDFView", "load pdf error", e);
                }
            }, "PDFView-load").start();
        }
    }
}
