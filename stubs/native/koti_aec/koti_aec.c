/* Stand-in for the native echo canceller libkoti_aec (com.garlafen.util.AecDecoder): no echo
 * cancelling, the recorded sound is handed back as it is. */
#include <jni.h>

JNIEXPORT jint JNICALL Java_com_garlafen_util_AecDecoder_JniAecInit(JNIEnv *env, jclass c, jint frame, jint filter,
        jint rate, jint pre, jint mult, jint len, jint att, jint sup, jfloat active, jint skew, jint codec) {
    return 0;
}

JNIEXPORT jint JNICALL Java_com_garlafen_util_AecDecoder_Jnispeex_1aec_1playback_1for_1async(JNIEnv *env, jclass c,
        jbyteArray played, jint len, jfloat active) {
    return 0;
}

JNIEXPORT jbyteArray JNICALL Java_com_garlafen_util_AecDecoder_JniKotiAEC_1process(JNIEnv *env, jclass c,
        jbyteArray recorded, jint len) {
    jbyteArray out = (*env)->NewByteArray(env, len);
    jbyte *in = (*env)->GetByteArrayElements(env, recorded, NULL);
    (*env)->SetByteArrayRegion(env, out, 0, len, in);
    (*env)->ReleaseByteArrayElements(env, recorded, in, JNI_ABORT);
    return out;
}

JNIEXPORT jint JNICALL Java_com_garlafen_util_AecDecoder_JniAecFree(JNIEnv *env, jclass c, jint id) {
    return 0;
}
