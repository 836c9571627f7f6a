/*
 * Downloads one named file from the camera over TCP and writes it to a local path, reporting
 * progress through a DownLoadCallback. DownLoadFile opens a fresh socket and sends a 272-byte
 * request built by F_StartDonw. It reads an 8-byte reply with ReadREQ, then alternates ReadHead
 * and ReadData, taking the total size and each packet's length from the header. The Head and Data
 * buffers, the streams and the counters are instance fields shared by these methods, so one
 * instance runs one download at a time. The session id is fetched once in the constructor and
 * reused by every request.
 */
package com.dormenix.wifi_camera;

import android.util.Log;

import com.obrerix.wifination.wifination;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;

public class DownLoad_GK {

    private static final int DL_REC_FILE = 0;
    private static final int DL_SNAP_FILE = 1;
    /**
     * Largest packet body accepted: it sizes Data, caps nPackSize in ReadData and is also written
     * into the request at offset 268.
     */
    private static final int PACK_SIZE = 65536;
    /**
     * Bytes written to the file so far; compared with nTotalSize to decide when the download is
     * complete.
     */
    private long nCount;
    /**
     * File length taken from header offset 272; zero until a header gives a positive value.
     */
    private long nTotalSize;
    /**
     * Destination file path; the caller sets it before DownLoadFile.
     */
    public String sDesPath;
    private String sServer;
    private int nPort;
    private int nType;
    private String sName;
    private byte[] Head;
    private byte[] Data;
    private Socket socket;
    private InetSocketAddress address;
    private OutputStream os;
    private InputStream is;
    private DownLoadCallback myCallback;
    private int session_id;
    private int nPackSize;

    public DownLoad_GK(String IP, int port) {
        sServer = IP;
        nPort = port;
        // One header is 288 bytes; the pack size is read at offset 256 and the total size at
        // offset 272.
        Head = new byte[288];
        Data = new byte[PACK_SIZE];
        socket = new Socket();

        address = new InetSocketAddress(sServer, nPort);
        // Taken once here, so every request from this instance carries the same session id.
        session_id = wifination.naGetSessionId();
    }

    public DownLoad_GK() {
        this(System.getProperty("camera.host", "175.16.10.2"), 28930);
    }

