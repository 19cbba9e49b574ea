/*
 * Holds a 4-byte control header read as two little-endian 16-bit values: stream IO type from bytes
 * 0-1 and data size from bytes 2-3.
 */
package com.selnovo.iot;

import java.util.Arrays;

public class AVIOCtrlHead
{
    public AVIOCtrlHead()
    {
    }
    
    public int getDataSize()
    {
        // Masking with 0xFF stops sign extension, so bytes 0x10 and 0x02 give 0x10 | 0x0200 = 528.
        return (ioHead[2] & 0xFF) | (ioHead[3] & 0xFF) << 8;
    }

    public int getStreamIOType()
    {
        return (ioHead[0] & 0xFF) | (ioHead[1] & 0xFF) << 8;
    }

    public void setData(byte[] ioBytes)
    {
        // Null or input shorter than 4 bytes clears the head; otherwise the first 4 bytes are copied.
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
   
    
    public static final int LEN_HEAD = 4;
    byte[] ioHead = new byte[LEN_HEAD];
}
