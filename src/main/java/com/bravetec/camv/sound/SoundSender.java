/*
 * Builds a half-second sine tone as raw PCM from the current AudioParams and plays it through a
 * streaming AudioTrack. A background thread writes the tone and then posts message 0 if the round
 * is still running. setParams must come before startSending, which does nothing without params,
 * while a round runs or after release.
 */
package com.bravetec.camv.sound;

import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;

/**
 * Plays the sync tone that opens each sound-wave round (the camera listens for it before the
 * data tones) and posts message 0 to the handler when the round is over.
 */
public class SoundSender {
    private static final int SYNC_HZ = 4000;
    private static final int SYNC_MS = 500;

    private final Handler handler;
    private AudioParams params;
    private AudioTrack track;
    /**
     * Volatile because the writer thread reads it after its blocking write, while stopSending
     * clears it on another thread.
     */
    private volatile boolean sending;
    private boolean released;

    public SoundSender(Handler handler) {
        this.handler = handler;
    }

    public void setParams(AudioParams params) {
        this.params = params;
    }

    public synchronized void startSending() {
        if (released || sending || params == null) {
            return;
        }
        sending = true;
        final byte[] pcm = syncTone();
        // The buffer is as large as the whole tone, so the one write in the thread fills it; with
        // MODE_STREAM, play starts output as soon as data arrives.
        track = new AudioTrack(AudioManager.STREAM_MUSIC, params.sampleRate, params.channelMask(),
                params.encoding(), pcm.length, AudioTrack.MODE_STREAM);
        track.play();
        // The thread keeps this round's track, so it does not see track being set to null or
        // replaced later.
        final AudioTrack current = track;
        new Thread(new Runnable() {
            public void run() {
                current.write(pcm, 0, pcm.length);
                // If stopSending ran while the tone was being written, no end-of-round message is
                // posted.
                if (sending) {
                    handler.sendEmptyMessage(0);
                }
            }
        }).start();
    }

    public synchronized void stopSending() {
        sending = false;
        if (track != null) {
            track.stop();
            track.release();
            track = null;
        }
    }

    public synchronized void release() {
        stopSending();
        released = true;
    }

    private byte[] syncTone() {
        // For example, at 8000 Hz this gives 8000*500/1000 = 4000 frames, and 16-bit stereo makes
        // 4000*2*2 = 16000 bytes.
        int frames = params.sampleRate * SYNC_MS / 1000;
        int bytesPerSample = params.eightBit ? 1 : 2;
        byte[] pcm = new byte[frames * params.channels * bytesPerSample];
        int pos = 0;
        for (int i = 0; i < frames; i++) {
            // One sample value is computed per frame and copied to every channel.
            double v = Math.sin(2 * Math.PI * SYNC_HZ * i / params.sampleRate);
            for (int c = 0; c < params.channels; c++) {
                if (params.eightBit) {
                    // 8-bit PCM is unsigned around 128, so an amplitude of 100 keeps bytes between
                    // 28 and 228.
                    pcm[pos++] = (byte) (128 + (int) (v * 100));
                } else {
                    // 16-bit PCM is signed little-endian, so the low byte goes first; the
                    // amplitude of 16000 stays well inside the short range.
                    short s = (short) (v * 16000);
                    pcm[pos++] = (byte) s;
                    pcm[pos++] = (byte) (s >> 8);
                }
            }
        }
        return pcm;
    }
}
