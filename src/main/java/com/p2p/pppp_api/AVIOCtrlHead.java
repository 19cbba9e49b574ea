/*
 * Holds a 4-byte control header read as two little-endian 16-bit values: bytes 0-1 give the stream
 * IO type and bytes 2-3 give the data size.
 */
package com.p2p.pppp_api;

import java.nio.ByteBuffer;
import java.util.Arrays;

public class AVIOCtrlHead
{
    public AVIOCtrlHead()
    {
    }
    
    public int getDataSize()
    {
        return (ioHead[2] & 0xFF) | (ioHead[3] & 0xFF) << 8;
    }

    public int getStreamIOType()
    {
        return (ioHead[0] & 0xFF) | (ioHead[1] & 0xFF) << 8;
    }

    public void setData(byte[] ioBytes)
    {
        if (ioBytes == null || ioBytes.length < ioHead.length)
        {
            Arrays.fill(ioHead, (byte) 0);
            return;
        }
        System.arraycopy(ioBytes, 0, ioHead, 0, ioHead.length);
    }   
    
    public AVIOCtrlHead(byte[] ioBytes)
    {
        setData(ioBytes);
    }
    
    public void setData(ByteBuffer buffer)
    {
        // Reads bytes 4-7 and skips the first four, so the buffer needs at least 8 bytes or get
        // throws BufferUnderflowException.
        buffer.position(4);
        buffer.get(ioHead);
    }
    
    public static final int LEN_HEAD = 4;
    byte[] ioHead = new byte[LEN_HEAD];
}
