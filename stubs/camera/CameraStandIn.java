/*
 * Stand-in for the Wi-Fi camera (the device is not rebuilt): a plain Java program that speaks the
 * protocol of com.obrerix.wifination.wifination, so the app's stream layer has a camera to talk
 * to on this machine. Run alone:
 *   java -cp target/classes camera.CameraStandIn <host> <card folder> [control type, default JH]
 * (console: "key photo", "key record", "card out", "card in", "quit"); tests start it in-process
 * with start().
 *
 * Protocol (TCP port 7060, one connection per client; UDP port 7061 takes control frames too):
 *   client -> camera, text lines:
 *     HELLO <customer>   first line              STATUS        asks for a status message
 *     SNAP               card photo               REC 1 | REC 0 card recording on / off
 *     REC                card recording toggled   LIST PHOTO | LIST VIDEO  card listing
 *     CMD <hex bytes>    a control frame
 *   camera -> client, messages of 1 type byte, a 4-byte big-endian length and the payload:
 *     'I' "<session id>;<control type>" (first)   'F' one JPEG frame (about 10 a second)
 *     'S' one status byte: bit 0 online, 2 card present, 3 card recording, 4 card photo just taken;
 *         sent right after 'I', on STATUS and whenever the card's state changes
 *     'K' one key byte: bit 0 photo key, bit 1 record key; a press, then its release
 *     'L' one listing line: "<path>--<size>", then "---End"
 * Quatetec stream (UDP): "Bv" (42 76) on port 30863 starts the frames to the sender's address,
 * port 30865, for a minute ("Bw", 42 77, stops them); each frame is cut into datagrams of at most
 * 1460 bytes: frame number, fragment index, fragment count, quality, then up to 1456 JPEG bytes.
 * Card files: <card>/PHOTO/IMGnnnn.JPG (the current frame) and <card>/VIDEO/VIDnnnn.AVI (an MJPEG
 * AVI of the frames sent while recording), plus any files put there. They are served
 *   over HTTP on port 80: GET /sd1/PHOTO and /sd1/VIDEO list them as links whose text is the file
 *     name and whose href is /sd1/<dir>/<name>; GET of that href gives the file;
 *   over TCP on port 28930 (the GK-A download): a 272-byte request (session id LE, 0x0F, type,
 *     the NUL-terminated path as listed, 65536 at 268), then 8 bytes, then per piece of at most
 *     65536 bytes a 288-byte header (piece length LE at 256, file size as int64 LE at 272) and
 *     the piece.
 */
package camera;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

public class CameraStandIn {
    public static final int PORT = 7060;
    public static final int UDP_PORT = 7061;
    public static final int HTTP_PORT = 80;
    public static final int GK_PORT = 28930;
    public static final int QUATETEC_PORT = 30863, QUATETEC_PHONE_PORT = 30865;
    static final int W = 320, H = 240, FPS = 10;

    private final String host;
    private final File card;
    private final String controlType;
    private volatile boolean cardIn = true;
    private final int sessionId = 1000 + (int) (System.nanoTime() % 9000);
    private final List<Client> clients = new CopyOnWriteArrayList<>();
    private final LinkedList<byte[]> recent = new LinkedList<>();
    private final LinkedList<String> controlFrames = new LinkedList<>();
    private volatile boolean running;
    private ServerSocket server;
    private ServerSocket gk;
    private com.sun.net.httpserver.HttpServer http;
    private DatagramSocket udp;
    private DatagramSocket quatetec;
    private volatile InetSocketAddress streamTo;
    private volatile long streamUntil;
    private int frameNo;
    private int udpFrames;
    private boolean photoJustTaken;
    private List<byte[]> recording;          // frames of the card video being recorded, or null

    public CameraStandIn(String host, File card) {
        this(host, card, "JH");
    }

    public CameraStandIn(String host, File card, String controlType) {
        this.host = host;
        this.card = card;
        this.controlType = controlType;
    }

