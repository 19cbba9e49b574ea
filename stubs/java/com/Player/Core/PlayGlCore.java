/*
 * Stand-in for the vendor's native GL player engine (not rebuilt: only com.video.h264's decode
 * threads use it, and no app screen creates them). It keeps the settings they read and write; its
 * frame queues are empty.
 */
package com.Player.Core;

import android.content.Context;

import com.Player.Source.TSourceFrame;

import java.nio.ByteBuffer;

public class PlayGlCore {
    public String ALBUM_PATH, VIDEO_PATH, FilenamePrefix, PictureName, TempVideoName;
    public int FrameRate, Videorecordtime, audiotype, audioppttype, PlayerSamplingRate = 8000,
            RecordSamplingRate = 8000, RecordVocSize = 320, glYuvDisplayMode, PowerLeft, DeviceVersionNo;
    public boolean IsPPTaudio, IsPausing, DoublePPT, PtzControling, bcycle, isHaveVideodata,
            isWriteMp4Data, voicePause;
    public Context mContext;

    private boolean snapPicture, snapVideo;

    public int GetAudioFrameLeft() {
        return 0;
    }

    public int GetVideoFrameLeft() {
        return 0;
    }

    public int GetFileAllTime_Int() {
        return 0;
    }

    public int GetPlayModel() {
        return 0;
    }

    public int GetPlayerState() {
        return 0;
    }

    public boolean GetIsSnapPicture() {
        return snapPicture;
    }

    public boolean GetIsSnapVideo() {
        return snapVideo;
    }

    public boolean GetOpenLog() {
        return false;
    }

    public TSourceFrame GetNextAudioFrame() {
        return null;
    }

    public TSourceFrame GetNextVideoFrame() {
        return null;
    }

    public int SendPPTAudio(ByteBuffer data, int len, int encoded) {
        return 0;
    }

    public void SetSnapPicture(boolean snap) {
        snapPicture = snap;
    }

    public void SetSnapVideo(boolean snap) {
        snapVideo = snap;
    }

    public void Stop() {
        snapVideo = false;
    }
}
