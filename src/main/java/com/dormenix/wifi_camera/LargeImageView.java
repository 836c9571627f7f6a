/*
 * Decodes a stream into one bitmap and draws it at the view's width, with its height in
 * proportion, shifted by offsetY. setInputStream resets offsetY, onTouchEvent changes it by the
 * drag distance, and onDraw uses it as the image's top.
 */
package com.dormenix.wifi_camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;

/**
 * Shows an image fitted to the view's width; a vertical drag moves it. A stream that holds no
 * image leaves the view blank.
 */
public class LargeImageView extends View {
    private Bitmap bitmap;
    private float offsetY;
    private float lastY;

    public LargeImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setInputStream(InputStream is) throws IOException {
        try {
            bitmap = BitmapFactory.decodeStream(is);
        } finally {
            is.close();
        }
        offsetY = 0;
        invalidate();
    }

    private float scaledHeight() {
        // For example, a 1000x3000 image in a 500-wide view is drawn 1500 tall.
        return bitmap == null ? 0 : getWidth() * (float) bitmap.getHeight() / bitmap.getWidth();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) return false;
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // min is 0 when the image fits, so it cannot move; at 1500 tall in an 800-high view,
            // offsetY stays within -700..0.
            float min = Math.min(0, getHeight() - scaledHeight());
            offsetY = Math.max(min, Math.min(0, offsetY + event.getY() - lastY));
            invalidate();
        }
        // lastY is updated on every event, including the press, so the first move is measured from
        // the touch point.
        lastY = event.getY();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null) return;
        int top = (int) offsetY;
        canvas.drawBitmap(bitmap, null, new Rect(0, top, getWidth(), top + (int) scaledHeight()), null);
    }
}
