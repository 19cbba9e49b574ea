package com.p2p.pppp_api;

import java.nio.ByteBuffer;

/**
 * Stand-in for the P2P stream library's stream head (written from its callers): 4 bytes,
 * little-endian, a 24-bit size of what follows and the stream type in the top byte
 * (1 video, 2 audio, 3 io-ctrl).
 */
public class AVStreamIOHead {
    private int head;

    /** Reads the 4 bytes at the start of the buffer. */
    public void setData(ByteBuffer buffer) {
        head = (buffer.get(0) & 0xFF) | (buffer.get(1) & 0xFF) << 8 | (buffer.get(2) & 0xFF) << 16 | (buffer.get(3) & 0xFF) << 24;
    }

    public int getStreamIOType() {
        return head >>> 24;
    }

    public int getDataSize() {
        return head & 0xFFFFFF;
    }

    public static byte[] newHead(int size, int type) {
        return new byte[] { (byte) size, (byte) (size >> 8), (byte) (size >> 16), (byte) type };
    }
}
