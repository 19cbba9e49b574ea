/*
 * Declares static native methods bound to the sniot library, grouped into setup, listen and
 * connect, read and write on an int session handle and channel, status queries, discovery and
 * device I/O. Results come back from native code as ints, or as a string for the version.
 */
package com.selnovo.iot;

public class SkyNetAPI {

    public static native int init();

    public static native int deInit();

    public static native String getVer();

    public static native int forceRelay();

    public static native int notReuseLocalPort();

    public static native int listen(String uid, String apilic, String SID,
            int anyIP, int anyPort);

    public static native int disconnectsignal(String uid);

    /**
     * Buff and Size are passed as given, and no Java-side check ties Size to Buff.length.
     */
    public static native int write(int SessionHandle, int Chn, byte[] Buff,
            int Size);

    public static native int read(int SessionHandle, int Chn, byte[] Buff,
            int size);

    public static native int check(int SessionHandle);

    public static native int disconnect(int SessionHandle);
    
    public static native int querystatus(String userId);

    public static native int disquerystatus(int SessionHandle);
    
    public static native int checkquerystatus(int SessionHandle);
    
    public static native int clearquery();

    public static native int setIdRegion(String uid,int region);

    public static native int startDiscovery();

    public static native int stopDiscovery();

    public static native int readDiscovery(byte[] data, int Size);

    public static native int devWrite(int DevType, byte[] Buf, int BufCount);

    public static native int devRead(int[] DevTypes, byte[] Buf, int BufCount);
    
    public static native int getConnectMode(int sessionhandle);

    public static native int connect(String userId);

    static {
        // The link error is caught and printed, so the class still initializes, and any later
        // native call throws UnsatisfiedLinkError.
        try {
            System.loadLibrary("sniot");
        } catch (UnsatisfiedLinkError e) {
            e.printStackTrace();
        }
    }
}
