package com.stream;

/**
 * Stand-in for the vendor's native WebRTC echo canceller (written from its callers): switched
 * off (enbaleUse false); processing hands the near-end sound back as it is.
 */
public class WebRtc {
    public static boolean enbaleUse = false;
    private static final WebRtc INSTANCE = new WebRtc();

    public static WebRtc getInstance() {
        return INSTANCE;
    }

    public void AecmProcess(byte[] in, byte[] out) {
        System.arraycopy(in, 0, out, 0, Math.min(in.length, out.length));
    }

    public void AcemCompareData(byte[] farEnd) {
    }
}
