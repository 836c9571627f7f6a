/*
 * Stand-in for android-pdf-viewer 2.x's OnRenderListener (com.github.barteksc.pdfviewer), not
 * served in that API by any registry reached here. Only the member Help_Activity implements.
 */
package com.github.barteksc.pdfviewer.listener;

public interface OnRenderListener {
    void onInitiallyRendered(int nbPages, float pageWidth, float pageHeight);
}
