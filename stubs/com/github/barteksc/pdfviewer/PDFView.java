/*
 * Stand-in for android-pdf-viewer 2.x's PDFView (com.github.barteksc.pdfviewer), not served in
 * that API by any registry reached here; its renderer is not rebuilt. Only the members
 * Help_Activity calls. load() reads the asset; for a PDF it counts the pages, reads the first
 * page's MediaBox, reports both to the OnRenderListener and shows the page area (a white sheet
 * fitted to the view's width), and logs what it loaded. Anything that is no PDF is only logged and
 * leaves the view blank.
 */
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.github.barteksc.pdfviewer.listener.OnRenderListener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PDFView extends View {
    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![s\\w])");
    private static final Pattern BOX = Pattern.compile(
            "/MediaBox\\s*\\[\\s*([-\\d.]+)\\s+([-\\d.]+)\\s+([-\\d.]+)\\s+([-\\d.]+)\\s*\\]");

    private final Paint paint = new Paint();
    private int pageCount;
    private float pageWidth, pageHeight;

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
    }

    public Configurator fromAsset(String assetName) {
        return new Configurator(assetName);
    }

    public void fitToWidth(int page) {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (pageCount == 0 || pageWidth <= 0) return;
        float h = getWidth() * pageHeight / pageWidth;
        canvas.drawRect(0, 0, getWidth(), h, paint);
    }

    private void open(String assetName, OnRenderListener listener) {
        String text;
        try (InputStream in = getContext().getAssets().open(assetName)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            text = new String(out.toByteArray(), StandardCharsets.ISO_8859_1);
        } catch (IOException e) {
            Log.e("PDFView", "cannot open " + assetName, e);
            return;
        }
        if (!text.startsWith("%PDF")) {
            Log.e("PDFView", assetName + " is no PDF");
            return;
        }
        Matcher m = PAGE.matcher(text);
        int n = 0;
        while (m.find()) n++;
        Matcher b = BOX.matcher(text);
        if (n == 0 || !b.find()) {
            Log.e("PDFView", assetName + " has no page");
            return;
        }
        pageCount = n;
        pageWidth = Float.parseFloat(b.group(3)) - Float.parseFloat(b.group(1));
        pageHeight = Float.parseFloat(b.group(4)) - Float.parseFloat(b.group(2));
        invalidate();
        Log.i("PDFView", assetName + ": " + pageCount + " page(s), " + pageWidth + " x " + pageHeight);
        if (listener != null) listener.onInitiallyRendered(pageCount, pageWidth, pageHeight);
    }

    public class Configurator {
        private final String assetName;
        private OnRenderListener onRenderListener;

        Configurator(String assetName) {
            this.assetName = assetName;
        }

        public Configurator pages(int... pages) {
            return this;
        }

        public Configurator onRender(OnRenderListener listener) {
            onRenderListener = listener;
            return this;
        }

        public Configurator enableAnnotationRendering(boolean enable) {
            return this;
        }

        public Configurator enableSwipe(boolean enable) {
            return this;
        }

        public Configurator enableDoubletap(boolean enable) {
            return this;
        }

        public void load() {
            open(assetName, onRenderListener);
        }
    }
}
