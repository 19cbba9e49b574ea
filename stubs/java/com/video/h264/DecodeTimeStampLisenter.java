package com.video.h264;

/**
 * Stand-in for the vendor player's display-time callback (written from its implementer).
 */
public interface DecodeTimeStampLisenter {
    long getDisplayTimeStamps();
}
