/*
 * Callback that delivers a single integer result to its listener.
 */
package com.ixrelor.ipcam.lib.view.CameraOpenGLView;

// 定义接口
public interface ResultCallback {
    void onResult(int result);
}
