package com.obrerix.wifination;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * The MP4 file of a phone recording: wifination opens and closes it, VideoMediaCoder adds the
 * video track and writes the encoded samples.
 */
public class MyMediaMuxer {
    private static MediaMuxer muxer;
    private static int videoTrack = -1;

    static synchronized void open(String path) throws IOException {
        close();
        muxer = new MediaMuxer(path, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
    }

    static synchronized void close() {
        if (muxer == null) return;
        try {
            if (videoTrack >= 0) muxer.stop();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        muxer.release();
        muxer = null;
        videoTrack = -1;
    }

    public static synchronized void AddVideoTrack(MediaFormat format) {
        if (muxer == null || videoTrack >= 0) return;
        videoTrack = muxer.addTrack(format);
        muxer.start();
    }

    /** One encoded video sample; samples before the track exists, and audio, are dropped. */
    public static synchronized void WritSample(byte[] data, boolean keyFrame, boolean video, long ptsUs) {
        if (muxer == null || videoTrack < 0 || !video) return;
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        info.set(0, data.length, ptsUs, keyFrame ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0);
        muxer.writeSampleData(videoTrack, ByteBuffer.wrap(data), info);
    }
}
