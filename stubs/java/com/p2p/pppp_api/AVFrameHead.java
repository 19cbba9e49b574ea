package com.p2p.pppp_api;

import java.nio.ByteBuffer;

/**
 * Stand-in for the P2P stream library's media frame head (written from its callers): 16 bytes,
 * little-endian, after the 4-byte stream head.
 * [0..1] codec, [2] flags (bit 0 key frame, bits 4-7 stream kind), [3] SD status,
 * [4..7] payload size, [8..11] status word / recording date, [12..15] timestamp in ms.
 */
public class AVFrameHead {
    public static final int LEN_HEAD = 16;
    private final byte[] head = new byte[LEN_HEAD];

    public void setData(byte[] bytes) {
        System.arraycopy(bytes, 0, head, 0, LEN_HEAD);
    }

    /** Reads the 16 bytes after the stream head. */
    public void setData(ByteBuffer buffer) {
        for (int i = 0; i < LEN_HEAD; i++) {
            head[i] = buffer.get(4 + i);
        }
    }

    private long u32(int at) {
        return (head[at] & 0xFFL) | (head[at + 1] & 0xFFL) << 8 | (head[at + 2] & 0xFFL) << 16 | (head[at + 3] & 0xFFL) << 24;
    }

    public int getCodecID() {
        return (head[0] & 0xFF) | (head[1] & 0xFF) << 8;
    }

    public int getFlag() {
        return head[2] & 0xFF;
    }

    public byte getSdStatus() {
        return head[3];
    }

    public long getDataSize() {
        return u32(4);
    }

    public int getTimeClock() {
        return (int) u32(8);
    }

    /** Microseconds. */
    public long getTimeStamp() {
        return u32(12) * 1000L;
    }

    public static byte[] newHead(int codecId, int dataSize, int flag, int timeStampMs) {
        ByteBuffer b = ByteBuffer.allocate(LEN_HEAD).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        b.putShort((short) codecId).put((byte) flag).put((byte) 0).putInt(dataSize).putInt(0).putInt(timeStampMs);
        return b.array();
    }
}
