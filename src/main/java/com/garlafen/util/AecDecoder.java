/*
 * Declares JNI entry points implemented in the koti_aec native library, which the static block
 * loads when the class initializes.
 */
package com.garlafen.util;

public class AecDecoder {
	
	static {
        try {
            System.loadLibrary("koti_aec");
        } catch (UnsatisfiedLinkError e) {
            System.out.println("loadLibrary(koti_aec)," + e.getMessage());
        }
    }
	
	public static native int JniAecInit(int frame_size, int filter_length, int sampling_rate, int enable_preprocess, int echo_multiple, int record_lenght, int echo_attenuate, int echo_suppress, float echo_supress_active, int enable_skew_compensate, int codec);
	
	public static native int Jnispeex_aec_playback_for_async(byte []buffer, int len, float echo_supress_active);
	
	public static native byte[] JniKotiAEC_process(byte []buffer, int len);
	
	public static native int JniAecFree(int nid);
}
