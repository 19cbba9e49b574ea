package com.tutk.IOTC;

/**
 * Stand-in for the IOTC library's io-ctrl structures (written from their callers). The layout of
 * the Wi-Fi request is assumed: ssid[32] then password[64], NUL-padded.
 */
public class AVIOCTRLDEFs {
    public static class SMsgAVIoctrlSetWifiReq_SkyNet {
        public static byte[] parseContent(byte[] ssid, byte[] password) {
            byte[] out = new byte[96];
            System.arraycopy(ssid, 0, out, 0, Math.min(ssid.length, 32));
            System.arraycopy(password, 0, out, 32, Math.min(password.length, 64));
            return out;
        }
    }
}
