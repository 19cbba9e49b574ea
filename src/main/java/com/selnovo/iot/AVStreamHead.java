/*
 * Builds and parses an 8-byte little-endian stream header made of a tag int followed by a data
 * size int. A type code maps to one of three character tags, getBytes serializes the pair, and the
 * byte-array constructor reads it back.
 */
package com.selnovo.iot;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class  AVStreamHead
{
    public int tag; //标签
    public int dataSize ;
    public AVStreamHead(int type, int dataSize) {
        switch (type) {
            case TYPE_VIDEO:
                tag = TAG_VIDEO;
                break;
            case TYPE_AUDIO:
                tag = TAG_AUDIO;
                break;
            case TYPE_CMD:
                tag = TAG_CMD;
                break;
            default:
                // Unknown type codes fall back to tag 0.
                tag=0;
                break;
        }
        this.dataSize = dataSize;        
    }

    public ByteBuffer getBytes()
    {
        ByteBuffer buff =ByteBuffer.allocate(LEN_HEAD );
        buff.order(ByteOrder.LITTLE_ENDIAN);
        buff.putInt(tag);
        buff.putInt(dataSize);
        // Rewinds to 0 so the returned buffer reads from its start.
        buff.position(0);
        return buff;
    }
    /**
     * Packs three characters into the low 24 bits and leaves the top byte zero.
     */
    public static final int TAG_VIDEO = ('v' << 16) | ('d' << 8) | 'o';
    public static final int TAG_AUDIO = ('a' << 16) | ('d' << 8) | 'o';
    public static final int TAG_CMD   = ('c' << 16) | ('m' << 8) | 'd';
    
    public static final int TYPE_VIDEO = 1;
    public static final int TYPE_AUDIO = 2;
    public static final int TYPE_CMD   = 3;
    
    public static final int LEN_HEAD = 8;

    public AVStreamHead(byte[] streamHead)
    {
        ByteBuffer buff = ByteBuffer.wrap(streamHead);
        buff.order(ByteOrder.LITTLE_ENDIAN);
        tag = buff.getInt();
        dataSize = buff.getInt();
    }  
    
}
