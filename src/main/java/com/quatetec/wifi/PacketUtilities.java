package com.quatetec.wifi;

import java.io.ByteArrayOutputStream;

/**
 * Rebuilds whole JPEG frames from the camera's stream datagrams (each at most 1460 bytes).
 *
 * Sequenced framing (setType(true)): a 4-byte header, then up to 1456 bytes of the frame:
 * byte 0 frame number (wraps at 256), 1 fragment index from 0, 2 fragment count, 3 the frame's
 * quality. A frame is handed on, as JPEG plus [frame number, quality], when all its fragments came
 * in order; a missing fragment drops it and gives the missing index as a one-byte result.
 * Plain framing (setType(false)): datagrams of JPEG bytes; one starting FF D8 begins a frame,
 * which is whole when it ends FF D9.
 */
public class PacketUtilities {
    public static final int HEADER = 4;
    public static final int MAX_FRAME = 524288;

    private boolean sequenced;
    private final ByteArrayOutputStream frame = new ByteArrayOutputStream();
    private int frameNo = -1;
    private int expected;
    private boolean failed;

    public void setType(boolean type) {
        sequenced = type;
        frame.reset();
        frameNo = -1;
    }

    /** data is the receiver's reused buffer: what is kept is copied. */
    public byte[] setPacket(byte[] data, int len) {
        return sequenced ? sequenced(data, len) : plain(data, len);
    }

    private byte[] sequenced(byte[] data, int len) {
        if (len <= HEADER) return null;
        int no = data[0] & 0xff, index = data[1] & 0xff, count = data[2] & 0xff;
        if (no != frameNo) {
            frame.reset();
            frameNo = no;
            expected = 0;
            failed = false;
        }
        if (failed) return null;
        if (index != expected || frame.size() + len - HEADER > MAX_FRAME) {
            failed = true;
            return new byte[]{(byte) expected};
        }
        frame.write(data, HEADER, len - HEADER);
        expected++;
        if (expected < count) return null;
        frame.write(no);
        frame.write(data[3]);
        byte[] out = frame.toByteArray();
        frame.reset();
        failed = true;           // the frame is done: further fragments of it are ignored
        return out;
    }

    private byte[] plain(byte[] data, int len) {
        if (len >= 2 && (data[0] & 0xff) == 0xFF && (data[1] & 0xff) == 0xD8) frame.reset();
        else if (frame.size() == 0) return null;
        frame.write(data, 0, len);
        byte[] f = frame.toByteArray();
        int n = f.length;
        if (n > MAX_FRAME) {
            frame.reset();
            return null;
        }
        if (n < 4 || (f[n - 2] & 0xff) != 0xFF || (f[n - 1] & 0xff) != 0xD9) return null;
        frame.reset();
        return f;
    }
}
