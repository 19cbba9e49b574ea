package com.mp4.maker;

import android.content.Context;

/**
 * Stand-in for the vendor's native MP4 writer (written from its callers): it counts the video
 * frames handed to it and writes no file.
 */
public class MP4make {
    private int frames;

    public void initMP4Writer(Context context) {
        frames = 0;
    }

    public void writevideoframe(byte[] frame) {
        frames++;
    }

    public void writevideoframeEx(byte[] frame, int length, int fps, int encodeType, int pts) {
        frames++;
    }

    public void initAudioParam(int encodeType, int sampleRate, int frameLength) {
    }

    public void writeaudioframe(byte[] frame, int length) {
    }

    public void writeaudioframe(byte[] frame, int length, int pts) {
    }

    public int getMP4FrameSize() {
        return frames;
    }

    public void ChangeTootherMP4(String path) {
        frames = 0;
    }

    public void WriteMP4(String path) {
        frames = 0;
    }
}
