package com.video.h264;

import com.mp4.maker.MP4make;

/**
 * Stand-in for the vendor player's display state (written from its callers).
 */
public class DecodeDisplay {
    public int CurrentPlayTime;
    public MP4make mp4make;
}
