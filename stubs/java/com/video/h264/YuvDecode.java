package com.video.h264;

/**
 * Stand-in for the vendor player's YUV decoder type (written from its callers); only its type is used.
 */
public class YuvDecode {
}
