package com.obrerix.wifination;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

/**
 * The live video view. Compile-only for now: the stream issue fills it (see README).
 */
public class JH_GLSurfaceView extends SurfaceView {
    public JH_GLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