    public static void main(String[] args) throws Exception {
        CameraStandIn cam = new CameraStandIn(args.length > 0 ? args[0] : "127.0.0.1",
                new File(args.length > 1 ? args[1] : "card"), args.length > 2 ? args[2] : "JH");
        cam.start();
        System.out.println("camera stand-in on " + cam.host + ":" + PORT + ", card " + cam.card.getAbsolutePath());
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = in.readLine()) != null && !line.trim().equals("quit")) {
            if (line.trim().equals("key photo")) cam.pressKey(1);
            else if (line.trim().equals("key record")) cam.pressKey(2);
            else if (line.trim().equals("card out") || line.trim().equals("card in")) cam.setCard(line.trim().equals("card in"));
        }
        if (line == null) Thread.currentThread().join();   // no console: run until killed
        cam.stop();
    }

    public synchronized void start() throws IOException {
        System.setProperty("java.awt.headless", "true");
        new File(card, "PHOTO").mkdirs();
        new File(card, "VIDEO").mkdirs();
        InetAddress addr = InetAddress.getByName(host);
        server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(addr, PORT));
        udp = new DatagramSocket(new InetSocketAddress(addr, UDP_PORT));
        quatetec = new DatagramSocket(new InetSocketAddress(addr, QUATETEC_PORT));
        gk = new ServerSocket();
        gk.setReuseAddress(true);
        gk.bind(new InetSocketAddress(addr, GK_PORT));
        http = com.sun.net.httpserver.HttpServer.create(new InetSocketAddress(addr, HTTP_PORT), 0);
        http.createContext("/sd1/", this::serveHttp);
        http.start();
        running = true;
        thread("accept", this::acceptLoop);
        thread("gk", this::gkLoop);
        thread("quatetec", this::quatetecLoop);
        thread("frames", this::frameLoop);
        thread("udp", this::udpLoop);
    }

    public void stop() {
        running = false;
        try {
            server.close();
        } catch (IOException ignored) {
        }
        udp.close();
        quatetec.close();
        try {
            gk.close();
        } catch (IOException ignored) {
        }
        http.stop(0);
        for (Client c : clients) c.close();
    }

    /** Sends a key press (bit 0 photo, bit 1 record) to every client, then its release. */
    public void pressKey(int bits) {
        broadcast('K', new byte[]{(byte) bits});
        sleep(200);
        broadcast('K', new byte[]{0});
    }

    /** Takes the card out or puts it back; the clients are sent the new status. */
    public void setCard(boolean in) {
        cardIn = in;
        System.out.println(in ? "card in" : "card out");
        sendStatus();
    }

    /** The JPEG frames sent last, newest last. */
    public synchronized List<byte[]> recentFrames() {
        return new ArrayList<>(recent);
    }

    /** The last 200 control frames received, as hex text, oldest first. */
    public synchronized List<String> controlFrames() {
        return new ArrayList<>(controlFrames);
    }

    /** How many control frames came over UDP. */
    public synchronized int udpFrames() {
        return udpFrames;
    }

    public synchronized boolean isRecording() {
        return recording != null;
    }

    private static void thread(String name, Runnable r) {
        Thread t = new Thread(r, "camera-" + name);
        t.setDaemon(true);
        t.start();
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException ignored) {
        }
    }

    private void acceptLoop() {
        while (running) {
            try {
                Client c = new Client(server.accept());
                clients.add(c);
                thread("client", c::serve);
            } catch (IOException e) {
                if (running) System.out.println("accept: " + e);
            }
        }
    }

    private void frameLoop() {
        while (running) {
            byte[] jpeg = makeFrame();
            synchronized (this) {
                recent.add(jpeg);
                if (recent.size() > 20) recent.removeFirst();
                if (recording != null && recording.size() < 3000) recording.add(jpeg);
            }
            broadcast('F', jpeg);
            streamQuatetec(jpeg);
            sleep(1000 / FPS);
        }
    }

    /** A picture that changes: a bar that moves and the frame number as 16 black/white squares. */
    private byte[] makeFrame() {
        int n;
        synchronized (this) {
            n = ++frameNo;
        }
        BufferedImage img = new BufferedImage(W, H, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(30, 90, 160));
        g.fillRect(0, 0, W, H);
        g.setColor(Color.ORANGE);
        g.fillRect((n * 8) % W, 40, 24, H - 80);
        for (int b = 0; b < 16; b++) {
            g.setColor(((n >> b) & 1) != 0 ? Color.WHITE : Color.BLACK);
            g.fillRect(b * 20, H - 20, 20, 20);
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "jpg", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    private void udpLoop() {
        byte[] buf = new byte[1500];
        while (running) {
            try {
                DatagramPacket p = new DatagramPacket(buf, buf.length);
                udp.receive(p);
                control("udp", java.util.Arrays.copyOf(p.getData(), p.getLength()));
            } catch (IOException e) {
                if (running) System.out.println("udp: " + e);
            }
        }
    }

    private void quatetecLoop() {
        byte[] buf = new byte[100];
        while (running) {
            try {
                DatagramPacket p = new DatagramPacket(buf, buf.length);
                quatetec.receive(p);
                if (p.getLength() == 2 && buf[0] == 0x42 && buf[1] == 0x76) {
                    if (streamTo == null) System.out.println("quatetec stream to " + p.getAddress().getHostAddress() + ":" + QUATETEC_PHONE_PORT);
                    streamTo = new InetSocketAddress(p.getAddress(), QUATETEC_PHONE_PORT);
                    streamUntil = System.currentTimeMillis() + 60000;
                } else if (p.getLength() == 2 && buf[0] == 0x42 && buf[1] == 0x77) {
                    streamTo = null;
                }
            } catch (IOException e) {
                if (running) System.out.println("quatetec: " + e);
            }
        }
    }

    private void streamQuatetec(byte[] jpeg) {
        InetSocketAddress to = streamTo;
        if (to == null) return;
        if (System.currentTimeMillis() > streamUntil) {
            streamTo = null;
            return;
        }
        int count = (jpeg.length + 1455) / 1456;
        byte no = (byte) frameNo;
        try {
            for (int i = 0; i < count; i++) {
                int n = Math.min(1456, jpeg.length - i * 1456);
                byte[] d = new byte[4 + n];
                d[0] = no;
                d[1] = (byte) i;
                d[2] = (byte) count;
                d[3] = 50;
                System.arraycopy(jpeg, i * 1456, d, 4, n);
                quatetec.send(new DatagramPacket(d, d.length, to));
            }
        } catch (IOException e) {
            System.out.println("quatetec: " + e);
        }
    }

    private void control(String channel, byte[] frame) {
        StringBuilder hex = new StringBuilder();
        for (byte b : frame) hex.append(String.format("%02X ", b & 0xff));
        synchronized (this) {
            controlFrames.add(hex.toString().trim());
            if (channel.equals("udp")) udpFrames++;
            if (controlFrames.size() > 200) controlFrames.removeFirst();
        }
        System.out.println("control frame (" + channel + "): " + hex.toString().trim() + " = " + decode(frame));
    }

    /**
     * The drone command frames the app sends, told apart by their length and trailer: JH (11
     * bytes, no trailer), FXD and YK (8), SanHe (9), the 0x66 and Quatetec frame (11, trailer 0x99)
     * and the 0x68 frame (13). The XOR covers the bytes between the 0x66/0x68 head and itself.
     */
    private static String decode(byte[] f) {
        int n = f.length;
        if (n < 8 || ((f[0] & 0xff) != 0x66 && (f[0] & 0xff) != 0x68)) return "unknown frame";
        int[] u = new int[n];
        for (int i = 0; i < n; i++) u[i] = f[i] & 0xff;
        String sticks = String.format("sticks %d %d %d %d", u[1], u[2], u[3], u[4]);
        if (n == 11 && u[10] != 0x99) {
            return String.format("JH: %s, flags %02X %02X, trims %d %d %d", sticks, u[5], u[6], u[8], u[9], u[10]);
        }
        int xor = 0;
        for (int i = 1; i < n - 2; i++) xor ^= u[i];
        String check = u[n - 1] == 0x99 && xor == u[n - 2] ? "checksum ok" : "checksum BAD";
        switch (n) {
            case 8:
                return String.format("FXD/YK: %s, flags %02X, %s", sticks, u[5], check);
            case 9:
                return String.format("SanHe: %s, flags %02X %02X, %s", sticks, u[5], u[6], check);
            case 11:
                return String.format("0x66: %s, trims %d %d %d, flags %02X, %s", sticks, u[5], u[6], u[7], u[8], check);
            case 13:
                return String.format("0x68: %s, trims %d %d %d, flags %02X, speed %d, %s", sticks, u[5], u[6], u[7], u[8], u[9], check);
            default:
                return "unknown frame";
        }
    }

    private void broadcast(char type, byte[] payload) {
        for (Client c : clients) c.send(type, payload);
    }

    private synchronized byte status() {
        int s = 1 | (cardIn ? 4 : 0) | (recording != null ? 8 : 0) | (photoJustTaken ? 16 : 0);
        photoJustTaken = false;
        return (byte) s;
    }

    private void sendStatus() {
        broadcast('S', new byte[]{status()});
    }

    private void snap() throws IOException {
        if (!cardIn) return;
        byte[] jpeg;
        synchronized (this) {
            jpeg = recent.isEmpty() ? makeFrame() : recent.getLast();
            photoJustTaken = true;
        }
        File f = next(new File(card, "PHOTO"), "IMG", ".JPG");
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(jpeg);
        }
        System.out.println("card photo " + f);
        sendStatus();
    }

    private void record(boolean on) throws IOException {
        List<byte[]> frames;
        synchronized (this) {
            if (on == (recording != null) || (on && !cardIn)) return;
            frames = recording;
            recording = on ? new ArrayList<byte[]>() : null;
        }
        if (frames != null) {
            File f = next(new File(card, "VIDEO"), "VID", ".AVI");
            writeAvi(f, frames);
            System.out.println("card video " + f + " (" + frames.size() + " frames)");
        } else {
            System.out.println("card recording");
        }
        sendStatus();
    }

    private static synchronized File next(File dir, String prefix, String ext) {
        for (int i = 1; ; i++) {
            File f = new File(dir, String.format("%s%04d%s", prefix, i, ext));
            if (!f.exists()) return f;
        }
    }

    private List<String> listing(String what) {
        List<String> out = new ArrayList<>();
        File[] files = new File(card, what).listFiles();
        if (files != null) {
            java.util.Arrays.sort(files);
            for (File f : files) if (f.isFile()) out.add(what + "/" + f.getName() + "--" + f.length());
        }
        out.add("---End");
        return out;
    }

    private void serveHttp(com.sun.net.httpserver.HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String[] part = path.substring("/sd1/".length()).split("/");
        File f = part.length == 2 && (part[0].equals("PHOTO") || part[0].equals("VIDEO")) ? new File(card, part[0] + "/" + part[1]) : null;
        byte[] body;
        if (part.length == 1 && (part[0].equals("PHOTO") || part[0].equals("VIDEO"))) {
            StringBuilder html = new StringBuilder("<html><body>\n");
            for (String l : listing(part[0])) {
                if (l.startsWith("---")) continue;
                String name = l.substring(l.indexOf('/') + 1, l.lastIndexOf("--"));
                html.append("<a href=\"/sd1/").append(part[0]).append('/').append(name).append("\">").append(name).append("</a><br>\n");
            }
            body = html.append("</body></html>\n").toString().getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "text/html");
        } else if (f != null && f.isFile()) {
            body = java.nio.file.Files.readAllBytes(f.toPath());
            ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
        } else {
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        System.out.println("http " + path + " (" + body.length + " bytes)");
        ex.sendResponseHeaders(200, body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }

    private void gkLoop() {
        while (running) {
            try (Socket s = gk.accept()) {
                java.io.DataInputStream in = new java.io.DataInputStream(s.getInputStream());
                byte[] req = new byte[272];
                in.readFully(req);
                java.nio.ByteBuffer b = java.nio.ByteBuffer.wrap(req).order(java.nio.ByteOrder.LITTLE_ENDIAN);
                int end = 12;
                while (end < 268 && req[end] != 0) end++;
                String name = new String(req, 12, end - 12, StandardCharsets.ISO_8859_1).trim();
                File f = new File(card, name);
                if (b.getInt(0) != sessionId || !f.isFile() || name.contains("..")) {
                    System.out.println("gk download refused: " + name);
                    continue;
                }
                byte[] data = java.nio.file.Files.readAllBytes(f.toPath());
                OutputStream out = s.getOutputStream();
                out.write(new byte[8]);
                for (int off = 0; off < data.length; off += 65536) {
                    int n = Math.min(65536, data.length - off);
                    java.nio.ByteBuffer head = java.nio.ByteBuffer.allocate(288).order(java.nio.ByteOrder.LITTLE_ENDIAN);
                    head.putInt(256, n);
                    head.putLong(272, data.length);
                    out.write(head.array());
                    out.write(data, off, n);
                }
                out.flush();
                System.out.println("gk download " + name + " (" + data.length + " bytes)");
            } catch (IOException e) {
                if (running) System.out.println("gk: " + e);
            }
        }
    }

    /** An MJPEG AVI: RIFF header, one video stream, the frames as '00dc' chunks and an index. */
    private static void writeAvi(File f, List<byte[]> frames) throws IOException {
        try (RandomAccessFile out = new RandomAccessFile(f, "rw")) {
            out.setLength(0);
            int max = 0;
            for (byte[] fr : frames) max = Math.max(max, fr.length);
            fourcc(out, "RIFF");
            long riffSize = out.getFilePointer();
            le(out, 0);
            fourcc(out, "AVI ");
            fourcc(out, "LIST");
            le(out, 4 + 8 + 56 + 12 + 8 + 56 + 8 + 40);
            fourcc(out, "hdrl");
            fourcc(out, "avih");
            le(out, 56);
            int[] avih = {1000000 / FPS, max * FPS, 0, 0x10, frames.size(), 0, 1, max, W, H, 0, 0, 0, 0};
            for (int v : avih) le(out, v);
            fourcc(out, "LIST");
            le(out, 4 + 8 + 56 + 8 + 40);
            fourcc(out, "strl");
            fourcc(out, "strh");
            le(out, 56);
            fourcc(out, "vids");
            fourcc(out, "MJPG");
            int[] strh = {0, 0, 0, 1, FPS, 0, frames.size(), max, -1, 0};
            for (int v : strh) le(out, v);
            le(out, 0);
            le(out, W | (H << 16));
            fourcc(out, "strf");
            le(out, 40);
            int[] strf = {40, W, H, 1 | (24 << 16)};
            for (int v : strf) le(out, v);
            fourcc(out, "MJPG");
            int[] rest = {W * H * 3, 0, 0, 0, 0};
            for (int v : rest) le(out, v);
            fourcc(out, "LIST");
            long moviSize = out.getFilePointer();
            le(out, 0);
            long movi = out.getFilePointer();
            fourcc(out, "movi");
            List<long[]> index = new ArrayList<>();
            for (byte[] fr : frames) {
                index.add(new long[]{out.getFilePointer() - movi, fr.length});
                fourcc(out, "00dc");
                le(out, fr.length);
                out.write(fr);
                if ((fr.length & 1) != 0) out.write(0);
            }
            long end = out.getFilePointer();
            out.seek(moviSize);
            le(out, (int) (end - movi));
            out.seek(end);
            fourcc(out, "idx1");
            le(out, 16 * index.size());
            for (long[] e : index) {
                fourcc(out, "00dc");
                le(out, 0x10);
                le(out, (int) e[0]);
                le(out, (int) e[1]);
            }
            end = out.getFilePointer();
            out.seek(riffSize);
            le(out, (int) (end - 8));
        }
    }

    private static void fourcc(RandomAccessFile out, String s) throws IOException {
        out.write(s.getBytes(StandardCharsets.US_ASCII));
    }

    private static void le(RandomAccessFile out, int v) throws IOException {
        out.write(new byte[]{(byte) v, (byte) (v >> 8), (byte) (v >> 16), (byte) (v >> 24)});
    }

    private class Client {
        private final Socket socket;
        private final DataOutputStream out;

        Client(Socket socket) throws IOException {
            this.socket = socket;
            this.out = new DataOutputStream(socket.getOutputStream());
        }

        synchronized void send(char type, byte[] payload) {
            try {
                out.writeByte(type);
                out.writeInt(payload.length);
                out.write(payload);
                out.flush();
            } catch (IOException e) {
                close();
            }
        }

        void close() {
            clients.remove(this);
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }

        void serve() {
            send('I', (sessionId + ";" + controlType).getBytes(StandardCharsets.UTF_8));
            send('S', new byte[]{status()});
            try (BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8))) {
                for (String line; (line = in.readLine()) != null; ) {
                    String[] w = line.trim().split(" ", 2);
                    switch (w[0]) {
                        case "HELLO":
                            System.out.println("client " + socket.getRemoteSocketAddress() + " customer '" + (w.length > 1 ? w[1] : "") + "'");
                            break;
                        case "STATUS":
                            send('S', new byte[]{status()});
                            break;
                        case "SNAP":
                            snap();
                            break;
                        case "REC":
                            record(w.length > 1 ? w[1].equals("1") : !isRecording());
                            break;
                        case "LIST":
                            for (String l : listing(w.length > 1 ? w[1] : "PHOTO")) send('L', l.getBytes(StandardCharsets.UTF_8));
                            break;
                        case "CMD": {
                            String[] hex = w.length > 1 ? w[1].trim().split(" +") : new String[0];
                            byte[] frame = new byte[hex.length];
                            for (int i = 0; i < hex.length; i++) frame[i] = (byte) Integer.parseInt(hex[i], 16);
                            control("tcp", frame);
                            break;
                        }
                        default:
                            System.out.println("unknown command: " + line);
                    }
                }
            } catch (IOException e) {
                // the client went away
            } finally {
                close();
            }
        }
    }
}
