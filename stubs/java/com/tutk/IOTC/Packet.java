package com.tutk.IOTC;

/**
 * Stand-in for the IOTC library's little-endian packing helpers (written from their callers).
 */
public class Packet {
    public static int byteArrayToInt_Little(byte[] b, int from) {
        return (b[from] & 0xFF) | (b[from + 1] & 0xFF) << 8 | (b[from + 2] & 0xFF) << 16 | (b[from + 3] & 0xFF) << 24;
    }

    public static short byteArrayToShort_Little(byte[] b, int from) {
        return (short) ((b[from] & 0xFF) | (b[from + 1] & 0xFF) << 8);
    }

    public static byte[] shortToByteArray_Little(short value) {
        return new byte[] { (byte) value, (byte) (value >> 8) };
    }
}
