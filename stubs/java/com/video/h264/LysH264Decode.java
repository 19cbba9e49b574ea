package com.video.h264;

import android.os.Handler;

import com.Player.Core.PlayGlCore;
import com.video.VideoFrameInfor;

import java.nio.ByteBuffer;

/**
 * Stand-in for the vendor's native video decoder (written from its callers): it decodes nothing,
 * so no picture is ever ready, and no decoder is offered for any encode type.
 */
public class LysH264Decode implements H264DecodeInterface {
    public static H264DecodeInterface createDecodeByType(PlayGlCore core, int encodeType, Handler handler) {
        return null;
    }

    public void initEx(int encodeType) {
    }

    public int DecodeOneFrameEx(ByteBuffer frame, int length) {
        return 0;
    }

    public int GetPictureWidth() {
        return 0;
    }

    public int GetPictureHeight() {
        return 0;
    }

    public VideoFrameInfor GetYuv(ByteBuffer out) {
        return null;
    }

    public void destroy() {
    }
}
