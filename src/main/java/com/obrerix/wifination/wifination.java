package com.obrerix.wifination;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.MediaCodecInfo;
import android.net.wifi.WifiManager;

import com.dormenix.wifi_camera.MyApp;

import org.simple.eventbus.EventBus;

import java.io.DataInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The camera stream layer, in Java: one TCP connection to the camera carries its JPEG frames,
 * status, key reports and card listings one way and text commands the other.
 *
 * Protocol (TCP port 7060; UDP port 7061 takes control frames too):
 *   phone -> camera, text lines: HELLO <customer> | STATUS | SNAP | REC 1 | REC 0 | REC (toggle) |
 *     LIST PHOTO | LIST VIDEO | CMD <hex bytes>
 *   camera -> phone, messages of 1 type byte, a 4-byte big-endian length and the payload:
 *     'I' "<session id>;<control type>", 'F' a JPEG frame, 'S' the status byte (bit 0 online,
 *     2 card present, 3 card recording, 4 card photo just taken), 'K' the key byte (bit 0 photo,
 *     bit 1 record; presses and releases), 'L' a listing line ("<path>--<size>", then "---End").
 * The camera's host is the system property camera.host, else the camera on the phone's subnet.
 */
public class wifination {
    public static final int PORT = 7060;
    public static final int UDP_PORT = 7061;

    private static final Object lock = new Object();
    private static final ExecutorService sender = Executors.newSingleThreadExecutor();

    private static volatile boolean running;
    private static volatile boolean greeted;         // the camera's 'I' has come since naPlay
    private static Thread reader;
    private static volatile Socket socket;
    private static volatile boolean checkStatus;

    private static volatile boolean b3D, bFlip, bAdjFps, bCmdByUDP;
    private static volatile String customer = "";
    private static volatile String controlType = "";
    private static volatile int sessionId;
    private static volatile int camStatus;
    private static volatile int keys;

    private static volatile Bitmap frame;            // newest frame, already flipped when bFlip
    private static volatile Bitmap background;
    static volatile JH_GLSurfaceView view;

    private static final long[] frameTimes = new long[16];
    private static int frameCount;

    // phone recording, guarded by lock
    private static String recordPath;
    private static VideoMediaCoder coder;
    private static int colorFormat;

    public static void naSetAdjFps(boolean adj) {
        bAdjFps = adj;
    }

    public static void naSetCustomer(String sCustomer) {
        customer = sCustomer == null ? "" : sCustomer;
    }

