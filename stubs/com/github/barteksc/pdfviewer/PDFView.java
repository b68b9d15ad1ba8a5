// Stand-in for the barteksc pdfviewer library, which no registry serves: a plain view that opens a
// PDF file, finds its page count (PdfRenderer, or counting the file's page objects where
// PdfRenderer gives nothing, as under Robolectric) and reports it through the load and page
// listeners, or reports a page error for a file it cannot read. It renders no page content; with a
// scroll handle it shows the page number.
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;
import android.util.AttributeSet;
import android.view.View;

import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.github.barteksc.pdfviewer.listener.OnPageErrorListener;
import com.github.barteksc.pdfviewer.scroll.DefaultScrollHandle;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PDFView extends View {

    // "/Type /Page" as a whole name, so "/Pages" and "/PageLabels" do not count.
    private static final Pattern PAGE_OBJECT = Pattern.compile("/Type\\s*/Page(?![^\\s()<>\\[\\]{}/%])");
    private static final Pattern OBJECT_START = Pattern.compile("(\\d+)\\s+\\d+\\s+obj\\b");

    private int pageCount;
    private int currentPage;
    private boolean loaded;
    private DefaultScrollHandle scrollHandle;

    public PDFView(Context context, AttributeSet set) {
        super(context, set);
    }

    public Configurator fromFile(File file) {
        return new Configurator(file);
    }

    public class Configurator {
        private final File file;
        private int defaultPage;
        private OnPageChangeListener onPageChangeListener;
        private OnLoadCompleteListener onLoadCompleteListener;
        private OnPageErrorListener onPageErrorListener;
        private DefaultScrollHandle scrollHandle;

        private Configurator(File file) {
            this.file = file;
        }

        public Configurator defaultPage(int defaultPage) {
            this.defaultPage = defaultPage;
            return this;
        }

        public Configurator onPageChange(OnPageChangeListener onPageChangeListener) {
            this.onPageChangeListener = onPageChangeListener;
            return this;
        }

        // Nothing is rendered, so annotations and page spacing have no effect here.
        public Configurator enableAnnotationRendering(boolean annotationRendering) {
            return this;
        }

        public Configurator spacing(int spacing) {
            return this;
        }

        public Configurator onLoad(OnLoadCompleteListener onLoadCompleteListener) {
            this.onLoadCompleteListener = onLoadCompleteListener;
            return this;
        }

        public Configurator scrollHandle(DefaultScrollHandle scrollHandle) {
            this.scrollHandle = scrollHandle;
            return this;
        }

        public Configurator onPageError(OnPageErrorListener onPageErrorListener) {
            this.onPageErrorListener = onPageErrorListener;
            return this;
        }

        public void load() {
            PDFView.this.load(this);
        }
    }

    private void load(Configurator c) {
        int count;
        try {
            count = countPages(c.file);
        } catch (IOException e) {
            loaded = false;
            pageCount = 0;
            currentPage = 0;
            scrollHandle = null;
            invalidate();
            if (c.onPageErrorListener != null)
                c.onPageErrorListener.onPageError(c.defaultPage, e);
            return;
        }
        loaded = true;
        pageCount = count;
        currentPage = Math.max(0, Math.min(c.defaultPage, count - 1));
        scrollHandle = c.scrollHandle;
        invalidate();
        if (c.onLoadCompleteListener != null)
            c.onLoadCompleteListener.loadComplete(pageCount);
        if (c.onPageChangeListener != null)
            c.onPageChangeListener.onPageChanged(currentPage, pageCount);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (loaded && scrollHandle != null)
            scrollHandle.draw(canvas, getWidth(), getHeight(), currentPage, pageCount);
    }

    private static int countPages(File file) throws IOException {
        if (file == null)
            throw new IOException("no file");
        int count = 0;
        ParcelFileDescriptor fd = null;
        try {
            fd = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
            PdfRenderer renderer = new PdfRenderer(fd);
            try {
                count = renderer.getPageCount();
            } finally {
                renderer.close();
            }
        } catch (Exception | LinkageError e) {
            // no usable renderer (or a file it rejects): the file is read below
        } finally {
            try {
                if (fd != null)
                    fd.close();
            } catch (Exception e) {
                // already closed by the renderer, or not closable under a test runtime
            }
        }
        if (count > 0)
            return count;
        return countPageObjects(file);
    }

    private static int countPageObjects(File file) throws IOException {
        byte[] data;
        try (InputStream in = new FileInputStream(file)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0)
                out.write(buf, 0, n);
            data = out.toByteArray();
        }
        String text = new String(data, StandardCharsets.ISO_8859_1);
        int header = text.indexOf("%PDF-");
        if (header < 0 || header > 1024)
            throw new IOException("not a PDF file: " + file);
        // An updated file repeats changed objects, so a page is counted once per object number.
        Set<String> pages = new HashSet<>();
        Matcher obj = OBJECT_START.matcher(text);
        Matcher page = PAGE_OBJECT.matcher(text);
        String owner = null;
        int next = obj.find() ? obj.start() : Integer.MAX_VALUE;
        while (page.find()) {
            while (next < page.start()) {
                owner = obj.group(1);
                next = obj.find() ? obj.start() : Integer.MAX_VALUE;
            }
            pages.add(owner != null ? owner : "@" + page.start());
        }
        if (pages.isEmpty())
            throw new IOException("no pages found in " + file);
        return pages.size();
    }
}
