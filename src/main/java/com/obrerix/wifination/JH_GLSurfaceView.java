package com.obrerix.wifination;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * The live video view: draws the stream layer's newest frame, or the background picture while no
 * frame has come, fitted to its size; twice side by side in 3D. The layer hands it every frame
 * while it is on screen; taps reach its click listener.
 */
public class JH_GLSurfaceView extends SurfaceView {

    public JH_GLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        setWillNotDraw(false);
        getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                redraw();
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                redraw();
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        wifination.view = this;
    }

    @Override
    protected void onDetachedFromWindow() {
        if (wifination.view == this) wifination.view = null;
        super.onDetachedFromWindow();
    }

    /** Draws the current picture on the surface, from any thread. */
    void redraw() {
        postInvalidate();
        SurfaceHolder holder = getHolder();
        if (holder.getSurface() == null || !holder.getSurface().isValid()) return;
        Canvas c = holder.lockCanvas();
        if (c == null) return;
        try {
            render(c);
        } finally {
            holder.unlockCanvasAndPost(c);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        render(canvas);
    }

    private void render(Canvas c) {
        c.drawColor(Color.BLACK);
        Bitmap b = wifination.frame();
        if (b == null) b = wifination.background();
        if (b == null) return;
        int w = getWidth(), h = getHeight();
        if (wifination.is3D()) {
            c.drawBitmap(b, null, new Rect(0, 0, w / 2, h), null);
            c.drawBitmap(b, null, new Rect(w / 2, 0, w, h), null);
        } else {
            c.drawBitmap(b, null, new Rect(0, 0, w, h), null);
        }
    }
}
