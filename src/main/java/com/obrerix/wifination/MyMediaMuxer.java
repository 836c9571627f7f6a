package com.obrerix.wifination;

import android.media.MediaFormat;

/**
 * The MP4 writer of phone recordings. Compile-only for now: the stream issue fills it (see README).
 */
public class MyMediaMuxer {
    public static void AddVideoTrack(MediaFormat format) {
    }

    public static void WritSample(byte[] data, boolean keyFrame, boolean video, long ptsUs) {
    }
}