    /**
     * Blocking; socket reads time out after 500 ms. sDesPath must be set before calling, or new
     * File throws. The callback gets Fail once for a failed download, including a connection the
     * device closes before the announced size has come.
     */
    public void DownLoadFile(String sFileName, DownLoadCallback callback) {
        if (sFileName == null)
            return;
        boolean bNormalFile = false;
        // Names ending in .AVI, .MOV or .MP4 in any case are sent as type 0; every other name is
        // sent as type 1.
        if (sFileName.toUpperCase().endsWith(".AVI") || sFileName.toUpperCase().endsWith(".MOV") || sFileName.toUpperCase().endsWith(".MP4"))
            bNormalFile = true;
        else
            bNormalFile = false;

        if (bNormalFile) {
            nType = DL_REC_FILE;
        } else {
            nType = DL_SNAP_FILE;
        }
        sName = sFileName;
        boolean bOK = true;
        myCallback = callback;
        // A closed Socket cannot connect again, so each call closes the last one and takes a new
        // one.
        if (socket.isConnected()) {
            try {
                socket.close();
            } catch (IOException e) {
                e.printStackTrace();
                bOK = false;
            }
        }
        socket = new Socket();
        try {
            socket.connect(address,
                    5000);
        } catch (IOException e) {
            e.printStackTrace();
            bOK = false;
        }
        // The streams are taken only after a successful connect; a failed connect has already set
        // bOK false, so Fail is reported below.
        if (socket.isConnected()) {
            try {
                os = socket.getOutputStream();
                is = socket.getInputStream();

            } catch (IOException e) {
                e.printStackTrace();
                bOK = false;
            }
        }
        try {
            socket.setSoTimeout(500);
        } catch (SocketException e) {
            e.printStackTrace();
            bOK = false;
        }
        if (!bOK) {
            myCallback.Fail();
            return;
        }
        File f = new File(sDesPath);
        if (!bOK) {
            myCallback.Fail();
            return;
        }
        f.deleteOnExit();
        FileOutputStream fs;
        try {
            // If the file cannot be opened, the socket is closed and Fail is reported before any
            // request is sent.
            fs = new FileOutputStream(f);
        } catch (FileNotFoundException e1) {
            try {
                socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            myCallback.Fail();
            return;
        }
        nTotalSize = 0;
        nCount = 0;
        F_StartDonw();
        // Reads the device's reply to the request so that the first ReadHead starts after it; the
        // returned bytes are not inspected here.
        ReadREQ();
        boolean bReadHead = true;
        boolean bSuccess = true;
        myCallback.Progress(0.0f);
        // The device sends a 288-byte header before each data packet
        while (true) {
            if (!socket.isConnected()) {
                bSuccess = false;
                break;
            }

            if (bReadHead) {
                int nRet = ReadHead();
                if (nRet > 0) {
                    // The total size is kept from the first header that gives a positive value;
                    // later headers only update the packet length.
                    if (nTotalSize <= 0) {
                        nTotalSize = getLong(Head, 272);
                    }
                    nPackSize = getint(Head, 256);
                    Log.v("pack", "PackSize = " + nPackSize);
                    bReadHead = !bReadHead;
                } else if (nRet < 0) {
                    bSuccess = false;
                    break;
                } else
                    bReadHead = !bReadHead;
            } else {
                int nRet = ReadData();
                if (nRet > 0) {
                    nCount += nRet;
                    try {
                        fs.write(Data, 0, nRet);
                    } catch (IOException e) {
                        bSuccess = false;
                        break;
                    }
                    // The loop ends when the byte count reaches the total, e.g. four 65536-byte
                    // packets against a total of 262144. The final progress of 1.0 is reported
                    // after the loop.
                    if (nCount >= nTotalSize) {
                        break;
                    }
                    // Skipped while the total is zero, which avoids dividing by it; e.g. 131072 of
                    // 262144 reports 0.5.
                    if (nTotalSize > 0)
                        myCallback.Progress((float) nCount / nTotalSize);
                    bReadHead = !bReadHead;
                } else if (nRet < 0) {
                    bSuccess = false;
                    break;
                } else
                    bReadHead = !bReadHead;
            }
        }

        // The socket is closed before the file, and a close failure here does not change the
        // outcome passed to the callback.
        try {

            is.close();
            os.close();
            socket.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        try {

            fs.close();
        } catch (IOException e) {
            Log.v("Error", "Write file error!");

        }

        if (bSuccess) {
            myCallback.Progress(1.0f);
            myCallback.Sucess();
        } else {
            myCallback.Fail();
        }
    }

    // Little-endian 64-bit value
    private long getLong(byte[] b, int offset) {
        long nRet;

        nRet = (b[offset++] & 0x000000ffL) << 0;
        nRet |= (b[offset++] & 0x000000ffL) << 8;
        nRet |= (b[offset++] & 0x000000ffL) << 16;
        nRet |= (b[offset++] & 0x000000ffL) << 24;
        nRet |= (b[offset++] & 0x000000ffL) << 32;
        nRet |= (b[offset++] & 0x000000ffL) << 40;
        nRet |= (b[offset++] & 0x000000ffL) << 48;
        nRet |= (b[offset++] & 0x000000ffL) << 56;
        return nRet;
    }

    /**
     * Little-endian 32-bit value; e.g. the bytes 00 00 01 00 give 65536.
     */
    private int getint(byte[] b, int offset) {
        int nRet;
        nRet = (b[offset++] & 0x000000ff) << 0;
        nRet |= (b[offset++] & 0x000000ff) << 8;
        nRet |= (b[offset++] & 0x000000ff) << 16;
        nRet |= (b[offset++] & 0x000000ff) << 24;
        return nRet;
    }

    /**
     * Reads up to 8 bytes into a new array.
     */
    private byte[] ReadREQ() {
        int n1 = 8;
        byte[] ab = new byte[n1];
        try {
            is.read(ab);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return ab;
    }

    /**
     * Loops until all 288 header bytes are in Head. It returns -1 when the stream ends and -2 on
     * any IOException, including the 500 ms read timeout; either value ends the download as
     * failed.
     */
    private int ReadHead() {
        int n1 = 288;
        int nReadLen = 0;
        int a = 0;
        while (n1 > 0) {
            try {
                a = is.read(Head, nReadLen, n1);
            } catch (IOException e) {

                return -2;
            }
            if (a == -1)
                return -1;
            n1 -= a;
            nReadLen += a;
        }
        return nReadLen;
    }

    /**
     * Fills Data with exactly nPackSize bytes, after capping that value to 65536 so it fits the
     * buffer. A pack size of zero skips the loop and returns 0, which sends the caller back to
     * reading a header.
     */
    private int ReadData() {
        if (nPackSize > PACK_SIZE)
            nPackSize = PACK_SIZE;
        int n1 = nPackSize;
        int nReadLen = 0;
        int a = 0;
        while (n1 > 0) {
            try {
                a = is.read(Data, nReadLen, n1);
            } catch (IOException e) {

                return -2;
            }
            if (a == -1)
                return -1;
            n1 -= a;
            nReadLen += a;
        }
        return nPackSize;
    }

    private void F_SendCmd(byte[] aCmd) {
        if (os == null)
            return;
        try {
            os.write(aCmd);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the request: bytes 0–3 are the session id (little-endian), byte 4 is 0x0f, byte 8 is
     * the file type, and the name starts at byte 12. Names longer than 255 characters send nothing
     * and return -1.
     */
    private int F_StartDonw() {
        byte nType;
        nType = (byte) this.nType;
        char b[] = this.sName.toCharArray();
        if (b.length > 255)
            return -1;

        int nXX = 0;

        byte[] aCmd = new byte[272];
        aCmd[nXX++] = (byte) (session_id >> 0);
        aCmd[nXX++] = (byte) (session_id >> 8);
        aCmd[nXX++] = (byte) (session_id >> 16);
        aCmd[nXX++] = (byte) (session_id >> 24);
        aCmd[nXX++] = (byte) (0x0f);
        aCmd[nXX++] = (byte) (0x00);
        aCmd[nXX++] = (byte) (0x00);
        aCmd[nXX++] = (byte) (0x00);

        aCmd[nXX++] = nType;
        aCmd[nXX++] = 0x00;
        aCmd[nXX++] = 0x00;
        aCmd[nXX++] = 0x00;

        // Each char is cast to byte, which keeps only its low 8 bits.
        for (int nxx = 0; nxx < b.length; nxx++) {
            aCmd[nXX++] = (byte) b[nxx];
        }
        // With at most 255 characters the terminator lands at index 267 or lower, so it never
        // overlaps the pack size written from 268.
        aCmd[nXX++] = 0x00;

        // Pack size, little-endian, at a fixed offset
        nXX = 268;
        aCmd[nXX++] = (byte) (PACK_SIZE >> 0);
        aCmd[nXX++] = (byte) (PACK_SIZE >> 8);
        aCmd[nXX++] = (byte) (PACK_SIZE >> 16);
        aCmd[nXX++] = (byte) (PACK_SIZE >> 24);
        F_SendCmd(aCmd);
        return 0;
    }

    int cdf = 0;
}
