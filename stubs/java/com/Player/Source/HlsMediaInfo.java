/* Stand-in for the vendor player SDK: what an HLS stream holds. */
package com.Player.Source;

public class HlsMediaInfo {
    public int iVideoFrameRate;
    public int iVideoBitRate;
    public int iVideoWidth;
    public int iVideoHeight;
    public int iAudioBitRate;
    public int iAudioSampleRate;
    public int iAudioChNum;
    public boolean bHaveVideo;
}
