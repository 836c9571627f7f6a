package com.dormenix.wifi_camera;

import android.graphics.Bitmap;

/**
 * One entry of the media browser: a local file or a file on the camera's card.
 */
public class MyNode {
    public static final int TYPE_Local = 0;
    public static final int TYPE_Remote = 2;

    public int nType;
    public String sText;
    public String sUrl;
    public String sPath;
    public int nStatus;      // 0 not downloaded, 1 downloading, 2 local copy present
    public Bitmap bitmap;
    public int nPostion;
    public int nGetType;     // 1 video, 2 photo
    public int nPre;         // progress in per mille
    public long bytesWritten;
    public long totalSize;

    public MyNode() {
    }

    /**
     * n is a browse type (MyApp.Brow_*): the remote ones (bit 1 set) give TYPE_Remote.
     */
    public MyNode(int n) {
        nType = (n & 2) != 0 ? TYPE_Remote : TYPE_Local;
    }
}
