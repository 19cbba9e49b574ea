/* Stand-in for the native snapshot writer libyuvjpeg (com.syrevio.util.JpegPic): it writes the
 * I420 picture as an uncompressed 24-bit BMP (which BitmapFactory also reads) instead of a JPEG;
 * the quality is ignored. Returns 0, or -1 when the file cannot be written. */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>

static void le32(unsigned char *p, int v) { p[0] = v; p[1] = v >> 8; p[2] = v >> 16; p[3] = v >> 24; }
static int clamp(int v) { return v < 0 ? 0 : v > 255 ? 255 : v; }

JNIEXPORT jint JNICALL Java_com_syrevio_util_JpegPic_SnapJpegPic(JNIEnv *env, jclass c, jobject yuv, jint w, jint h,
        jint quality, jstring path) {
    const unsigned char *y = (*env)->GetDirectBufferAddress(env, yuv);
    if (!y || w <= 0 || h <= 0) return -1;
    const unsigned char *u = y + w * h, *v = u + w * h / 4;
    int stride = (w * 3 + 3) & ~3;
    unsigned char head[54] = { 'B', 'M' };
    le32(head + 2, 54 + stride * h); le32(head + 10, 54); le32(head + 14, 40);
    le32(head + 18, w); le32(head + 22, h); head[26] = 1; head[28] = 24; le32(head + 34, stride * h);
    const char *name = (*env)->GetStringUTFChars(env, path, NULL);
    FILE *f = fopen(name, "wb");
    (*env)->ReleaseStringUTFChars(env, path, name);
    if (!f) return -1;
    fwrite(head, 1, 54, f);
    unsigned char *row = calloc(stride, 1);
    for (int r = h - 1; r >= 0; r--) {           /* BMP rows go bottom-up, pixels as B, G, R */
        for (int x = 0; x < w; x++) {
            int Y = (y[r * w + x] - 16) * 298, U = u[(r / 2) * (w / 2) + x / 2] - 128, V = v[(r / 2) * (w / 2) + x / 2] - 128;
            row[x * 3 + 2] = clamp((Y + 409 * V + 128) >> 8);
            row[x * 3 + 1] = clamp((Y - 100 * U - 208 * V + 128) >> 8);
            row[x * 3] = clamp((Y + 516 * U + 128) >> 8);
        }
        fwrite(row, 1, stride, f);
    }
    free(row);
    return fclose(f) == 0 ? 0 : -1;
}
