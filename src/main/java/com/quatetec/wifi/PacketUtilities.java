package com.quatetec.wifi;

/**
 * Rebuilds JPEG frames from the stream's datagrams. Compile-only for now: the Quatetec issue fills
 * it (see README).
 */
public class PacketUtilities {
    public void setType(boolean type) {
    }

    public byte[] setPacket(byte[] data, int len) {
        return null;
    }
}
