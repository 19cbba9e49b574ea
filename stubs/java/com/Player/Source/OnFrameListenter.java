/* Stand-in for the vendor player SDK: receives decoded pictures (null clears the display). */
package com.Player.Source;

public interface OnFrameListenter {
    void onFrameDisplay(int width, int height, byte[] y, byte[] u, byte[] v, byte[] frame);

    void onFrameYUVDisplay(byte[] yuv, int width, int height);
}
