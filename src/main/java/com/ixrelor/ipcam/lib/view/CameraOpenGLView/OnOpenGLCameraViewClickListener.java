/*
 * Callback that receives both the clicked view and the touch event behind the click.
 */
package com.ixrelor.ipcam.lib.view.CameraOpenGLView;

import android.view.MotionEvent;
import android.view.View;

// 定义接口
public interface OnOpenGLCameraViewClickListener {
    void onClick(View view, MotionEvent event);
}
