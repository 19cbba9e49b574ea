package com.video.mjpg;

/**
 * Stand-in for the vendor's native MJPEG decoder (written from its callers); only released.
 */
public class JpgDecode {
    public void Cleanup() {
    }
}
