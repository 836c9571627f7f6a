/*
 * Wraps an Android H.264 ("video/avc") encoder that takes raw YUV frames, encodes them and passes
 * the encoded samples to MyMediaMuxer. initMediaCodec must run first: it configures the encoder
 * with semi-planar YUV, falls back to planar, starts it, and returns the accepted color format so
 * the caller can lay out its frames. offerEncoder then queues one frame per call, stamped from a
 * running frame index, and drains whatever output is ready. F_CloseEncoder stops and releases the
 * codec, and the count of written samples drives getRecordTime.
 */
package com.obrerix.wifination;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.os.Build;
import android.util.Log;

import java.io.IOException;
import java.nio.ByteBuffer;

public class VideoMediaCoder
{
    private MediaCodec mMediaCodec;	//编码器

    private static final String TAG = "MediaCoder";

    /**
     * Set once a codec-config buffer has been seen; cleared on each new configure and on close.
     */
    private boolean bGetPPS = false;
    /**
     * Counts the encoded non-config samples written to the muxer; getRecordTime turns it into
     * milliseconds.
     */
    public long nCountFrame = 0;
    /**
     * Index of the next input frame, not a time; computePresentationTime converts it to
     * microseconds.
     */
    long pts;
    int fps;
    /**
     * Presentation time in microseconds of the most recently queued frame.
     */
    public long pts_;
    int ddd = 0;
    private final static String VCODEC = "video/avc";
    public VideoMediaCoder()
    {
        mMediaCodec = null;
    }

    /**
     * Any previous codec is stopped and released first and all counters are reset, so
     * initMediaCodec can call this twice in a row. It returns null when the encoder cannot be
     * created, leaving mMediaCodec null. It also returns null when configure rejects the format,
     * but then the created codec stays in mMediaCodec.
     */
    private MediaFormat F_GetMediaFormat(int w, int h, int nMaxBitRate, int frameRate, int colorNum)
    {
        if(mMediaCodec!=null) {
            mMediaCodec.stop();
            mMediaCodec.release();
            mMediaCodec = null;
            bGetPPS = false;
            pts = 0;
            pts_ = 0;
            nCountFrame = 0;
        }
        boolean bOk = true;
        bGetPPS = false;
        pts = 0;
        pts_ = 0;
        nCountFrame = 0;
        fps = frameRate;

        try
        {
            mMediaCodec = MediaCodec.createEncoderByType(VCODEC);
        } catch (IOException e) {
            e.printStackTrace();
            bOk = false;
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            bOk = false;
        } catch (NullPointerException e) {
            e.printStackTrace();
            bOk = false;
        }
        if(bOk==false)
        {
            mMediaCodec=null;
            return null;
        }

        MediaFormat mMediaFormat = MediaFormat.createVideoFormat(VCODEC, w, h);
        mMediaFormat.setInteger(MediaFormat.KEY_WIDTH, w);
        mMediaFormat.setInteger(MediaFormat.KEY_HEIGHT, h);
        mMediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, nMaxBitRate);
        // An I-frame interval of 1 asks for a key frame about every second.
        mMediaFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
        mMediaFormat.setInteger(MediaFormat.KEY_FRAME_RATE, frameRate);

