/* Stand-in for the vendor player SDK: one media frame. */
package com.Player.Source;

public class TSourceFrame {
    public byte[] iData;
    public int iLen;
    public int iPTS;
    public int EncodeType;
    public int Framekind;
    public int dwPlayPos;
    public int iFrameFlag;
    public int iReserved;
    public int iVideoFrameRate;
    public int nParam1;
    public int nParam2;
    public int iAudioSampleRate;
}