    /**
     * Connects to the camera and starts receiving; returns once the camera has greeted (its
     * control type is then known), or after 1.5 s when it can't be reached.
     */
    public static void naInit(String dev) {
        naPlay();
        long end = System.currentTimeMillis() + 1500;
        synchronized (lock) {
            for (long left = 1500; !greeted && running && left > 0; left = end - System.currentTimeMillis()) {
                try {
                    lock.wait(left);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }

    public static void naPlay() {
        synchronized (lock) {
            if (running) return;
            running = true;
            greeted = false;
            frame = null;
            reader = new Thread(new Runnable() {
                @Override
                public void run() {
                    readLoop();
                }
            }, "wifination");
            reader.setDaemon(true);
            reader.start();
        }
    }

    public static void naStop() {
        Thread t;
        synchronized (lock) {
            if (!running) return;
            running = false;
            t = reader;
            close(socket);
        }
        naStopRecord(0);
        try {
            t.join(2000);
        } catch (InterruptedException ignored) {
        }
    }

    public static String naGetControlType() {
        return controlType;
    }

    public static void naSetGKA_SentCmdByUDP(boolean udp) {
        bCmdByUDP = udp;
    }

    /** The picture the video view shows while no frame has come. */
    public static void F_AdjBackGround(Context context, int resId) {
        background = BitmapFactory.decodeResource(context.getResources(), resId);
        redraw();
    }

    public static void naSet3D(boolean b) {
        b3D = b;
        redraw();
    }

    public static void naSetFlip(boolean b) {
        bFlip = b;
    }

    /** mode 0: the current frame as PNG at path; 1: a photo on the camera's card; 3: both. */
    public static void naSnapPhoto(String path, int mode) {
        if ((mode & 1) != 0) send("SNAP");
        if (mode == 1) return;
        Bitmap f = frame;
        if (f == null) return;
        try (OutputStream out = new FileOutputStream(path)) {
            f.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void naRemoteSnapshot() {
        send("SNAP");
    }

    /** mode 0: records the frames into an MP4 at path; 1: records on the camera's card; 3: both. */
    public static void naStartRecord(String path, int mode) {
        if ((mode & 1) != 0) send("REC 1");
        if (mode == 1) return;
        synchronized (lock) {
            if (recordPath != null) return;
            try {
                MyMediaMuxer.open(path);
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }
            recordPath = path;
        }
        postStatus(camStatus);
    }

    /** mode 0 stops the phone recording, 1 the card's; 3 both. */
    public static void naStopRecord(int mode) {
        if ((mode & 1) != 0) send("REC 0");
        if (mode == 1) return;
        synchronized (lock) {
            if (recordPath == null) return;
            if (coder != null) coder.F_CloseEncoder();
            coder = null;
            recordPath = null;
            MyMediaMuxer.close();
        }
        postStatus(camStatus);
    }

    public static void naStopRecord_All() {
        naStopRecord(3);
    }

    /** Toggles the card's recording. */
    public static void naRemoteSaveVideo() {
        send("REC");
    }

    public static boolean isPhoneRecording() {
        return recordPath != null;
    }

    public static long naGetRecordTime() {
        synchronized (lock) {
            return coder == null ? 0 : coder.getRecordTime();
        }
    }

    /** Polls the camera's status twice a second while on; each answer posts SDStatus_Changed. */
    public static void naStartCheckSDStatus(boolean start) {
        synchronized (lock) {
            if (start == checkStatus) return;
            checkStatus = start;
        }
        if (!start) return;
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                while (checkStatus) {
                    send("STATUS");
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        }, "wifination-status");
        t.setDaemon(true);
        t.start();
    }

    /** Sends a copy of the first len bytes to the camera's control channel. */
    public static void naSentCmd(byte[] cmd, int len) {
        final byte[] copy = java.util.Arrays.copyOf(cmd, len);
        if (bCmdByUDP && MyApp.nIc_Type == MyApp.TYPE_GuoKeA) {
            sender.execute(new Runnable() {
                @Override
                public void run() {
                    try (DatagramSocket s = new DatagramSocket()) {
                        s.send(new DatagramPacket(copy, copy.length, new InetSocketAddress(host(), UDP_PORT)));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            });
            return;
        }
        StringBuilder hex = new StringBuilder("CMD");
        for (byte b : copy) hex.append(String.format(" %02X", b & 0xff));
        send(hex.toString());
    }

    /** The card's photo list, posted line by line as EventBus tag "GetFiles". */
    public static void naGetPhotoDir() {
        list("PHOTO");
    }

    public static void naGetVideoDir() {
        list("VIDEO");
    }

    /** The session id the camera gave on its last connection. */
    public static int naGetSessionId() {
        return sessionId;
    }

    public static void naSaveVideo(String path) {
        naStartRecord(path, 0);
    }

    public static void naStopSaveVideo() {
        naStopRecord(0);
    }

    /** camera.host if set, else the camera on the phone's subnet. */
    static String host() {
        String h = System.getProperty("camera.host");
        if (h != null && h.length() > 0) return h;
        if (MyApp.nIc_Type == MyApp.TYPE_GuoKe) return MyApp.GK_IP;
        WifiManager wm = MyApp.getInstance().manager;
        int ip = wm == null ? 0 : wm.getConnectionInfo().getIpAddress();
        return (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF)
                + (MyApp.nIc_Type == MyApp.TYPE_GuoKeA ? ".2" : ".1");
    }

    static Bitmap background() {
        return background;
    }

    static Bitmap frame() {
        return frame;
    }

    static boolean is3D() {
        return b3D;
    }

    private static void redraw() {
        JH_GLSurfaceView v = view;
        if (v != null) v.redraw();
    }

    private static void send(final String line) {
        sender.execute(new Runnable() {
            @Override
            public void run() {
                Socket s = socket;
                if (s == null) return;
                try {
                    s.getOutputStream().write((line + "\n").getBytes(StandardCharsets.UTF_8));
                } catch (IOException e) {
                    close(s);
                }
            }
        });
    }

    private static void close(Socket s) {
        if (s == null) return;
        try {
            s.close();
        } catch (IOException ignored) {
        }
    }

    private static Socket connect() throws IOException {
        Socket s = new Socket();
        s.connect(new InetSocketAddress(InetAddress.getByName(host()), PORT), 2000);
        s.getOutputStream().write(("HELLO " + customer + "\n").getBytes(StandardCharsets.UTF_8));
        return s;
    }

    private static void readLoop() {
        while (running) {
            Socket s = null;
            try {
                s = connect();
                synchronized (lock) {
                    if (!running) break;
                    socket = s;
                }
                DataInputStream in = new DataInputStream(s.getInputStream());
                while (running) {
                    int type = in.readByte();
                    byte[] payload = new byte[in.readInt()];
                    in.readFully(payload);
                    onMessage(type, payload);
                }
            } catch (IOException e) {
                // camera unreachable or gone: try again while running
            } finally {
                boolean lost;
                synchronized (lock) {
                    lost = socket == s && s != null && running;
                    if (socket == s) socket = null;
                }
                close(s);
                if (lost) postStatus(camStatus = 0);
            }
            if (running) {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }

    private static void list(final String what) {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                Socket s = null;
                try {
                    s = connect();
                    s.getOutputStream().write(("LIST " + what + "\n").getBytes(StandardCharsets.UTF_8));
                    DataInputStream in = new DataInputStream(s.getInputStream());
                    while (true) {
                        int type = in.readByte();
                        byte[] payload = new byte[in.readInt()];
                        in.readFully(payload);
                        if (type == 'I') onMessage(type, payload);
                        if (type != 'L') continue;
                        String line = new String(payload, StandardCharsets.UTF_8);
                        EventBus.getDefault().post(line, "GetFiles");
                        if (line.startsWith("---End")) break;
                    }
                } catch (IOException e) {
                    EventBus.getDefault().post("---End", "GetFiles");
                } finally {
                    close(s);
                }
            }
        }, "wifination-list");
        t.setDaemon(true);
        t.start();
    }

    private static void onMessage(int type, byte[] payload) {
        switch (type) {
            case 'I': {
                String[] p = new String(payload, StandardCharsets.UTF_8).split(";", 2);
                sessionId = Integer.parseInt(p[0].trim());
                controlType = p.length > 1 ? p[1] : "";
                synchronized (lock) {
                    greeted = true;
                    lock.notifyAll();
                }
                break;
            }
            case 'F':
                onFrame(payload);
                break;
            case 'S':
                camStatus = payload[0] & 0xff;
                postStatus(camStatus);
                break;
            case 'K':
                onKeys(payload[0] & 0xff);
                break;
            default:
                break;
        }
    }

    /** The camera's status with bit 1 for the phone's own recording. */
    private static void postStatus(int status) {
        EventBus.getDefault().post((status & ~2) | (isPhoneRecording() ? 2 : 0), "SDStatus_Changed");
    }

    /** Quatetec cameras report presses as "key_Press" (0x10 photo, 0x08 record), others as bits. */
    private static void onKeys(int now) {
        int pressed = now & ~keys;
        keys = now;
        if (MyApp.nIc_Type != MyApp.TYPE_Quatetec) {
            EventBus.getDefault().post(now, "OnGetGP_Status");
            return;
        }
        if ((pressed & 1) != 0) EventBus.getDefault().post(0x10, "key_Press");
        if ((pressed & 2) != 0) EventBus.getDefault().post(0x08, "key_Press");
    }

    private static void onFrame(byte[] jpeg) {
        Bitmap b = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        if (b == null) return;
        if (bFlip) {
            Matrix m = new Matrix();
            m.postRotate(180);
            b = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), m, false);
        }
        frame = b;
        synchronized (frameTimes) {
            frameTimes[frameCount++ % frameTimes.length] = System.nanoTime();
        }
        redraw();
        record(b);
    }

    /** Frames a second: measured from the stream when naSetAdjFps(true), else 20. */
    private static int fps() {
        if (!bAdjFps) return 20;
        synchronized (frameTimes) {
            int n = Math.min(frameCount, frameTimes.length);
            if (n < 2) return 20;
            long first = frameTimes[(frameCount - n) % frameTimes.length];
            long last = frameTimes[(frameCount - 1) % frameTimes.length];
            int fps = (int) Math.round((n - 1) * 1e9 / Math.max(1, last - first));
            return Math.max(5, Math.min(30, fps));
        }
    }

    private static void record(Bitmap b) {
        synchronized (lock) {
            if (recordPath == null) return;
            int w = b.getWidth() & ~1, h = b.getHeight() & ~1;
            if (coder == null) {
                coder = new VideoMediaCoder();
                colorFormat = coder.initMediaCodec(w, h, w * h * 4, fps());
                if (colorFormat == 0) {
                    coder = null;
                    return;
                }
            }
            byte[] yuv = yuv(b, w, h, colorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar);
            try {
                coder.offerEncoder(yuv, yuv.length);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }

    /** YUV 4:2:0 of the picture: NV12 (interleaved U, V) when semiPlanar, else I420. */
    private static byte[] yuv(Bitmap b, int w, int h, boolean semiPlanar) {
        int[] argb = new int[w * h];
        b.getPixels(argb, 0, w, 0, 0, w, h);
        byte[] out = new byte[w * h * 3 / 2];
        int uv = w * h, u = w * h, v = w * h + w * h / 4;
        for (int j = 0; j < h; j++) {
            for (int i = 0; i < w; i++) {
                int c = argb[j * w + i];
                int r = (c >> 16) & 0xff, g = (c >> 8) & 0xff, bl = c & 0xff;
                out[j * w + i] = (byte) (((66 * r + 129 * g + 25 * bl + 128) >> 8) + 16);
                if ((j & 1) == 0 && (i & 1) == 0) {
                    byte cu = (byte) (((-38 * r - 74 * g + 112 * bl + 128) >> 8) + 128);
                    byte cv = (byte) (((112 * r - 94 * g - 18 * bl + 128) >> 8) + 128);
                    if (semiPlanar) {
                        out[uv++] = cu;
                        out[uv++] = cv;
                    } else {
                        out[u++] = cu;
                        out[v++] = cv;
                    }
                }
            }
        }
        return out;
    }
}
