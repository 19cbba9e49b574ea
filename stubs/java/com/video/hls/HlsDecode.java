package com.video.hls;

import com.Player.Source.HlsMediaInfo;
import com.Player.Source.TSourceFrame;

/**
 * Stand-in for the vendor's native HLS (FFmpeg) demuxer behind HlsPlayer (written from its
 * callers). The stand-in cloud keeps no recordings, so no stream can be opened: a parser is never
 * created (handle 0) and a read returns no data, which HlsPlayer takes as the end of the stream.
 */
public class HlsDecode {
    public static void load_ffmpeg(String soPath) {
    }

    public static int MediaAudioDecode_Init(int type) {
        return 0;
    }

    public static long HlsParseCreate(String url, HlsMediaInfo info) {
        return 0;
    }

    public static int HlsParseRead(long handle, int flag, TSourceFrame frame) {
        frame.iLen = 0;
        return -1;
    }

    public static void HlsParseSeek(long handle, int seconds) {
    }

    public static void HlsParseRelease(long handle) {
    }
}
