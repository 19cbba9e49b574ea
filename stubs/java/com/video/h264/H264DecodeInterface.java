package com.video.h264;

import com.video.VideoFrameInfor;

import java.nio.ByteBuffer;

/**
 * Stand-in for the vendor player's video decoder interface (written from its callers).
 */
public interface H264DecodeInterface {
    void initEx(int encodeType);

    /** Greater than 0 when a picture is ready. */
    int DecodeOneFrameEx(ByteBuffer frame, int length);

    int GetPictureWidth();

    int GetPictureHeight();

    /** The ready picture as I420 into out; null when there is none. */
    VideoFrameInfor GetYuv(ByteBuffer out);

    void destroy();
}