        // Bitrate mode, profile, level and capture rate are only set from API 21; older devices
        // keep the encoder defaults.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            mMediaFormat.setInteger(MediaFormat.KEY_BITRATE_MODE,MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_VBR);
            mMediaFormat.setInteger(MediaFormat.KEY_PROFILE,MediaCodecInfo.CodecProfileLevel.AVCProfileBaseline);
            mMediaFormat.setInteger(MediaFormat.KEY_LEVEL,MediaCodecInfo.CodecProfileLevel.AVCLevel31);
            mMediaFormat.setInteger(MediaFormat.KEY_CAPTURE_RATE,frameRate);
        }


        // This layout must match the bytes later passed to offerEncoder.
        mMediaFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, colorNum);

        //配置编码器
        try
        {
            mMediaCodec.configure(mMediaFormat, null, null,
                    MediaCodec.CONFIGURE_FLAG_ENCODE);
        }
        catch(Exception e)
        {
            e.printStackTrace();
            mMediaFormat=null;
        }

        return mMediaFormat;
    }

    /**
     * Returns the color format constant the encoder accepted, or 0 when neither layout could be
     * configured. If semi-planar fails, the second call releases that codec before retrying with
     * planar.
     */
    public int initMediaCodec(int w, int h, int nMaxBitRate, int frameRate) {
        MediaFormat mMediaFormat=null;
            mMediaFormat=F_GetMediaFormat(w, h, nMaxBitRate, frameRate, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar);
            if( mMediaFormat==null)
            {
                mMediaFormat=F_GetMediaFormat(w, h, nMaxBitRate, frameRate, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar);
            }


            if(mMediaFormat!=null)
            {
                // The codec must be started before offerEncoder can dequeue buffers.
                mMediaCodec.start();
                return mMediaFormat.getInteger(MediaFormat.KEY_COLOR_FORMAT);
            }

        // Reached only when both configurations failed.
        if(mMediaCodec!=null)
            mMediaCodec.release();
        mMediaCodec=null;
        return 0;
    }


    /**
     * Safe to call when no encoder exists. pts is not reset here, only on the next configure.
     */
    public void F_CloseEncoder() {
        if(mMediaCodec==null)
            return;
        mMediaCodec.stop();
        mMediaCodec.release();
        mMediaCodec = null;
        bGetPPS = false;
        nCountFrame = 0;
        Log.e(TAG, "Close MediaCodec!!!---");
    }


    /**
     * Example: 90 frames at fps 30 give 1000/30 = 33.333 ms per frame, times 90, which is 3000 ms.
     * When fps is 0 (never initialized), it returns 0.
     */
    public long getRecordTime() {
        if (fps > 0)
            return  (long)(nCountFrame*(1000.0f/fps));
        return 0;

    }


    /**
     * Takes the first listed AVC encoder and returns the first of its color formats that is planar
     * or semi-planar YUV 4:2:0, or 0 if there is none.
     */
    private int getColorFormat()
    {
        MediaCodecInfo codecInfo = chooseVideoEncoder(null);
        if(codecInfo==null)
            return 0;
        if(codecInfo!=null)
        {
            MediaCodecInfo.CodecCapabilities codecCapabilities = codecInfo.getCapabilitiesForType(VCODEC);

            for(int i =0;i<codecCapabilities.colorFormats.length;i++)
            {
                int format = codecCapabilities.colorFormats[i];
                if(format==MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar
                 ||  format== MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar)
                {
                    return format;
                }
            }
        }
        return 0;
    }
    //传入YUV数据
    public void offerEncoder(byte[] input, int length) {
        if(mMediaCodec==null)
            return;
        {
            ByteBuffer[] inputBuffers = mMediaCodec.getInputBuffers();
            ByteBuffer[] outputBuffers = mMediaCodec.getOutputBuffers();
            // Waits up to 5 ms for a free input buffer. If none comes, the frame is dropped and
            // pts is not advanced.
            int inputBufferIndex = mMediaCodec.dequeueInputBuffer(5000);
            if (inputBufferIndex >= 0)
            {
                // The index is read before it is incremented, so the first frame gets 0 and, at
                // fps 30, the second gets 33333 µs.
                pts_ = computePresentationTime(pts);
                pts += 1;
                ByteBuffer inputBuffer = inputBuffers[inputBufferIndex];
                inputBuffer.clear();
                // The frame must fit the buffer's capacity, or put throws BufferOverflowException.
                inputBuffer.put(input);
                mMediaCodec.queueInputBuffer(inputBufferIndex, 0, input.length,
                        pts_, 0);

                MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
                // Output lags input, so the buffers drained here often hold earlier frames. Each
                // wait lasts at most 2 ms.
                int outputBufferIndex = mMediaCodec.dequeueOutputBuffer(bufferInfo, 2000);
                // The new output format is passed to the muxer as the video track. This index is
                // negative, so the drain loop is skipped until the next call.
                if (outputBufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED)
                {
                        MediaFormat mFormat = mMediaCodec.getOutputFormat();
                        MyMediaMuxer.AddVideoTrack(mFormat);
                }
                byte[] outData;
                while (outputBufferIndex >= 0)
                {
                    ByteBuffer outputBuffer = outputBuffers[outputBufferIndex];
                    outData = new byte[bufferInfo.size];
                    outputBuffer.get(outData);
                    // Config buffers are not written as samples.
                    if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0)
                    {
                        if(!bGetPPS)
                            bGetPPS = true;
                    }
                    else
                    {
                        // The key-frame bit is tested alone, so a key frame with other flag bits
                        // stays a sync sample. Each sample keeps the pts of the input it came from.
                        boolean iframe = (bufferInfo.flags & MediaCodec.BUFFER_FLAG_KEY_FRAME) != 0;
                        nCountFrame +=1;
                        MyMediaMuxer.WritSample(outData,iframe,true,bufferInfo.presentationTimeUs);
                    }
                    // Each output buffer must go back to the codec, or the encoder runs out of
                    // buffers and stalls.
                    mMediaCodec.releaseOutputBuffer(outputBufferIndex, false);

                    outputBufferIndex = mMediaCodec.dequeueOutputBuffer(bufferInfo, 2000);
                }
            }
            return;
        }
    }

    /**
     * Walks the codec list in order and returns the first encoder that supports AVC and whose name
     * contains name, or any such encoder when name is null. Returns null when none matches.
     */
    private MediaCodecInfo chooseVideoEncoder(String name) {
        int nbEncoders = MediaCodecList.getCodecCount();
        for (int i = 0; i < nbEncoders; i++) {
            MediaCodecInfo mci = MediaCodecList.getCodecInfoAt(i);
            if (!mci.isEncoder()) {
                continue;
            }

            String[] types = mci.getSupportedTypes();
            for (int j = 0; j < types.length; j++) {
                if (types[j].equalsIgnoreCase(VCODEC)) {
                    if (name == null) {
                        return mci;
                    }

                    if (mci.getName().contains(name)) {
                        return mci;
                    }
                }
            }
        }

        return null;
    }

    //计算PTS
    private long computePresentationTime(long frameIndex) {
            return 1000000 / fps * frameIndex;
    }
}
