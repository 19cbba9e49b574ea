package com.video;

/**
 * Stand-in for the vendor decoder's picture information (written from its callers).
 */
public class VideoFrameInfor {
    public int VideoWidth;
    public int VideoHeight;
    public int DecodeLength;
}
