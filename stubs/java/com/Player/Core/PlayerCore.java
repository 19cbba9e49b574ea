/*
 * Stand-in for the vendor's native player engine (not rebuilt: no app screen builds its pipeline).
 * It keeps the settings the decode threads read and write; it holds no frames, so the queues are
 * empty and the state is 0 (not playing). Only nativeLibraryDir is real: HlsPlayer loads its
 * library from there.
 */
package com.Player.Core;

import android.content.Context;

import com.Player.Source.TSourceFrame;

import java.nio.ByteBuffer;

public class PlayerCore {
    public static String nativeLibraryDir;

    public boolean ThreadisTrue, IsPausing, IsPPTaudio, DoublePPT, PPTisover, voicePause,
            IsOnPauseSnapVideo, isNewRecordMode;
    public int audiotype, audioppttype, PlayerSamplingRate = 8000, RecordSamplingRate = 8000,
            RecordVocSize = 320, RecordEncodePcmBitRate;
    public AudioToUpCallBack audioToUpCallBack;
    public OnFinishListener onFinishListener;
    public Mp4RecordInfo mp4RecordInfo;

    public interface AudioToUpCallBack {
        void getFrameData(TSourceFrame frame);
    }

    public interface OnFinishListener {
        void onComplete();

        void onError();
    }

    public static class Mp4RecordInfo {
        public long size;
    }

    public PlayerCore(Context context) {
        nativeLibraryDir = context.getApplicationInfo().nativeLibraryDir;
    }

    public int GetPlayerState() {
        return 0;
    }

    public TSourceFrame GetNextAudioFrame() {
        return null;
    }

    public int GetFileAllTime_Int() {
        return 0;
    }

    public boolean GetIsSnapVideo() {
        return false;
    }

    public boolean GetOpenLog() {
        return false;
    }

    public int GetAudioFrameLeft() {
        return 0;
    }

    public int SendPPTAudio(ByteBuffer data, int len, int encoded) {
        return 0;
    }
}
