/*
 * Fixes the sample rate at 44100 Hz and maps the channel count and sample width to Android
 * AudioFormat constants through channelMask and encoding; instances come only from create.
 */
package com.bravetec.camv.sound;

import android.media.AudioFormat;

/**
 * Output format of the sound-wave sender: 44.1 kHz, the given channel count, 8- or 16-bit PCM.
 */
public class AudioParams {
    public final int sampleRate = 44100;
    public final int channels;
    public final boolean eightBit;

    private AudioParams(int channels, boolean eightBit) {
        this.channels = channels;
        this.eightBit = eightBit;
    }

    public static AudioParams create(int channels, boolean eightBit) {
        return new AudioParams(channels, eightBit);
    }

    public int channelMask() {
        // Any count other than 2, including 0 or 6, falls back to mono.
        return channels == 2 ? AudioFormat.CHANNEL_OUT_STEREO : AudioFormat.CHANNEL_OUT_MONO;
    }

    public int encoding() {
        // true selects 8-bit PCM; false selects 16-bit.
        return eightBit ? AudioFormat.ENCODING_PCM_8BIT : AudioFormat.ENCODING_PCM_16BIT;
    }
}
