package com.bravetec.camv.utils;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * Turns text into tones for the sound-wave set-up: 44.1 kHz mono 16-bit PCM, one chunk per tone.
 * A start tone, then each UTF-8 byte as two tones (high and low nibble, 16 frequencies), then an
 * end tone.
 */
public class SinVoice {
    private static final int SAMPLE_RATE = 44100;
    private static final int TONE_MS = 100;
    private static final int BASE_HZ = 1000;
    private static final int STEP_HZ = 150;
    private static final int START_HZ = 3600;
    private static final int END_HZ = 3800;

    public ArrayList<byte[]> toPcmData(String text) {
        ArrayList<byte[]> chunks = new ArrayList<byte[]>();
        chunks.add(tone(START_HZ));
        for (byte b : text.getBytes(StandardCharsets.UTF_8)) {
            chunks.add(tone(BASE_HZ + STEP_HZ * ((b >> 4) & 0x0F)));
            chunks.add(tone(BASE_HZ + STEP_HZ * (b & 0x0F)));
        }
        chunks.add(tone(END_HZ));
        return chunks;
    }

    private static byte[] tone(int hz) {
        int samples = SAMPLE_RATE * TONE_MS / 1000;
        byte[] pcm = new byte[samples * 2];
        for (int i = 0; i < samples; i++) {
            short s = (short) (Math.sin(2 * Math.PI * hz * i / SAMPLE_RATE) * 16000);
            pcm[2 * i] = (byte) s;
            pcm[2 * i + 1] = (byte) (s >> 8);
        }
        return pcm;
    }
}
